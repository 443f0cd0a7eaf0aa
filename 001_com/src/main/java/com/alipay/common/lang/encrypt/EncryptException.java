/*
 * Checked exception that carries only a message, with no cause or extra state.
 */
package com.alipay.common.lang.encrypt;

/**
 * 加解密异常.
 */
public class EncryptException extends Exception {

    private static final long serialVersionUID = 1L;

    public EncryptException(String message) {
        super(message);
    }
}
