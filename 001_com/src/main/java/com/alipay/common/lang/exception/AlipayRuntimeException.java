/*
 * Unchecked exception that pairs each standard message and cause constructor with a variant taking
 * an integer severity, which getSeverity reads back.
 */
package com.alipay.common.lang.exception;

/**
 * 支付宝运行时异常的基类，带严重级别（AlipayExceptionSeverity）.
 */
public class AlipayRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructors without a severity argument leave this at AlipayExceptionSeverity.NORMAL; being
     * protected, subclasses can also change it after construction.
     */
    protected int             severity         = AlipayExceptionSeverity.NORMAL;

    public AlipayRuntimeException() {
        super();
    }

    public AlipayRuntimeException(int severity) {
        super();
        this.severity = severity;
    }

    public AlipayRuntimeException(String message) {
        super(message);
    }

    public AlipayRuntimeException(String message, int severity) {
        super(message);
        this.severity = severity;
    }

    public AlipayRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public AlipayRuntimeException(String message, Throwable cause, int severity) {
        super(message, cause);
        this.severity = severity;
    }

    public AlipayRuntimeException(Throwable cause) {
        super(cause);
    }

    public AlipayRuntimeException(Throwable cause, int severity) {
        super(cause);
        this.severity = severity;
    }

    /**
     * Returns whatever the constructor or a subclass stored, with no range check.
     */
    public int getSeverity() {
        return severity;
    }
}
