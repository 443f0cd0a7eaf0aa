/*
 * Adapts the shared Alipay tracer base class to SOFA REST calls. It supplies separate client and
 * server digest logs, encoders and stat reporters, and makes SofaRestLogContext the span type. On
 * the calling side, clientSend opens a client span, wraps it and pushes it, and clientRecv closes
 * it with a result code. On the serving side, requestReceive and requestProcessed delegate
 * straight to the base class. setLogContext builds a context from a map of system attributes and
 * pushes it.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.SofaRestLogContext;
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
import com.alipay.common.tracer.middleware.rest.digest.RestClientDigestSpanEncoder;
import com.alipay.common.tracer.middleware.rest.digest.RestServerDigestSpanEncoder;
import com.alipay.common.tracer.middleware.rest.stat.RestClientStatReporter;
import com.alipay.common.tracer.middleware.rest.stat.RestServerStatReporter;

import java.util.Map;

/**
 * sofa rest tracer
 * 
 */
public class SofaRestTracer extends AbstractAlipayTracer<SofaRestLogContext> {

    public SofaRestTracer() {
        super(AlipayTracerConstants.REST_TYPE);
    }

    /**
     * get clientDigestReporter log name
     */
    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        return TracerLogEnum.SOFA_REST_CLIENT_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new RestClientDigestSpanEncoder();
    }

    /**
     * get serverDigestReporter log name
     */
    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.SOFA_REST_SERVER_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new RestServerDigestSpanEncoder();
    }

    /**
     * generate clientStatReporter
     */
    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        // Builds a new reporter on each call. The log name is the enum's default, while the
        // rolling policy and reserve setting come from SofaTracerConfiguration by the enum's
        // rolling key and log name key.
        TracerLogEnum clientStatRestTracer = TracerLogEnum.SOFA_REST_CLIENT_STAT;
        String statLog = clientStatRestTracer.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration.getRollingPolicy(clientStatRestTracer
            .getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration
            .getLogReserveConfig(clientStatRestTracer.getLogNameKey());
        return new RestClientStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    /**
     * generate serverStatReporter
     */
    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        // Same lookups as the client side, keyed by SOFA_REST_SERVER_STAT and producing a server
        // reporter.
        TracerLogEnum serverStatRestTracer = TracerLogEnum.SOFA_REST_SERVER_STAT;
        String statLog = serverStatRestTracer.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration.getRollingPolicy(serverStatRestTracer
            .getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration
            .getLogReserveConfig(serverStatRestTracer.getLogNameKey());
        return new RestServerStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    @Override
    protected SofaRestLogContext getLogContextInstance(SofaTracer sofaTracer,
                                                       long generateTime,
                                                       String operationName,
                                                       SofaTracerSpanContext sofaTracerSpanContext,
                                                       Map<String, ?> tags) {
        return new SofaRestLogContext(sofaTracer, generateTime, operationName, sofaTracerSpanContext,
            tags);
    }

    /**
     * create the client logContext and push it to the trace context
     */
    public SofaRestLogContext clientSend() {
        // The base clientSend receives an empty string. There is no catch here, so a failure in
        // any step, including the push, propagates to the caller.
        SofaTracerSpan clientSpan = super.clientSend("");
        SofaRestLogContext sofaRestLogContext = new SofaRestLogContext(clientSpan);
        SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
        sofaTraceContext.push(sofaRestLogContext);
        return sofaRestLogContext;
    }

    /**
     * invoke service result recv
     */
    public void clientRecv(String resultCode) {
        try {
            // Unlike clientSend, a failure here is logged with the trace id and swallowed.
            super.clientReceive(resultCode);
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("Rest Client Result Receive", throwable);
        }
    }

    /**
     * set logContext to the context
     */
    @Override
    public SofaRestLogContext setLogContext(Object systemAttributes) {
        // A non-Map argument returns null without logging. Every Throwable from
        // setLogContextAndPush, including IllegalArgumentException, is logged and turned into
        // null.
        SofaRestLogContext sofaRestLogContext = null;
        try {
            if (systemAttributes instanceof Map) {
                sofaRestLogContext = super.setLogContextAndPush((Map) systemAttributes);
            }
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("setRestLogContext", throwable);
            return null;
        }
        return sofaRestLogContext;
    }

    /**
     * recv web request method
     */
    public SofaRestLogContext requestReceive() {
        // No wrapping and no catch: the base class result and any exception pass straight through.
        return super.serverReceive();
    }

    /**
     * Finish the server span with the given result code
     */
    public void requestProcessed(String resultCode) {
        // The result code goes to serverSend unchanged, and exceptions are not caught here.
        super.serverSend(resultCode);
    }

}
