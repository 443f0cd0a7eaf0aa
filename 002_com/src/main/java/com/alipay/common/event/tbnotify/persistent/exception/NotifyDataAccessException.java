/*
 * Spring DataAccessException subtype for persistence failures, carrying a message and, optionally,
 * the underlying cause.
 */
package com.alipay.common.event.tbnotify.persistent.exception;

import org.springframework.dao.DataAccessException;

public class NotifyDataAccessException extends DataAccessException {
	private static final long serialVersionUID = -6982604923583528815L;

	public NotifyDataAccessException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public NotifyDataAccessException(String msg) {
		super(msg);
	}

}
