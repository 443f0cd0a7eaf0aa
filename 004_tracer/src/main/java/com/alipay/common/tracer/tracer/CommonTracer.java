/*
 * Writes log lines to one rolling file per tracerName. The constructor builds the appender once,
 * and each printCommonLog call fills in a default log type, encodes the context into that appender
 * and flushes it, so every line reaches the file before the call returns.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.context.CommonLogContext;
import com.alipay.common.tracer.contextencoder.CommonContextEncoder;
import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.self.SelfLog;

/**
 * 通用日志 tracer：每个 tracerName 一个日志文件，每次调用打印一行（槽位以逗号分隔）
 */
public class CommonTracer {

    private final String                tracerName;
    /**
     * Default type, used only for contexts that arrive without a log type of their own.
     */
    private final char                  logType;
    private final LoadTestAwareAppender appender;
    private final CommonContextEncoder  encoder = new CommonContextEncoder();

    public CommonTracer(String tracerName, char logType, String rollingPolicy, String logReserveDay) {
        this.tracerName = tracerName;
        this.logType = logType;
        this.appender = LoadTestAwareAppender.createLoadTestAwareTimedRollingFileAppender(
            tracerName, rollingPolicy, logReserveDay);
    }

    /**
     * 打印一行通用日志
     */
    public synchronized void printCommonLog(CommonLogContext ctx) {
        // The method is synchronized so the shared encoder and appender are used by one caller at
        // a time; any failure goes to SelfLog and is not thrown back to the caller.
        try {
            if (ctx.getLogType() == null) {
                ctx.setLogType(logType);
            }
            encoder.encode(ctx, appender);
            appender.flush();
        } catch (Throwable t) {
            SelfLog.error("Failed to write common log " + tracerName, t);
        }
    }
}
