/* Stand-in for the maker's SOFATracer core system log names (written from this repository's callers). */
package com.alipay.common.tracer.core.reporter.type;

public enum TracerSystemLogEnum {

    MIDDLEWARE_ERROR("middleware_error_log_reserve_config", "middleware_error.log",
                     "middleware_error_rolling"),
    BIZ_SUCCESS("biz_success_log_reserve_config", "biz_success.log", "biz_success_rolling"),
    BIZ_FAIL("biz_fail_log_reserve_config", "biz_fail.log", "biz_fail_rolling");

    private final String logReverseKey;
    private final String defaultLogName;
    private final String rollingKey;

    TracerSystemLogEnum(String logReverseKey, String defaultLogName, String rollingKey) {
        this.logReverseKey = logReverseKey;
        this.defaultLogName = defaultLogName;
        this.rollingKey = rollingKey;
    }

    public String getLogReverseKey() {
        return logReverseKey;
    }

    public String getDefaultLogName() {
        return defaultLogName;
    }

    public String getRollingKey() {
        return rollingKey;
    }
}
