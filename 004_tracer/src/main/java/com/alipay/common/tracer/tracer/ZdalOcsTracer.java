/*
 * Records requests as client spans for the ZDAL_OCS digest and stat logs, on top of
 * AbstractAlipayTracer. requestReceive starts a span through clientSend and pushes a
 * ZdalOcsLogContext around it onto the SofaTraceContext. requestProcessed then takes the current
 * context, stamps the result code and end time, and either commits through clientReceive or pops
 * the span. The hook overrides supply one digest log type, encoder and stat reporter for both
 * sides, and setLogContext restores a context from a map.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.ZdalOcsLogContext;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.context.trace.SofaTraceContext;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.middleware.constants.AlipayTracerConstants;
import com.alipay.common.tracer.middleware.zdalocs.digest.ZdalOcsDigestSpanEncoder;
import com.alipay.common.tracer.middleware.zdalocs.stat.ZdalOcsStatReporter;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.HashMap;
import java.util.Map;

public class ZdalOcsTracer extends AbstractAlipayTracer<ZdalOcsLogContext> {
    /**
     * Passed to TracerUtils.needCommit as the default next to the ZDAL_OCS_DIGEST_THRESHOLD key.
     */
    public static final int DEFAULT_ZDAL_OCS_DIGEST_THRESHOLD = 0;

    public ZdalOcsTracer() {
        super(AlipayTracerConstants.ZDALOCS_TYPE);
    }

    /**
     * The server hook returns this same enum and encoder type, so both sides share one digest log
     * format.
     */
    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        return TracerLogEnum.ZDAL_OCS_DIGEST;
    }

    @Override
    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new ZdalOcsDigestSpanEncoder();
    }

    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.ZDAL_OCS_DIGEST;
    }

    @Override
    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new ZdalOcsDigestSpanEncoder();
    }

    @Override
    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        return generateZdalOcsStatReporter();
    }

    @Override
    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        return generateZdalOcsStatReporter();
    }

    /**
     * Each hook call creates a new reporter. The file name is the ZDAL_OCS_STAT default, and the
     * rolling and retention settings come from SofaTracerConfiguration under that entry's keys.
     */
    private ZdalOcsStatReporter generateZdalOcsStatReporter() {

        final TracerLogEnum zdalOcsStat = TracerLogEnum.ZDAL_OCS_STAT;
        String statLog = zdalOcsStat.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration
            .getRollingPolicy(zdalOcsStat.getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(zdalOcsStat
            .getLogNameKey());

        return new ZdalOcsStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    @Override
    protected ZdalOcsLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                                      String operationName,
                                                      SofaTracerSpanContext sofaTracerSpanContext,
                                                      Map<String, ?> tags) {
        return new ZdalOcsLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext,
            tags);
    }

    /**
     * 记录请求开始 span
     */
    public ZdalOcsLogContext requestReceive() {
        // There is no check for an already current ZdalOcsLogContext, so each call starts and
        // pushes a new span on top of whatever is current. A failure is logged and gives null.
        try {
            SofaTracerSpan clientSpan = super.clientSend("");
            ZdalOcsLogContext ctx = new ZdalOcsLogContext(clientSpan);
            SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
            sofaTraceContext.push(ctx);
            return ctx;
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("ocs request received ", throwable);
            return null;
        }
    }

    /**
     * 记录请求结束 span
     */
    public void requestProcessed(String resultCode) {
        // Works on whatever context is current, so it must run after requestReceive and before
        // anything else is pushed on top.
        AbstractLogContext ctx = AbstractLogContext.get();
        if (ctx != null) {
            if (ctx instanceof ZdalOcsLogContext) {
                ZdalOcsLogContext zdalOcsLogContext = (ZdalOcsLogContext) ctx;
                try {
                    zdalOcsLogContext.setTag("result.code", resultCode);
                    zdalOcsLogContext.setEndTime(System.currentTimeMillis());
                    // When needCommit is true, clientReceive finishes the span with the result
                    // code; when it is false, only the span is popped and its parent restored.
                    if (TracerUtils.needCommit(ctx,
                        TracerConfiguration.ZDAL_OCS_DIGEST_THRESHOLD,
                        DEFAULT_ZDAL_OCS_DIGEST_THRESHOLD)) {
                        // 代表 client 接收结果
                        super.clientReceive(resultCode);
                    } else {
                        super.popCurrentSpanAndRestoreParentSpan();
                    }
                } catch (Throwable throwable) {
                    SelfLog.errorWithTraceId("tair processed", throwable);
                }
            } else {
                // A mismatched or absent context is only logged; nothing is popped in either case.
                SelfLog
                    .errorWithTraceId("tair processed failed the current logcontext is not ZdalOcsLogContexxt");
            }
        } else {
            SelfLog.error("tair processed failed the current logcontext");
        }
    }

    public ZdalOcsLogContext createChildLogContext(AbstractLogContext parentLogContext) {
        // Parent tags are gathered into one map, bool then number then string, so a key present in
        // two maps keeps the later map's value.
        SofaTracerSpan sofaTracerSpan = parentLogContext;
        Map<String, Object> tags = new HashMap<String, Object>();
        tags.putAll(sofaTracerSpan.getTagsWithBool());
        tags.putAll(sofaTracerSpan.getTagsWithNumber());
        tags.putAll(sofaTracerSpan.getTagsWithStr());
        // The start time is now, while the tracer, operation name and span context come from the
        // parent unchanged; the new context is returned, not pushed.
        ZdalOcsLogContext zdalOcsLogContext = new ZdalOcsLogContext(sofaTracerSpan.getSofaTracer(),
            System.currentTimeMillis(), sofaTracerSpan.getOperationName(),
            sofaTracerSpan.getSofaTracerSpanContext(), tags);
        zdalOcsLogContext.setParentSofaTracerSpan(sofaTracerSpan);
        return zdalOcsLogContext;
    }

    public ZdalOcsLogContext getDefaultLogContext() {
        // Builds and starts a zdalocsdefault span on the inherited tracer and wraps it, leaving
        // the trace context as it was.
        SofaTracerSpan span = (SofaTracerSpan) super.sofaTracer.buildSpan("zdalocsdefault").start();
        return new ZdalOcsLogContext(span);
    }

    @Override
    protected ZdalOcsLogContext setLogContext(Object ctxMap) {
        ZdalOcsLogContext zdalOcsLogContext = null;
        try {
            // Anything but a Map returns null without logging.
            if (!(ctxMap instanceof Map)) {
                return zdalOcsLogContext;
            }
            try {
                // An IllegalArgumentException from setLogContextAndPush gives null silently, while
                // other Throwables reach the outer catch and are logged with the trace id.
                zdalOcsLogContext = super.setLogContextAndPush((Map<String, String>) ctxMap);
            } catch (IllegalArgumentException e) {
                return null;
            }
            return zdalOcsLogContext;
        } catch (Throwable t) {
            SelfLog.errorWithTraceId("setLogContext", t);
            return null;
        }
    }

    public void createZdalOcsDigestAppender() {
    }
}
