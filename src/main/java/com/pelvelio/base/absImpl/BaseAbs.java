package com.pelvelio.base.absImpl;

import com.pelvelio.log.LogUtil;

import org.slf4j.Logger;

/**
 * Base of the tasks and tools: holds the logger a subclass binds with init(Logger)
 * and logs through LogUtil (the default logger when none is bound).
 */
public class BaseAbs {

	private transient Logger logger;

	public void init(Logger lg) {
		this.logger = lg;
	}

	public void debug(String msg) {
		LogUtil.debug(msg, logger);
	}

	public void warn(String msg) {
		LogUtil.warn(msg, logger);
	}

	public void error(String msg) {
		LogUtil.error(msg, logger);
	}

	public void error(Throwable t) {
		LogUtil.error(t, logger);
	}
}
