/*
 * Narrows AlipayBugException to configuration and initialisation errors, so a catch of
 * AlipayBugException also catches it. Its eight constructors add nothing and forward message,
 * cause and severity straight up the chain through AlipayBugException.
 */
package com.alipay.common.lang.exception;

/**
 * 如果alipay config配置错了或者应该初始化的时候没初始化,则抛出该异常
 * 
 */
public class AlipayConfigException extends AlipayBugException {

    /**
     * Explicit serialization version; keep it unchanged so instances serialized by other builds
     * can still be read.
     */
    private static final long serialVersionUID = -3269596740580986349L;

    public AlipayConfigException() {
        super();
    }

    public AlipayConfigException(int severity) {
        super(severity);
    }

    public AlipayConfigException(String message, int severity) {
        super(message, severity);
    }

    public AlipayConfigException(String message, Throwable cause, int severity) {
        super(message, cause, severity);
    }

    public AlipayConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public AlipayConfigException(String message) {
        super(message);
    }

    public AlipayConfigException(Throwable cause, int severity) {
        super(cause, severity);
    }

    public AlipayConfigException(Throwable cause) {
        super(cause);
    }

}
