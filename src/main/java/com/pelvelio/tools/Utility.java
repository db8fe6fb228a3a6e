package com.pelvelio.tools;

import java.io.IOException;
import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utility {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	/**
	 * The number rounded half up to scale decimals; at scale 0 it prints as an integer.
	 */
	public static BigDecimal round(String value, int scale) {
		return new BigDecimal(value.trim()).setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Writes data at offset pos, creating the file if absent, and returns pos+data.length.
	 */
	public static int writeToFileEnd2(String path, byte[] data, int pos) throws IOException {
		try {
			return RunCmd.writeToFileEnd2(path, data, pos);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
