/*
 * Traces cache requests as client spans. The class gives AbstractAlipayTracer its cache-specific
 * pieces: one digest log type and one encoder for both the client and server sides, a stat
 * reporter, and a factory for ZCacheLogContext. At run time, requestReceive starts a span, wraps
 * it and pushes it onto the SofaTraceContext. Later, requestProcessed finds that context through
 * AbstractLogContext.get() and finishes it with clientReceive, so the two calls are meant to be
 * paired around each request. createChildLogContext and getDefaultLogContext build contexts
 * without pushing them, and setLogContext rebuilds one from a map.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.ZCacheLogContext;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.context.trace.SofaTraceContext;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.middleware.constants.AlipayTracerConstants;
import com.alipay.common.tracer.middleware.zcache.digest.ZCacheDigestSpanEncoder;
import com.alipay.common.tracer.middleware.zcache.stat.ZCacheStatReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * zcache 追踪
 *
 */
public class ZCacheTracer extends AbstractAlipayTracer<ZCacheLogContext> {

    /**
     * zcache 追踪
     */
    public ZCacheTracer() {
        // Registers this tracer under the cache type constant; the inherited sofaTracer used by
        // getDefaultLogContext comes from the base class.
        super(AlipayTracerConstants.ZCACHE_TYPE);
    }

    /**
     * Both the client and server sides report to ZCACHE_DIGEST, so spans from either side are
     * written under the same digest log type.
     */
    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        return TracerLogEnum.ZCACHE_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new ZCacheDigestSpanEncoder();
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.ZCACHE_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new ZCacheDigestSpanEncoder();
    }

    /**
     * Client and server each get a fresh reporter from the same helper, so both use the
     * ZCACHE_STAT settings.
     */
    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        return generateZCacheStatReporter();
    }

    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        return generateZCacheStatReporter();
    }

    /**
     * Builds a stat reporter from three ZCACHE_STAT settings: the default log name, the rolling
     * policy looked up by the enum's rolling key, and the log reserve setting looked up by its
     * log-name key.
     */
    private ZCacheStatReporter generateZCacheStatReporter() {
        final TracerLogEnum zCacheStat = TracerLogEnum.ZCACHE_STAT;
        String statLog = zCacheStat.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration.getRollingPolicy(zCacheStat
            .getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(zCacheStat
            .getLogNameKey());
        return new ZCacheStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    @Override
    protected ZCacheLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                                     String operationName,
                                                     SofaTracerSpanContext sofaTracerSpanContext,
                                                     Map<String, ?> tags) {
        return new ZCacheLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext,
            tags);
    }

    /**
     * Opens a traced cache request. If the current log context is already a ZCacheLogContext, it
     * logs an error and returns that context instead of starting a second span, so a nested call
     * reuses the outer one. Otherwise it returns the newly pushed context, or null if span
     * creation or the push throws, so callers must handle null.
     */
    public ZCacheLogContext requestReceive() {
        AbstractLogContext currentLogContext = AbstractLogContext.get();
        if (currentLogContext != null && currentLogContext instanceof ZCacheLogContext) {
            SelfLog
                .errorWithTraceId("Error: current log context is already a ZcacheLogContext. May be ZcacheTracer.requestReceive is invoked nested.");
            return (ZCacheLogContext) currentLogContext;
        } else {
            try {
                // The base clientSend creates the span with an empty string argument, and the new
                // ZCacheLogContext wraps that span.
                SofaTracerSpan span = super.clientSend("");
                ZCacheLogContext ctx = new ZCacheLogContext(span);
                /* push to buiz logContext to stack, must manual pop */
                SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
                // Pushing is what lets requestProcessed find this context later through
                // AbstractLogContext.get().
                sofaTraceContext.push(ctx);
                return ctx;
            } catch (Throwable throwable) {
                SelfLog.errorWithTraceId("Zcache request received", throwable);
                return null;
            }
        }
    }

    /**
     * Closes the request opened by requestReceive. Only a current ZCacheLogContext is finished,
     * through clientReceive with the given result code. A context of another type, or a missing
     * one, is only logged, and any throwable from clientReceive is logged rather than rethrown.
     */
    public void requestProcessed(String resultCode) {
        AbstractLogContext ctx = AbstractLogContext.get();
        if (ctx != null) {
            if (ctx instanceof ZCacheLogContext) {
                try {
                    super.clientReceive(resultCode);
                } catch (Throwable throwable) {
                    SelfLog.errorWithTraceId("zcache processed", throwable);
                }
            } else {
                SelfLog.errorWithTraceId("zcache processed, the current logcontext is not ZCacheLogContext");
            }
        } else {
            SelfLog
                .error("zcache processed, the current logcontext is null");
        }
    }

    /**
     * 创建一个支持分叉 span 模型的日志上下文
     */
    public ZCacheLogContext createChildLogContext(AbstractLogContext parentLogContext) {
        // Builds a context that reuses the parent's span context object and operation name but
        // starts at the current time. A null parent throws NullPointerException at the first tag
        // read, and the result is not pushed onto the trace context.
        SofaTracerSpan sofaTracerSpan = parentLogContext;
        // Tags are merged bool first, then number, then string, so on a duplicate key the later
        // map wins: a key holding true as a bool tag and "x" as a string tag ends up as "x".
        Map<String, Object> tags = new HashMap<String, Object>();
        tags.putAll(sofaTracerSpan.getTagsWithBool());
        tags.putAll(sofaTracerSpan.getTagsWithNumber());
        tags.putAll(sofaTracerSpan.getTagsWithStr());
        ZCacheLogContext zCacheLogContext = new ZCacheLogContext(sofaTracerSpan.getSofaTracer(),
            System.currentTimeMillis(), sofaTracerSpan.getOperationName(),
            sofaTracerSpan.getSofaTracerSpanContext(), tags);
        // The parent link is set after construction because the constructor only takes the span
        // context, not the parent span.
        zCacheLogContext.setParentSofaTracerSpan(sofaTracerSpan);
        return zCacheLogContext;
    }

    /**
     * Starts a span named zcachedefault on the inherited tracer and wraps it; unlike
     * requestReceive, nothing is pushed onto the SofaTraceContext.
     */
    public ZCacheLogContext getDefaultLogContext() {
        SofaTracerSpan span = (SofaTracerSpan) super.sofaTracer.buildSpan("zcachedefault").start();
        return new ZCacheLogContext(span);
    }

    @Override
    protected ZCacheLogContext setLogContext(Object ctxMap) {
        ZCacheLogContext context = null;
        try {
            if (!(ctxMap instanceof Map)) {
                return context;
            }
            try {
                context = super.setLogContextAndPush((Map<String, String>) ctxMap);
            } catch (IllegalArgumentException e) {
                SelfLog.errorWithTraceId("error happen when set log context", e);
                context = null;
            }
            return context;
        } catch (Exception e) {
            SelfLog.errorWithTraceId("setLogContext", e);
            return null;
        }
    }

    /**
     * 空实现
     */
    public void createZcacheDigestAppender(){

    }

}
