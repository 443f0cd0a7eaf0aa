/*
 * Fills in AbstractAlipayTracer for antq log contexts. The base class gets the antq type constant
 * and calls these hooks for each side's digest log enum, digest encoder and statistics reporter,
 * and for new or restored log contexts. Client and server differ only in which enum, encoder and
 * reporter class they pick. Both reporters come from one helper that reads the log name, rolling
 * policy and reserve setting from the enum.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AntqLogContext;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.middleware.antq.digest.AntqPubDigestSpanEncoder;
import com.alipay.common.tracer.middleware.antq.digest.AntqSubDigestSpanEncoder;
import com.alipay.common.tracer.middleware.antq.stat.AntqPubStatReporter;
import com.alipay.common.tracer.middleware.antq.stat.AntqSubStatReporter;
import com.alipay.common.tracer.middleware.constants.AlipayTracerConstants;

import java.util.Map;

/**
 * antq 消息发送（client）和消费（server）的 tracer
 */
public class AntqTracer extends AbstractAlipayTracer<AntqLogContext> {

    public AntqTracer() {
        super(AlipayTracerConstants.ANTQ_TYPE);
    }

    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        return TracerLogEnum.ANTQ_PUB_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new AntqPubDigestSpanEncoder();
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.ANTQ_SUB_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new AntqSubDigestSpanEncoder();
    }

    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        // true selects AntqPubStatReporter; the server side passes false to get
        // AntqSubStatReporter.
        return generateStatReporter(TracerLogEnum.ANTQ_PUB_STAT, true);
    }

    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        return generateStatReporter(TracerLogEnum.ANTQ_SUB_STAT, false);
    }

    private AbstractSofaTracerStatisticReporter generateStatReporter(TracerLogEnum tracerLogEnum,
                                                                     boolean client) {
        String statLog = tracerLogEnum.getDefaultLogName();
        // The rolling policy is looked up by the enum's rolling key and the reserve setting by its
        // log name key, both from SofaTracerConfiguration.
        String statRollingPolicy = SofaTracerConfiguration.getRollingPolicy(tracerLogEnum
            .getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(tracerLogEnum
            .getLogNameKey());
        return client ? new AntqPubStatReporter(statLog, statRollingPolicy, statLogReserveConfig)
            : new AntqSubStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    @Override
    protected AntqLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                          String operationName,
                                          SofaTracerSpanContext sofaTracerSpanContext,
                                          Map<String, ?> tags) {
        // Builds a fresh context from the span data the base class passes in.
        return new AntqLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext, tags);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected AntqLogContext setLogContext(Object ctxMap) {
        try {
            // Only a Map is restored, with its values cast to strings unchecked; any other input
            // gives null.
            if (ctxMap instanceof Map) {
                return super.setLogContextAndPush((Map<String, String>) ctxMap);
            }
            return null;
        } catch (Throwable t) {
            // A failure while restoring is not thrown to the caller: it is written to the self log
            // with the trace id and null is returned.
            SelfLog.errorWithTraceId("setLogContext", t);
            return null;
        }
    }
}
