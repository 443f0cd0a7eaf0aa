package com.alipay.common.tracer;

/**
 * Checked exception of the tracer API
 */
public class TracerException extends Exception {

    public TracerException(String message) {
        super(message);
    }

    public TracerException(String message, Throwable cause) {
        super(message, cause);
    }

}
