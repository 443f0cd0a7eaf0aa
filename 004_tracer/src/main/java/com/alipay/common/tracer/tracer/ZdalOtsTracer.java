/*
 * Records calls as spans on top of AbstractAlipayTracer, and the client and server roles share one
 * digest log and one stat log. requestReceive starts a span through clientSend, wraps it in a
 * ZdalOtsLogContext and pushes that onto the SofaTraceContext. requestProcessed is meant to run
 * after it: it reads the current context through AbstractLogContext.get(), tags it with the result
 * code and end time, then either reports it or only pops it. createChildLogContext and
 * getDefaultLogContext build contexts without pushing them, while setLogContext rebuilds one from
 * a map and pushes it.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.ZdalOtsLogContext;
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
import com.alipay.common.tracer.middleware.zdalots.digest.ZdalOtsDigestSpanEncoder;
import com.alipay.common.tracer.middleware.zdalots.stat.ZdalOtsStatReporter;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: ZdalOtsTracer
 */
public class ZdalOtsTracer extends AbstractAlipayTracer<ZdalOtsLogContext> {

    /**
     * Fallback value given to TracerUtils.needCommit along with the ZDAL_OTS_DIGEST_THRESHOLD
     * configuration key in requestProcessed; how it decides between committing and popping is
     * settled inside that method.
     */
    public static final int DEFAULT_ZDAL_OTS_DIGEST_THRESHOLD = 0;

