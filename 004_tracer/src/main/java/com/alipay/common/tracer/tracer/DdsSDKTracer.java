/*
 * Fills in AbstractAlipayTracer for dds sdk log contexts. Both sides name the same digest log enum
 * and a new encoder of the same class, and both stat reporter hooks return null, so client and
 * server spans differ in nothing this class sets. Log contexts are built from span data or
 * restored from a string map.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.DdsSDKLogContext;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.middleware.constants.AlipayTracerConstants;
import com.alipay.common.tracer.middleware.ddssdk.digest.DdsSDKDigestSpanEncoder;

import java.util.Map;

/**
 * dds sdk 的 tracer，只有摘要日志
 */
public class DdsSDKTracer extends AbstractAlipayTracer<DdsSDKLogContext> {

    public DdsSDKTracer() {
        super(AlipayTracerConstants.DDSSDK_TYPE);
    }

    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        return TracerLogEnum.DDS_SDK_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new DdsSDKDigestSpanEncoder();
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        // The server side reuses the client's enum, so both sides go to one digest log.
        return TracerLogEnum.DDS_SDK_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new DdsSDKDigestSpanEncoder();
    }

    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        // null: no statistics reporter is built for either side.
        return null;
    }

    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        return null;
    }

    @Override
    protected DdsSDKLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                          String operationName,
                                          SofaTracerSpanContext sofaTracerSpanContext,
                                          Map<String, ?> tags) {
        return new DdsSDKLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext, tags);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected DdsSDKLogContext setLogContext(Object ctxMap) {
        try {
            // Non-map input gives null without an error; the map is cast to string values
            // unchecked.
            if (ctxMap instanceof Map) {
                return super.setLogContextAndPush((Map<String, String>) ctxMap);
            }
            return null;
        } catch (Throwable t) {
            // Anything thrown while restoring is logged with the trace id and turned into null.
            SelfLog.errorWithTraceId("setLogContext", t);
            return null;
        }
    }
}
