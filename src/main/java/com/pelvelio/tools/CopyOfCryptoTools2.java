package com.pelvelio.tools;

import com.pelvelio.log.LogUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CryptoTools2's one-way encoding, with a decode that recovers nothing.
 */
public class CopyOfCryptoTools2 extends CryptoTools2 {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	/**
	 * The encoding is one-way: nothing is decoded, the answer is null.
	 */
	public String decode(String s) {
		LogUtil.debug("decode: one-way encoding, nothing to decode", SKIP_Logger);
		return null;
	}
}
