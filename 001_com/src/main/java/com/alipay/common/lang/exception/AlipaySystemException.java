package com.alipay.common.lang.exception;

/**
 * 系统类错误,如FACADE组件配置错误,其它系统故障(磁盘已满,文件状态错误)等
 * 例如 :文件读取异常等
 */

public class AlipaySystemException extends AlipayRuntimeException {

    private static final long serialVersionUID = -1776507723175119671L;

    /**
     * Extends AlipayRuntimeException directly, not AlipayBugException, so handlers for bug
     * exceptions do not catch it. Every constructor only forwards its arguments; none sets
     * severity itself, unlike AlipayUserException.
     */
    public AlipaySystemException() {
        super();
    }

    /**
     * @param severity
     */
    public AlipaySystemException(int severity) {
        super(severity);
    }

    /**
     * @param message
     * @param severity
     */
    public AlipaySystemException(String message, int severity) {
        super(message, severity);
    }

    /**
     * @param message
     * @param cause
     * @param severity
     */
    public AlipaySystemException(String message, Throwable cause, int severity) {
        super(message, cause, severity);
    }

    /**
     * @param message
     * @param cause
     */
    public AlipaySystemException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message
     */
    public AlipaySystemException(String message) {
        super(message);
    }

    /**
     * @param cause
     * @param severity
     */
    public AlipaySystemException(Throwable cause, int severity) {
        super(cause, severity);
    }

    /**
     * @param cause
     */
    public AlipaySystemException(Throwable cause) {
        super(cause);
    }

}
