package com.pelvelio.tools;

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
}
