/*
 * Unchecked conversion failure, built from either a message or a wrapped cause, never both.
 */
package com.alipay.common.event.tbnotify.persistent.exception;

public class ConvertException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConvertException(String message) {
		super(message);
	}

	public ConvertException(Throwable cause) {
		super(cause);
	}

}
