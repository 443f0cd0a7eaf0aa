/*
 * Unchecked exception type for column types the persistence layer cannot handle; each of its four
 * constructors passes its arguments straight to the matching RuntimeException constructor.
 */
package com.alipay.common.event.tbnotify.persistent.exception;

public class UnknownColumnTypeException extends RuntimeException {

	public static final long serialVersionUID = 8753130012054488853L;

	public UnknownColumnTypeException() {
		super();
	}

	public UnknownColumnTypeException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnknownColumnTypeException(String message) {
		super(message);
	}

	public UnknownColumnTypeException(Throwable cause) {
		super(cause);
	}

}
