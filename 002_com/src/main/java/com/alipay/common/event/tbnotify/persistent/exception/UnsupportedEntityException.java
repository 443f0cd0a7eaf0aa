/*
 * Unchecked exception raised when an entity cannot be persisted; NotifySession throws it when the
 * metadata holder has nothing registered for the entity's class.
 */
package com.alipay.common.event.tbnotify.persistent.exception;

/**
 * @notes entity bean不可持久化异常
 */
public class UnsupportedEntityException extends RuntimeException {
	public static final long serialVersionUID = 35548831002487878L;

	public UnsupportedEntityException() {
		super();
	}

	public UnsupportedEntityException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnsupportedEntityException(String message) {
		super(message);
	}

	public UnsupportedEntityException(Throwable cause) {
		super(cause);
	}

}
