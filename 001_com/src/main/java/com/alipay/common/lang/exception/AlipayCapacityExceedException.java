/*
 * Subtype of AlipayRuntimeException with no state of its own, kept apart from AlipayBugException
 * so handlers can treat exhausted resources separately from bug-category errors. Its eight
 * constructors cover every mix of message, cause and severity and pass each argument unchanged to
 * the superclass, so any default severity is whatever the superclass assigns.
 */
package com.alipay.common.lang.exception;

/*
 * 超过系统容量异常
 * 可能是超过了内存容量．硬盘容量．数据库连接容量．文件句柄容量．CPU资源..通信带宽等容量
 */
public class AlipayCapacityExceedException extends AlipayRuntimeException {

    private static final long serialVersionUID = 4777629793176993070L;

    public AlipayCapacityExceedException() {
        super();
    }

    public AlipayCapacityExceedException(int severity) {
        super(severity);
    }

    public AlipayCapacityExceedException(String message) {
        super(message);
    }

    public AlipayCapacityExceedException(String message, int severity) {
        super(message, severity);
    }

    public AlipayCapacityExceedException(Throwable cause) {
        super(cause);
    }

    public AlipayCapacityExceedException(Throwable cause, int severity) {
        super(cause, severity);
    }

    public AlipayCapacityExceedException(String message, Throwable cause) {
        super(message, cause);
    }

    public AlipayCapacityExceedException(String message, Throwable cause,
                                         int severity) {
        super(message, cause, severity);
    }

}
