/*
 * Traces message publishing and subscribing: publishing runs on the base tracer's client side and
 * subscribing on its server side, each with its own digest log, encoder and stat reporter. A
 * publisher calls startMsg, which opens a client span and pushes its context onto the current
 * trace context, and later calls publisherReceive with a result code to close it. A subscriber
 * calls setLogContext to rebuild and push a context from the received map, then subscriberReceive,
 * then subscriberMsgProcessed. startMsg, publisherReceive and setLogContext catch every Throwable
 * and log it to the self log instead of throwing, while the two later subscriber calls let
 * exceptions propagate.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.MsgLogContext;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.context.trace.SofaTraceContext;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.methodtracing.MethodTracingUtil;
import com.alipay.common.tracer.middleware.constants.AlipayTracerConstants;
import com.alipay.common.tracer.middleware.mq.digest.MsgPubDigestSpanEncoder;
import com.alipay.common.tracer.middleware.mq.digest.MsgSubDigestSpanEncoder;
import com.alipay.common.tracer.middleware.mq.stat.MsgPubStatReporter;
import com.alipay.common.tracer.middleware.mq.stat.MsgSubStatReporter;

import java.util.Map;

/**
 * MsgTracer
 *
 */
public class MsgTracer extends AbstractAlipayTracer<MsgLogContext> {

    /**
     * mq publish and subscribe log status
     */
    public final static String MSG_RESULT_SUCCESS      = "00";
    public final static String MSG_RESULT_FAILED       = "01";

    /**
     * msg tracer constructor
     */
    public MsgTracer() {
        super(AlipayTracerConstants.MESSAGE_TYPE);
    }

    /**
     * get client digest log file
     */
    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        // Publishing is the client side here, so its digest goes to the publish log, while the
        // server-side hooks below use the subscribe log.
        return TracerLogEnum.MSG_PUB_DIGEST;
    }

    /**
     * get client digest span encoder
     * @return client span encoder
     */
    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new MsgPubDigestSpanEncoder();
    }

    /**
     * get server digest log file
     * @return file name
     */
    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.MSG_SUB_DIGEST;
    }

    /**
     * the server digest span encoder
     * @return span encoder
     */
    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new MsgSubDigestSpanEncoder();
    }

    /**
     * generate the client stat reporter
     * @return the client stat reporter
     */
    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        // The stat log name comes from the enum's default, and the rolling policy and reserve
        // settings are looked up in SofaTracerConfiguration by the enum's own keys, so they can be
        // configured per log.
        TracerLogEnum tracerLogEnum = TracerLogEnum.MSG_PUB_STAT;
        String statLog = tracerLogEnum.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration
            .getRollingPolicy(tracerLogEnum.getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(tracerLogEnum
            .getLogNameKey());

        return new MsgPubStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    /**
     * generate the server stat reporter
     * @return the server stat reporter
     */
    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        // Same construction as the client reporter, but keyed by the subscribe stat entry.
        TracerLogEnum tracerLogEnum = TracerLogEnum.MSG_SUB_STAT;
        String statLog = tracerLogEnum.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration
            .getRollingPolicy(tracerLogEnum.getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(tracerLogEnum
            .getLogNameKey());
        return new MsgSubStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    /**
     * create log context instance
     */
    @Override
    protected MsgLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                                  String operationName,
                                                  SofaTracerSpanContext sofaTracerSpanContext,
                                                  Map<String, ?> tags) {
        // Override that builds spans for this tracer as MsgLogContext instances from the given
        // tracer, start time, name, span context and tags.
        return new MsgLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext, tags);
    }

    /**
     * deal with the msg send
     */
    public MsgLogContext startMsg() {
        // Starts as null so that a failure before the context is built still leaves a defined
        // value.
        MsgLogContext childCtx = null;
        try {
            // The client span is opened with an empty operation name.
            SofaTracerSpan clientSpan = super.clientSend("");
            childCtx = new MsgLogContext(clientSpan);
            // trace id,and rpc id
            SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
            // Pushing the context makes it the current one on the trace context taken from
            // SofaTraceContextHolder, where later calls that read that context can find it.
            sofaTraceContext.push(childCtx);
            return childCtx;
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("startMsg", throwable);
            // Any failure gives null rather than an exception, so callers must check the result
            // before using it.
            return null;
        }
    }

    /**
     * publish msg, does nothing
     */
    public void publisherSend() {

    }

    /**
     * the msg success to pub
     * @param resultCode result code
     */
    public void publisherReceive(String resultCode) {
        try {
            // Closes the client side through the base tracer with the caller's code; any error is
            // logged and swallowed, so the publisher flow never fails here.
            super.clientReceive(resultCode);
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("publisherReceive", throwable);
        }
    }

    /**
     * subscriber to deal with the msg
     * @param ctxMap the received context map
     * @return log context
     */
    @SuppressWarnings("unchecked")
    @Override
    public MsgLogContext setLogContext(Object ctxMap) {
        MsgLogContext msgLogContext = null;
        try {
            // Input that is not a Map returns null without logging anything. The cast is
            // unchecked, so a map with non-String entries is not rejected at this point.
            if (ctxMap instanceof Map) {
                msgLogContext = super.setLogContextAndPush((Map<String, String>) ctxMap);
            }
            return msgLogContext;

        } catch (Throwable t) {
            SelfLog.errorWithTraceId("setMsgLogContext", t);
            return null;
        }
    }

    /**
     * the msg consumer success to receive
     * @return log context
     */
    public MsgLogContext subscriberReceive() {
        // No try/catch here, unlike the other entry points, so exceptions from the base tracer
        // reach the caller.
        return super.serverReceive();
    }

    /**
     * finish deal the msg
     */
    public void subscriberMsgProcessed(String resultCode) {
        // The current context is read before serverSend runs, so method tracing is stopped for the
        // context that was active while the message was handled.
        AbstractLogContext ctx = AbstractLogContext.get();
        super.serverSend(resultCode);
        if (ctx != null) {
            // Skipped when there was no current context, which avoids passing null to the
            // method-tracing helper.
            MethodTracingUtil.stopMethodTracingIfNecessary(ctx);
        }
    }
}
