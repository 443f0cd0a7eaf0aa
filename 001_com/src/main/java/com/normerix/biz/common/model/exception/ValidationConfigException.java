/*
 * Checked exception for validation configuration problems. Its constructors pass a message, a
 * cause, or both straight to Exception.
 */
package com.normerix.biz.common.model.exception;

/**
 * 校验配置异常。
 */
public class ValidationConfigException extends Exception {

    private static final long serialVersionUID = 6465002469157532306L;

    public ValidationConfigException() {
        super();
    }

    public ValidationConfigException(String msg) {
        super(msg);
    }

    public ValidationConfigException(Throwable e) {
        super(e);
    }

    public ValidationConfigException(String msg, Throwable e) {
        super(msg, e);
    }
}
