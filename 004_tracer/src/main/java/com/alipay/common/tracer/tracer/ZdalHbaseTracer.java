/*
 * Records requests as client spans and reports them to the ZDAL_HBASE digest and stat logs,
 * building on AbstractAlipayTracer. requestReceive opens a request: it starts a span through
 * clientSend and pushes a ZdalHbaseLogContext wrapping it onto the SofaTraceContext.
 * requestProcessed closes it: it reads the current context back, tags the result and end time, and
 * either commits or only pops the span. The overridden hooks give the base class the digest log
 * type, encoder and stat reporter, and these are the same for client and server.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.ZdalHbaseLogContext;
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
import com.alipay.common.tracer.middleware.zdalhbase.digest.ZdalHbaseDigestSpanEncoder;
import com.alipay.common.tracer.middleware.zdalhbase.stat.ZdalHbaseStatReporter;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.HashMap;
import java.util.Map;

public class ZdalHbaseTracer extends AbstractAlipayTracer<ZdalHbaseLogContext> {
    /**
     * Default handed to TracerUtils.needCommit beside the ZDAL_HBASE_DIGEST_THRESHOLD
     * configuration key in requestProcessed.
     */
    public static final int DEFAULT_ZDAL_HBASE_DIGEST_THRESHOLD = 0;

    public ZdalHbaseTracer() {
        super(AlipayTracerConstants.ZDALHBASE_TYPE);
    }

    /**
     * Client and server side name the same digest log, so spans of either kind are written to one
     * place.
     */
    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        return TracerLogEnum.ZDAL_HBASE_DIGEST;
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.ZDAL_HBASE_DIGEST;
    }

    @Override
    protected ZdalHbaseLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                                        String operationName, SofaTracerSpanContext sofaTracerSpanContext,
                                                        Map<String, ?> tags) {
        return new ZdalHbaseLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext,
            tags);
    }

    /**
     * Rebuilds a context from a propagated map through setLogContextAndPush, with an unchecked
     * cast to Map<String, String>. A non-Map argument yields null without a log entry. Any
     * Throwable is logged with the trace id and also yields null, so callers must test the result.
     */
    @Override
    protected ZdalHbaseLogContext setLogContext(Object ctxMap) {
        ZdalHbaseLogContext zdalHbaseLogContext = null;
        try {
            if (ctxMap instanceof Map) {
                zdalHbaseLogContext = super.setLogContextAndPush((Map<String, String>) ctxMap);
            }
            return zdalHbaseLogContext;
        } catch (Throwable t) {
            SelfLog.errorWithTraceId("setLogContext", t);
            return null;
        }
    }

    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new ZdalHbaseDigestSpanEncoder();
    }

    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new ZdalHbaseDigestSpanEncoder();
    }

    @Override
    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        return generateZdalHbaseStatReport();
    }

    @Override
    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        return generateZdalHbaseStatReport();
    }

    /**
     * Makes a new reporter on each call, so the client and server hooks get separate instances.
     * The rolling policy and retention setting are read from SofaTracerConfiguration under the
     * ZDAL_HBASE_STAT entry's rolling and log-name keys.
     */
    private AbstractSofaTracerStatisticReporter generateZdalHbaseStatReport() {

        final TracerLogEnum zdalHbaseStat = TracerLogEnum.ZDAL_HBASE_STAT;
        String statLog = zdalHbaseStat.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration
            .getRollingPolicy(zdalHbaseStat.getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(zdalHbaseStat
            .getLogNameKey());

        return new ZdalHbaseStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    public ZdalHbaseLogContext requestReceive() {
        AbstractLogContext currentLogContext = AbstractLogContext.get();
        // A second call made while a ZdalHbaseLogContext is already current logs an error and
        // hands back that context instead of opening another span.
        if (currentLogContext != null && currentLogContext instanceof ZdalHbaseLogContext) {
            SelfLog
                .errorWithTraceId("Error: current log context is already a ZdalHbaseLogContext. May be ZdalHbaseTracer.requestReceive is invoked nested.");
            return (ZdalHbaseLogContext) currentLogContext;
        }
        try {
            // Starts a client span with an empty operation name and pushes the wrapper rather than
            // the bare span, because requestProcessed expects the current context to be a
            // ZdalHbaseLogContext.
            SofaTracerSpan clientSpan = super.clientSend("");
            ZdalHbaseLogContext ctx = new ZdalHbaseLogContext(clientSpan);
            SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
            sofaTraceContext.push(ctx);
            return ctx;
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("db request received", throwable);
            return null;
        }
    }

    /**
     * Must follow requestReceive while its context is still current. The result.code tag and the
     * end time are set before the commit decision, so both are present on whatever gets reported.
     */
    public void requestProcessed(String resultCode) {
        AbstractLogContext ctx = AbstractLogContext.get();
        if (ctx != null) {
            if (ctx instanceof ZdalHbaseLogContext) {
                ZdalHbaseLogContext zdalHbaseLogContext = (ZdalHbaseLogContext) ctx;
                try {
                    zdalHbaseLogContext.setTag("result.code", resultCode);
                    zdalHbaseLogContext.setEndTime(System.currentTimeMillis());
                    // needCommit weighs the context against the configured threshold, with 0 as
                    // the default. When it is true, the span is finished via clientReceive;
                    // otherwise clientReceive is skipped and the span is only popped, with its
                    // parent restored.
                    if (TracerUtils.needCommit(ctx, TracerConfiguration.ZDAL_HBASE_DIGEST_THRESHOLD,
                        DEFAULT_ZDAL_HBASE_DIGEST_THRESHOLD)) {
                        // 代表 client 接收结果
                        super.clientReceive(resultCode);
                    } else {
                        // 弹出当前 span，重置父级 span。
                        super.popCurrentSpanAndRestoreParentSpan();
                    }
                } catch (Throwable throwable) {
                    SelfLog.errorWithTraceId("hbase processed", throwable);
                }
            } else {
                // A context of another type stays where it is and only an error is logged; the
                // null case below logs without a trace id.
                SelfLog
                    .errorWithTraceId("hbase processed failed the current logcontext is not ZdalHbaseLogContext");
            }
        } else {
            SelfLog.error("hbase processed failed the current logcontext");
        }
    }

    /**
     * 创建一个子 sofaTracerSpan 的 LogContext
     */
    public ZdalHbaseLogContext createChildLogContext(AbstractLogContext parentLogContext) {
        // Compiles because AbstractLogContext is a SofaTracerSpan; a null parent throws at the
        // first getTags call, outside any catch.
        SofaTracerSpan sofaTracerSpan = parentLogContext;
        Map<String, Object> tags = new HashMap<String, Object>();
        // Tags merge in the order bool, number, string, so on a duplicate key the later map wins:
        // key k held as true and as "x" ends up "x".
        tags.putAll(sofaTracerSpan.getTagsWithBool());
        tags.putAll(sofaTracerSpan.getTagsWithNumber());
        tags.putAll(sofaTracerSpan.getTagsWithStr());
        // The child shares the parent's tracer, operation name and span context object, with only
        // a fresh start time. It is not pushed, so the caller decides whether it becomes current.
        ZdalHbaseLogContext zdalHbaseLogContext = new ZdalHbaseLogContext(sofaTracerSpan
            .getSofaTracer(), System.currentTimeMillis(), sofaTracerSpan.getOperationName(),
            sofaTracerSpan.getSofaTracerSpanContext(), tags);
        zdalHbaseLogContext.setParentSofaTracerSpan(sofaTracerSpan);
        return zdalHbaseLogContext;
    }

    /**
     * 获得默认的 SofaTracerSpan 的 LogContext
     */
    public ZdalHbaseLogContext getDefaultLogContext() {
        // Starts a span named zdalhbasedefault on the tracer held by the base class and wraps it;
        // nothing is pushed.
        SofaTracerSpan span = (SofaTracerSpan) super.sofaTracer.buildSpan("zdalhbasedefault")
            .start();
        return new ZdalHbaseLogContext(span);
    }
}
