/*
 * Subclass of AlipayBugException for a caller misusing a component. It carries no extra context
 * fields itself, so richer context has to come from a subclass or from the message text. Every
 * constructor forwards its arguments unchanged through AlipayBugException to
 * AlipayRuntimeException, which leaves all severity handling in the superclass.
 */
package com.alipay.common.lang.exception;

/**
 * <p>
 * 当使用者对某个组件使用不当的时候,该异常可以提供尽可能详细的上下文,使得定位问题时,能够尽快解决问题!
 * 如果需要更加详细的上下文,子类可以扩展该异常!
 * 但子类的错误类型应该尽量定义准确,以便尽早发现问题
 * 
 */
public class AlipayContractViolationException extends AlipayBugException {

    private static final long serialVersionUID = 3268906968528883443L;

    public AlipayContractViolationException() {
        super();
    }

    public AlipayContractViolationException(int severity) {
        super(severity);
    }

    public AlipayContractViolationException(String message, int severity) {
        super(message, severity);
    }

    public AlipayContractViolationException(String message, Throwable cause, int severity) {
        super(message, cause, severity);
    }

    public AlipayContractViolationException(String message, Throwable cause) {
        super(message, cause);
    }

    public AlipayContractViolationException(String message) {
        super(message);
    }

    public AlipayContractViolationException(Throwable cause, int severity) {
        super(cause, severity);
    }

    public AlipayContractViolationException(Throwable cause) {
        super(cause);
    }

}
