/*
 * Fills in AbstractAlipayTracer for http client log contexts. On each call, the client and server
 * digest hooks return the same enum and a new encoder of the same class, and neither side builds a
 * statistics reporter. New contexts are made from the span data passed in. A saved context is
 * restored and pushed from a string map, with null returned for other input or on any failure.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.HttpClientLogContext;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.middleware.constants.AlipayTracerConstants;
import com.alipay.common.tracer.middleware.httpclient.digest.HttpClientDigestSpanEncoder;

import java.util.Map;

/**
 * http client 的 tracer，只有摘要日志
 */
public class HttpClientTracer extends AbstractAlipayTracer<HttpClientLogContext> {

    public HttpClientTracer() {
        super(AlipayTracerConstants.HTTPCLIENT_TYPE);
    }

    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        return TracerLogEnum.HTTP_CLIENT_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new HttpClientDigestSpanEncoder();
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        // Same enum as the client side, so spans of either side share one digest log.
        return TracerLogEnum.HTTP_CLIENT_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        // A new encoder on each call; none is kept by this class.
        return new HttpClientDigestSpanEncoder();
    }

    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        // Returning null leaves this side with no statistics reporter.
        return null;
    }

    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        return null;
    }

    @Override
    protected HttpClientLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                          String operationName,
                                          SofaTracerSpanContext sofaTracerSpanContext,
                                          Map<String, ?> tags) {
        // All the span data passed in goes straight to the context's constructor.
        return new HttpClientLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext, tags);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected HttpClientLogContext setLogContext(Object ctxMap) {
        try {
            if (ctxMap instanceof Map) {
                return super.setLogContextAndPush((Map<String, String>) ctxMap);
            }
            return null;
        } catch (Throwable t) {
            // A self log entry with the trace id; the caller gets null instead of an exception.
            SelfLog.errorWithTraceId("setLogContext", t);
            return null;
        }
    }
}
