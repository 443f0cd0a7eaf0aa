/*
 * Adapts the shared Alipay tracer base class to SOFA MVC web requests. The client and server sides
 * report to the same SOFA_MVC_DIGEST log, with the same encoder type and the same stat reporter
 * setup. requestReceive opens a server span, wraps it in a SofaMvcLogContext and pushes it.
 * requestProcessed later closes it with a result code and then asks MethodTracingUtil to stop
 * method tracing for that context. Other helpers build child or default contexts, build and push a
 * context from a map, read penetrate attributes and clear the current context.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.PenAttrKeyEnum;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.SofaMvcLogContext;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.context.trace.SofaTraceContext;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.methodtracing.MethodTracingUtil;
import com.alipay.common.tracer.middleware.constants.AlipayTracerConstants;
import com.alipay.common.tracer.middleware.sofamvc.digest.SofaMvcDigestSpanEncoder;
import com.alipay.common.tracer.middleware.sofamvc.stat.SofaMvcStatReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * sofa mvc tracer
 *
 */
public class SofaMvcTracer extends AbstractAlipayTracer<SofaMvcLogContext> {

    public SofaMvcTracer() {
        super(AlipayTracerConstants.SOFAMVC_TYPE, false, true);
    }

    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        return TracerLogEnum.SOFA_MVC_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new SofaMvcDigestSpanEncoder();
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.SOFA_MVC_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new SofaMvcDigestSpanEncoder();
    }

    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        // Client and server each get their own reporter instance built from SOFA_MVC_STAT, so both
        // sides write statistics under the same log name.
        return generateSofaMvcStatReporter();
    }

    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        return generateSofaMvcStatReporter();
    }

    private SofaMvcStatReporter generateSofaMvcStatReporter() {
        // The log name is the enum's default, while the rolling policy and reserve setting are
        // read from SofaTracerConfiguration by the enum's rolling key and log name key.
        TracerLogEnum sofamvcStat = TracerLogEnum.SOFA_MVC_STAT;
        String statLog = sofamvcStat.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration.getRollingPolicy(sofamvcStat
            .getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(sofamvcStat
            .getLogNameKey());
        return new SofaMvcStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    @Override
    protected SofaMvcLogContext getLogContextInstance(SofaTracer sofaTracer, long generateTime,
                                                                String operationName,
                                                                SofaTracerSpanContext sofaTracerSpanContext,
                                                                Map<String, ?> tags) {
        return new SofaMvcLogContext(sofaTracer, generateTime, operationName,
            sofaTracerSpanContext, tags);
    }

    public SofaMvcLogContext requestReceive() {
        try {
            // The result of serverReceive is treated only as a span and wrapped in a new
            // SofaMvcLogContext, and that wrapper is what gets pushed and returned. Any failure is
            // logged and yields null.
            SofaTracerSpan span = super.serverReceive();
            SofaMvcLogContext ctx = new SofaMvcLogContext(span);
            SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
            sofaTraceContext.push(ctx);
            return ctx;
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("web request received", throwable);
            return null;
        }
    }

    public void requestProcessed(String inputResultCode) {
        // The context is read before serverSend, so that same object is later handed to
        // stopMethodTracingIfNecessary.
        AbstractLogContext context = AbstractLogContext.get();
        if (context != null) {
            if (context instanceof SofaMvcLogContext) {
                try {
                    // If serverSend throws, the method tracing stop is skipped and the error is
                    // logged with the trace id.
                    super.serverSend(inputResultCode);
                    MethodTracingUtil.stopMethodTracingIfNecessary(context);
                } catch (Throwable throwable) {
                    SelfLog.errorWithTraceId("requestProcessed", throwable);
                }
            } else {
                SelfLog
                    .errorWithTraceId("requestProcessed, the current logcontext is not SofaMvcLogContext");
            }
        } else {
            SelfLog.error("requestProcessed, the current logcontext is null");
        }
    }

    public SofaMvcLogContext createChildLogContext(AbstractLogContext parentLogContext) {
        // The parent must be non-null. Tags merge boolean, then number, then string, with later
        // puts winning on duplicate keys. The child reuses the parent's tracer, operation name and
        // span context object but takes the current time as its start.
        SofaTracerSpan sofaTracerSpan = parentLogContext;
        Map<String, Object> tags = new HashMap<String, Object>();
        tags.putAll(sofaTracerSpan.getTagsWithBool());
        tags.putAll(sofaTracerSpan.getTagsWithNumber());
        tags.putAll(sofaTracerSpan.getTagsWithStr());
        SofaMvcLogContext sofaMvcLogContext = new SofaMvcLogContext(
            sofaTracerSpan.getSofaTracer(), System.currentTimeMillis(),
            sofaTracerSpan.getOperationName(), sofaTracerSpan.getSofaTracerSpanContext(), tags);
        sofaMvcLogContext.setParentSofaTracerSpan(sofaTracerSpan);
        return sofaMvcLogContext;
    }

    public SofaMvcLogContext getDefaultLogContext() {
        // Starts a span under the name zqueuedefault on the inherited sofaTracer and wraps it,
        // without pushing it anywhere in this method.
        SofaTracerSpan span = (SofaTracerSpan) super.sofaTracer
            .buildSpan("zqueuedefault").start();
        return new SofaMvcLogContext(span);
    }

    /**
     * set logContext to the context
     */
    @Override
    public SofaMvcLogContext setLogContext(Object systemAttributes) {
        // A non-Map argument returns null unlogged, and an IllegalArgumentException from
        // setLogContextAndPush also returns null unlogged. Any other Throwable is logged and
        // returns null.
        SofaMvcLogContext sofaMvcLogContext = null;
        try {
            if (!(systemAttributes instanceof Map)) {
                return sofaMvcLogContext;
            }
            try {
                sofaMvcLogContext = super.setLogContextAndPush((Map) systemAttributes);
            } catch (IllegalArgumentException ex) {
                return null;
            }
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("setLogContext", throwable);
            return null;
        }
        return sofaMvcLogContext;
    }

    /**
     * get Penetrate Attribute by key
     */
    public String getPenetrateAttribute(PenAttrKeyEnum key) {
        AbstractLogContext ctx = AbstractLogContext.get();
        // Returns null when no context is current. Otherwise the lookup for the key is left
        // entirely to the context.
        if (null != ctx) {
            return ctx.getPenetrateAttribute(key);
        }
        return null;
    }

    /**
     * does nothing
     */
    public void createSofaMvcAppenderIfNecessary() {
    }

    /**
     * clear the logcontext
     */
    public void clearRpcContext() {
        // Passes null to AbstractLogContext.set, and nothing is finished or reported in this
        // method.
        AbstractLogContext.set(null);
    }
}
