/*
 * Marker subtype of AlipayRuntimeException that adds no fields or behaviour of its own. Each of
 * its eight constructors passes message, cause and severity unchanged to the superclass
 * constructor with the same parameters. Catch blocks can therefore single out this category
 * together with its subclasses, such as the configuration and contract-violation exceptions.
 */
package com.alipay.common.lang.exception;

/**
 * <p><code>AlipayBugException</code>表示可能导致系统中某项业务永远失败的错误.一般通过以下两种方式捕获该异常:
 * <ol>
 * <li>定时任务</li>
 * <li>Specification(制定如何进行补偿)</li>
 * </ol>
 */
public class AlipayBugException extends AlipayRuntimeException {

    private static final long serialVersionUID = 415994402193636896L;

    public AlipayBugException() {
        super();
    }

    public AlipayBugException(int severity) {
        super(severity);
    }

    public AlipayBugException(String message, int severity) {
        super(message, severity);
    }

    public AlipayBugException(String message, Throwable cause, int severity) {
        super(message, cause, severity);
    }

    public AlipayBugException(String message, Throwable cause) {
        super(message, cause);
    }

    public AlipayBugException(String message) {
        super(message);
    }

    public AlipayBugException(Throwable cause, int severity) {
        super(cause, severity);
    }

    public AlipayBugException(Throwable cause) {
        super(cause);
    }

}
