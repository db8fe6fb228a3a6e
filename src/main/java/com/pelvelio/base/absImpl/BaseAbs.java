package com.pelvelio.base.absImpl;

import com.pelvelio.log.LogUtil;

import org.slf4j.Logger;

/**
 * Base of the tasks and tools: holds the logger a subclass binds with init(Logger)
 * and logs through LogUtil (the default logger when none is bound).
 */
public class BaseAbs {

	private transient Logger SKIP_lg;

	public void init(Logger lg) {
		this.SKIP_lg = lg;
	}

	public void debug(String msg) {
		LogUtil.debug(msg, SKIP_lg);
	}

	public void warn(String msg) {
		LogUtil.warn(msg, SKIP_lg);
	}

	public void error(String msg) {
		LogUtil.error(msg, SKIP_lg);
	}

	public void error(Throwable t) {
		LogUtil.error(t, SKIP_lg);
	}
}
