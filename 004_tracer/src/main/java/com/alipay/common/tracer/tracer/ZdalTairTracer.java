/*
 * Records calls as spans through AbstractAlipayTracer, sending both client and server roles to one
 * digest log and one stat log. requestReceive opens a span via clientSend, wraps it in a
 * ZdalTairLogContext and pushes it onto the SofaTraceContext. requestProcessed later reads the
 * current context, records the result code and end time, and then either reports the span or only
 * pops it, depending on a threshold check. Child and default contexts are built without being
 * pushed, and setLogContext rebuilds a context from a map and pushes it.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.ZdalTairLogContext;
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
import com.alipay.common.tracer.middleware.zdaltair.digest.ZdalTairDigestSpanEncoder;
import com.alipay.common.tracer.middleware.zdaltair.stat.ZdalTairStatReporter;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.HashMap;
import java.util.Map;

/**   
 * zdal tair tracer 
 */
public class ZdalTairTracer extends AbstractAlipayTracer<ZdalTairLogContext> {

    /**
     * Default handed to TracerUtils.needCommit together with the ZDAL_TAIR_DIGEST_THRESHOLD
     * configuration key; how 6 is compared is decided inside that method.
     */
    public static final int DEFAULT_ZDAL_TAIR_DIGEST_THRESHOLD = 6;

    public ZdalTairTracer() {
        // The base class receives ZDALTAIR_TYPE as this tracer's type.
        super(AlipayTracerConstants.ZDALTAIR_TYPE);
    }

    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        // Client and server share this enum, so both roles write one digest log.
        return TracerLogEnum.ZDAL_TAIR_DIGEST;
    }

    @Override
    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        // Each call returns a fresh encoder.
        return new ZdalTairDigestSpanEncoder();
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.ZDAL_TAIR_DIGEST;
    }

    @Override
    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new ZdalTairDigestSpanEncoder();
    }

    @Override
    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        // Both roles get their stat reporter from one helper, each call creating a new instance
        // with identical ZDAL_TAIR_STAT settings.
        return generateZdalTairStatReporter();
    }

    @Override
    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        return generateZdalTairStatReporter();
    }

    /**
     * Reads the default log name, then the rolling policy by rolling key and the retention setting
     * by log-name key.
     */
    private ZdalTairStatReporter generateZdalTairStatReporter() {
        TracerLogEnum zdalTairStat = TracerLogEnum.ZDAL_TAIR_STAT;
        String statLog = zdalTairStat.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration.getRollingPolicy(zdalTairStat
            .getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(zdalTairStat
            .getLogNameKey());
        return new ZdalTairStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    @Override
    protected ZdalTairLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                                       String operationName,
                                                       SofaTracerSpanContext sofaTracerSpanContext,
                                                       Map<String, ?> tags) {
        // The factory the base class uses to rebuild contexts; the tags are passed on as given.
        return new ZdalTairLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext,
            tags);
    }

    /**
     * request received 
     */
    public ZdalTairLogContext requestReceive() {
        try {
            // Opens the span through the client-send path with an empty string argument.
            SofaTracerSpan span = super.clientSend("");
            ZdalTairLogContext ctx = new ZdalTairLogContext(span);
            SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
            // The wrapper is pushed so the current context has the ZdalTairLogContext type that
            // requestProcessed requires.
            sofaTraceContext.push(ctx);
            return ctx;
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("tair request received", throwable);
            // Errors are self-logged and turned into a null return.
            return null;
        }
    }

    /**
     * request processed
     */
    public void requestProcessed(String resultCode) {
        // A null context is logged without trace id, a different context type with trace id, and
        // neither case touches the span.
        AbstractLogContext ctx = AbstractLogContext.get();
        if (ctx != null) {
            if (ctx instanceof ZdalTairLogContext) {
                ZdalTairLogContext zdalTairLogContext = (ZdalTairLogContext) ctx;
                try {
                    // Tag and end time are written before needCommit is given the context.
                    zdalTairLogContext.setTag("result.code", resultCode);
                    zdalTairLogContext.setEndTime(System.currentTimeMillis());
                    // A true result reports the span through clientReceive; otherwise
                    // popCurrentSpanAndRestoreParentSpan runs in its place and no client receive
                    // is recorded.
                    if (TracerUtils.needCommit(ctx, TracerConfiguration.ZDAL_TAIR_DIGEST_THRESHOLD,
                        DEFAULT_ZDAL_TAIR_DIGEST_THRESHOLD)) {
                        super.clientReceive(resultCode);
                    } else {
                        super.popCurrentSpanAndRestoreParentSpan();
                    }
                } catch (Throwable throwable) {
                    // Exceptions while closing are swallowed after self-logging.
                    SelfLog.errorWithTraceId("tair processed", throwable);
                }
            } else {
                SelfLog.errorWithTraceId("tair processed failed the current logcontext is not ZdalTairLogContext");
            }
        } else {
            SelfLog.error("tair processed failed the current logcontext is null");
        }
    }

    /**
     * create child log context
     */
    public ZdalTairLogContext createChildLogContext(AbstractLogContext parentLogContext) {

        // The parent is used directly as a SofaTracerSpan; null input fails with
        // NullPointerException at the first tag read.
        final SofaTracerSpan sofaTracerSpan = parentLogContext;
        Map<String, Object> tags = new HashMap<String, Object>();
        // Merge order is boolean, number, string, so a key present in several maps keeps its
        // string value.
        tags.putAll(sofaTracerSpan.getTagsWithBool());
        tags.putAll(sofaTracerSpan.getTagsWithNumber());
        tags.putAll(sofaTracerSpan.getTagsWithStr());
        // Copies the parent's tracer, operation name and span context object with a fresh start
        // time, and links the parent span.
        ZdalTairLogContext zdalTairLogContext = new ZdalTairLogContext(
            sofaTracerSpan.getSofaTracer(), System.currentTimeMillis(),
            sofaTracerSpan.getOperationName(), sofaTracerSpan.getSofaTracerSpanContext(), tags);
        zdalTairLogContext.setParentSofaTracerSpan(sofaTracerSpan);
        return zdalTairLogContext;
    }

    /**
     * get tair default logcontext
     */
    public ZdalTairLogContext getDefaultLogContext() {
        // Starts a span named "zdaltairdefault" from the inherited tracer and wraps it without
        // pushing.
        SofaTracerSpan span = (SofaTracerSpan) super.sofaTracer.buildSpan("zdaltairdefault")
            .start();
        return new ZdalTairLogContext(span);
    }

    /**
     * Restores a log context from the given map and pushes it; returns null if the map is not usable.
     */
    protected ZdalTairLogContext setLogContext(Object ctxMap) {
        // The result stays null for non-Map input or when the base rejects the map with
        // IllegalArgumentException; other throwables are self-logged.
        ZdalTairLogContext zdalLogContext = null;
        try {
            if (!(ctxMap instanceof Map)) {
                return zdalLogContext;
            }
            try {
                zdalLogContext = super.setLogContextAndPush((Map) ctxMap);
            } catch (IllegalArgumentException e) {
                // invalid context, ignored
            }
        } catch (Throwable t) {
            SelfLog.errorWithTraceId("setLogContext", t);
        }
        return zdalLogContext;
    }

    /**
     * No-op.
     */
    public void createZdalDbDigestAppender() {
    }
}
