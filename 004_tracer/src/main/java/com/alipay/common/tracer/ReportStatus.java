/*
 * Digest outcomes, each paired with the lowercase string getName returns: "success" or "fail".
 */
package com.alipay.common.tracer;

/**
 * Digest report status
 */
public enum ReportStatus {
    /**
     * 成功
     */
    SUCCESS("success"),
    /**
     * 失败
     */
    FAILED("fail");

    private String name;

    ReportStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
