/*
 * Each method forwards one message to the logger it is given, or to the shared "AT" logger when
 * that is null.
 */
package com.pelvelio.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static facade over slf4j: every class hands in its own SKIP_Logger.
 */
public class LogUtil {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	private static Logger lg(Logger lg) {
		return lg == null ? SKIP_Logger : lg;
	}

	public static void debug(String msg, Logger lg) {
		lg(lg).debug(msg);
	}

	public static void info(String msg, Logger lg) {
		lg(lg).info(msg);
	}

	public static void warn(String msg, Logger lg) {
		lg(lg).warn(msg);
	}

	public static void error(String msg, Logger lg) {
		lg(lg).error(msg);
	}

	public static void error(Throwable t, Logger lg) {
		// String.valueOf(t) makes the throwable's text the message; passing t as well also logs
		// its stack trace.
		lg(lg).error(String.valueOf(t), t);
	}
}
