/*
 * Runtime exception for a user being kicked out, defaulting to the highest severity. Constructors
 * without a severity argument let the superclass run and then set severity to CRITICAL (4). Those
 * that take a severity keep the caller's value, so code that wants a lower level must pass it
 * explicitly.
 */
package com.alipay.common.lang.exception;

/**
 * 用户被踢.
 * 有可能是因为账户多处登录,后登录账户将原先账户踢掉了.
 * 也有可能是其他原因
 * 
 */
public class KickoutException extends AlipayRuntimeException {

    private static final long serialVersionUID = 593705322172578966L;

    public KickoutException() {
        super();
        // The assignment has to follow super(), so it overrides whatever default the superclass
        // constructor left.
        this.severity = AlipayExceptionSeverity.CRITICAL;
    }

    public KickoutException(int severity) {
        super(severity);
    }

    public KickoutException(String message, int severity) {
        super(message, severity);
    }

    public KickoutException(String message, Throwable cause, int severity) {
        super(message, cause, severity);
    }

    public KickoutException(String message, Throwable cause) {
        super(message, cause);
        this.severity = AlipayExceptionSeverity.CRITICAL;
    }

    public KickoutException(String message) {
        super(message);
        this.severity = AlipayExceptionSeverity.CRITICAL;
    }

    public KickoutException(Throwable cause, int severity) {
        super(cause, severity);
    }

    public KickoutException(Throwable cause) {
        super(cause);
        this.severity = AlipayExceptionSeverity.CRITICAL;
    }

}