    public ZdalOtsTracer() {
        // The base class receives ZDALOTS_TYPE as this tracer's type.
        super(AlipayTracerConstants.ZDALOTS_TYPE);
    }

    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        // The client and server roles return the same enum, so both write to one digest log.
        return TracerLogEnum.ZDAL_OTS_DIGEST;
    }

    @Override
    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        // Each call builds a new encoder instance.
        return new ZdalOtsDigestSpanEncoder();
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.ZDAL_OTS_DIGEST;
    }

    @Override
    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new ZdalOtsDigestSpanEncoder();
    }

    @Override
    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        // Client and server stat reporters both come from the same helper, so each call yields a
        // separate reporter configured from the same ZDAL_OTS_STAT settings.
        return generateZdalOtsStatReporter();
    }

    @Override
    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        return generateZdalOtsStatReporter();
    }

    /**
     * The log file name is the enum's default name, the rolling policy is looked up by its rolling
     * key and the retention setting by its log-name key.
     */
    private ZdalOtsStatReporter generateZdalOtsStatReporter() {
        TracerLogEnum zdalOtsStat = TracerLogEnum.ZDAL_OTS_STAT;
        String statLog = zdalOtsStat.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration.getRollingPolicy(zdalOtsStat
            .getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(zdalOtsStat
            .getLogNameKey());
        return new ZdalOtsStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    @Override
    protected ZdalOtsLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                                      String operationName,
                                                      SofaTracerSpanContext sofaTracerSpanContext,
                                                      Map tags) {
        // The tags map is passed through as given; the base class uses this factory when it
        // rebuilds contexts.
        return new ZdalOtsLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext,
            tags);
    }

    public ZdalOtsLogContext requestReceive() {
        try {
            // Starts the span through the client-send path with an empty string argument.
            SofaTracerSpan span = super.clientSend("");
            ZdalOtsLogContext ctx = new ZdalOtsLogContext(span);
            SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
            // Pushing the wrapper, not the raw span, makes the ZdalOtsLogContext the top of the
            // trace context, which is the type requestProcessed checks for.
            sofaTraceContext.push(ctx);
            return ctx;
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("ots request received", throwable);
            // Any failure is written to the self log and null is returned, so callers must allow
            // for a null context.
            return null;
        }
    }

    public void requestProcessed(String resultCode) {
        // There are three outcomes: a null context logs an error without trace id, a context of
        // another type logs an error with trace id, and only a ZdalOtsLogContext is tagged and
        // closed.
        AbstractLogContext ctx = AbstractLogContext.get();
        if (ctx != null) {
            if (ctx instanceof ZdalOtsLogContext) {
                ZdalOtsLogContext zdalOtsLogContext = (ZdalOtsLogContext) ctx;
                try {
                    // The result code tag and end time are set before the commit check, which
                    // receives this same context.
                    zdalOtsLogContext.setTag("result.code", resultCode);
                    zdalOtsLogContext.setEndTime(System.currentTimeMillis());
                    // When needCommit is true the span goes through clientReceive; otherwise
                    // popCurrentSpanAndRestoreParentSpan is called instead, so no client receive
                    // is recorded for it.
                    if (TracerUtils.needCommit(ctx, TracerConfiguration.ZDAL_OTS_DIGEST_THRESHOLD,
                        DEFAULT_ZDAL_OTS_DIGEST_THRESHOLD)) {
                        super.clientReceive(resultCode);
                    } else {
                        super.popCurrentSpanAndRestoreParentSpan();
                    }
                } catch (Throwable throwable) {
                    // Failures while closing are only self-logged and never reach the caller.
                    SelfLog.errorWithTraceId("ots processed", throwable);
                }
            } else {
                SelfLog.errorWithTraceId("ots processed failed the current logcontext is not ZdalOtsLogContext");
            }
        } else {
            SelfLog.error("ots processed failed the current logcontext is null");
        }
    }

    public ZdalOtsLogContext createChildLogContext(AbstractLogContext parentLogContext) {

        // AbstractLogContext is assignable to SofaTracerSpan; a null parent throws
        // NullPointerException at the first tag read below.
        final SofaTracerSpan sofaTracerSpan = parentLogContext;
        Map<String, Object> tags = new HashMap<String, Object>();
        // Tags are merged boolean, then number, then string, so on a duplicate key the later map
        // wins; for example, key "k" present as true and as "x" ends as "x".
        tags.putAll(sofaTracerSpan.getTagsWithBool());
        tags.putAll(sofaTracerSpan.getTagsWithNumber());
        tags.putAll(sofaTracerSpan.getTagsWithStr());
        // The child shares the parent's tracer, operation name and span context object, starts at
        // the current time and is not pushed.
        ZdalOtsLogContext zdalOtsLogContext = new ZdalOtsLogContext(
            sofaTracerSpan.getSofaTracer(), System.currentTimeMillis(),
            sofaTracerSpan.getOperationName(), sofaTracerSpan.getSofaTracerSpanContext(), tags);
        zdalOtsLogContext.setParentSofaTracerSpan(sofaTracerSpan);
        return zdalOtsLogContext;
    }

    /**
     * get ots default logcontext
     */
    public ZdalOtsLogContext getDefaultLogContext() {
        // Builds and starts a span named "zdalotsdefault" on the inherited tracer; the result is
        // not pushed onto the trace context.
        SofaTracerSpan span = (SofaTracerSpan) super.sofaTracer.buildSpan("zdalotsdefault").start();
        return new ZdalOtsLogContext(span);
    }

    /**
     * Restores a log context from the given map and pushes it; returns null if the map is not usable.
     */
    protected ZdalOtsLogContext setLogContext(Object ctxMap) {
        // Non-Map input returns null at once; an IllegalArgumentException from the base also
        // leaves null, while any other throwable is self-logged before null is returned.
        ZdalOtsLogContext zdalOtsLogContext = null;
        try {
            if (!(ctxMap instanceof Map)) {
                return zdalOtsLogContext;
            }
            try {
                zdalOtsLogContext = super.setLogContextAndPush((Map) ctxMap);
            } catch (IllegalArgumentException e) {
                // invalid context, ignored
            }
        } catch (Throwable t) {
            SelfLog.errorWithTraceId("setLogContext", t);
        }
        return zdalOtsLogContext;
    }

    /**
     * No-op.
     */
    public void createZdalOssDigestAppender() {
    }
}
