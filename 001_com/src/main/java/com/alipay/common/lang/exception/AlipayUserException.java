/*
 * Runtime exception for user input or usage errors that defaults to the lowest severity. The four
 * constructors without a severity argument call the superclass first and then overwrite severity
 * with MINOR, replacing any value the superclass assigned. The four that take a severity pass it
 * through untouched, so an explicitly supplied value always wins.
 */
package com.alipay.common.lang.exception;

/**
 * <p>
 * 所有的用户输入或者使用错误,都抛出该异常.
 * <li>对于该异常,通常重新改正输入或使用方法即可
 */
public class AlipayUserException extends AlipayRuntimeException {

    private static final long serialVersionUID = 8985536501225382549L;

    public AlipayUserException() {
        super();
        this.severity = AlipayExceptionSeverity.MINOR;
    }

    public AlipayUserException(int severity) {
        super(severity);
    }

    public AlipayUserException(String message, int severity) {
        super(message, severity);
    }

    public AlipayUserException(String message, Throwable cause, int severity) {
        super(message, cause, severity);
    }

    public AlipayUserException(String message, Throwable cause) {
        super(message, cause);
        this.severity = AlipayExceptionSeverity.MINOR;
    }

    public AlipayUserException(String message) {
        super(message);
        this.severity = AlipayExceptionSeverity.MINOR;
    }

    public AlipayUserException(Throwable cause, int severity) {
        super(cause, severity);
    }

    public AlipayUserException(Throwable cause) {
        super(cause);
        this.severity = AlipayExceptionSeverity.MINOR;
    }

}
