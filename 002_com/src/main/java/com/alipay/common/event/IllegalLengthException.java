/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.alipay.common.event;

/**
 * 事件的长度（属性、消息体或批量个数）超出限制
 */
public class IllegalLengthException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IllegalLengthException(String message) {
		super(message);
	}
}
