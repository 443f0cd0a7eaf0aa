/*
 * Wraps one SLF4J Logger and forwards each level check and log call to it unchanged.
 */
package com.alipay.common.event.logger;

import org.slf4j.Logger;

/**
 * Proxy of the msg broker client logger (slf4j semantics)
 *
 */
public class MsgClientLoggerProxy {
	private final Logger logger;

	public MsgClientLoggerProxy(Logger logger) {
		this.logger = logger;
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public boolean isWarnEnabled() {
		return logger.isWarnEnabled();
	}

	public boolean isErrorEnabled() {
		return logger.isErrorEnabled();
	}

	public void debug(String msg) {
		logger.debug(msg);
	}

	/**
	 * Format strings use SLF4J {} placeholders, filled from args in order.
	 */
	public void debug(String format, Object... args) {
		logger.debug(format, args);
	}

	public void info(String msg) {
		logger.info(msg);
	}

	public void info(String format, Object... args) {
		logger.info(format, args);
	}

	public void warn(String msg) {
		logger.warn(msg);
	}

	/**
	 * The Throwable overloads log the stack trace along with the message.
	 */
	public void warn(String msg, Throwable t) {
		logger.warn(msg, t);
	}

	/**
	 * A Throwable passed as the last element of args is also logged as the exception, following
	 * SLF4J's rule for a trailing throwable.
	 */
	public void warn(String format, Object... args) {
		logger.warn(format, args);
	}

	public void error(String msg) {
		logger.error(msg);
	}

	public void error(String msg, Throwable t) {
		logger.error(msg, t);
	}

	public void error(String format, Object... args) {
		logger.error(format, args);
	}
}
