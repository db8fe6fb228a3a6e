/*
 * Feeds the whole array to a fresh detector in one call and returns its guess.
 */
package com.pelvelio.tools;

import org.mozilla.universalchardet.UniversalDetector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detects the charset of bytes (juniversalchardet).
 */
public class ATParseEncoding {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	public ATParseEncoding() {
	}

	public String getEncoding(byte[] bytes) {
		UniversalDetector detector = new UniversalDetector(null);
		detector.handleData(bytes, 0, bytes.length);
		detector.dataEnd();
		String cs = detector.getDetectedCharset();
		// When the detector names no charset, "ASCII" is returned instead of null.
		return cs == null ? "ASCII" : cs;
	}
}
