/*
 * Supplies the message-queue pieces that the AbstractAlipayTracer base puts together. The
 * publishing side is the client and the consuming side is the server, and each side gets a digest
 * log enum, a span encoder and a stat reporter. Both stat reporters come from one private helper,
 * which reads the log settings of the given log enum and picks the publish or subscribe reporter
 * class from a flag. Spans are carried in MQLogContext instances. setLogContext takes an incoming
 * context as an untyped object and passes it to the base class only when it is a Map. Any failure
 * there is written to the self log and turned into null.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.MQLogContext;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.middleware.constants.AlipayTracerConstants;
import com.alipay.common.tracer.middleware.messagequeue.digest.MQPubContextEncoder;
import com.alipay.common.tracer.middleware.messagequeue.digest.MQSubContextEncoder;
import com.alipay.common.tracer.middleware.messagequeue.stat.MQPubStatReporter;
import com.alipay.common.tracer.middleware.messagequeue.stat.MQSubStatReporter;

import java.util.Map;

/**
 * mq 消息发送（client）和消费（server）的 tracer
 */
public class MQTracer extends AbstractAlipayTracer<MQLogContext> {

    public MQTracer() {
        super(AlipayTracerConstants.MQ_TYPE);
    }

    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        // Publish-side digests go to the MQ_PUB_DIGEST log, which MiddlewareTracersTest reads as
        // mq-pub-digest.log.
        return TracerLogEnum.MQ_PUB_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        // Turns publish-side spans into digest lines; each call returns a new encoder instance.
        return new MQPubContextEncoder();
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        // Consume-side digests go to MQ_SUB_DIGEST, kept apart from the publish digest.
        return TracerLogEnum.MQ_SUB_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new MQSubContextEncoder();
    }

    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        // The true flag makes the helper build the publish reporter class.
        return generateStatReporter(TracerLogEnum.MQ_PUB_STAT, true);
    }

    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        // The false flag makes the helper build the subscribe reporter class.
        return generateStatReporter(TracerLogEnum.MQ_SUB_STAT, false);
    }

    private AbstractSofaTracerStatisticReporter generateStatReporter(TracerLogEnum tracerLogEnum,
                                                                     boolean client) {
        // The log name is the enum's default. The rolling policy and reserve setting are looked up
        // in SofaTracerConfiguration by the enum's own rolling key and log-name key, so each stat
        // log can be configured on its own.
        String statLog = tracerLogEnum.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration.getRollingPolicy(tracerLogEnum
            .getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(tracerLogEnum
            .getLogNameKey());
        // Both reporter classes get the same three settings; only the class depends on the flag.
        return client ? new MQPubStatReporter(statLog, statRollingPolicy, statLogReserveConfig)
            : new MQSubStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    @Override
    protected MQLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                          String operationName,
                                          SofaTracerSpanContext sofaTracerSpanContext,
                                          Map<String, ?> tags) {
        // Builds a fresh MQLogContext from the span parts the base class supplies.
        return new MQLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext, tags);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected MQLogContext setLogContext(Object ctxMap) {
        try {
            // A null or non-Map argument fails the instanceof test and yields null without calling
            // the base class. The cast is unchecked, so the entries are only assumed to be
            // strings.
            if (ctxMap instanceof Map) {
                return super.setLogContextAndPush((Map<String, String>) ctxMap);
            }
            return null;
        } catch (Throwable t) {
            // Every Throwable, including one raised inside setLogContextAndPush, is logged with
            // the trace id and becomes a null result, so callers never get an exception from this
            // method.
            SelfLog.errorWithTraceId("setLogContext", t);
            return null;
        }
    }
}
