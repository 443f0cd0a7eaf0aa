/*
 * Adapts the shared Alipay tracer base class to scheduled tasks. It supplies the send and receive
 * digest log enums, span encoders and statistic reporters, and makes SchedulerLogContext the span
 * type. A sender calls sendRequest, which opens a client span and pushes its context onto the
 * trace context from SofaTraceContextHolder, and later calls sendDone, which closes the span only
 * if the current context is a SchedulerLogContext. A receiver pairs receiveRequest with
 * requestProcessed in the same way on the server side. currentRpcContext flattens the current
 * scheduler context into a plain map, and setLogContext builds and pushes a context from such a
 * map.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.context.SchedulerLogContext;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.context.trace.SofaTraceContext;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.utils.StringUtils;
import com.alipay.common.tracer.middleware.constants.AlipayTracerConstants;
import com.alipay.common.tracer.middleware.scheduler.digest.SchedulerReceiveDigestSpanEncoder;
import com.alipay.common.tracer.middleware.scheduler.digest.SchedulerSendDigestSpanEncoder;
import com.alipay.common.tracer.middleware.scheduler.stat.SchedulerReceiveStatReporter;
import com.alipay.common.tracer.middleware.scheduler.stat.SchedulerSendStatSpanReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * scheduler tracer
 */
public class SchedulerTracer extends AbstractAlipayTracer<SchedulerLogContext> {

    public SchedulerTracer() {
        super(AlipayTracerConstants.SCHEDULER_TYPE);
    }

    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        return TracerLogEnum.SCHEDULER_SEND_DIGEST;
    }

    /**
     * A new encoder instance is created on every call.
     */
    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new SchedulerSendDigestSpanEncoder();
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.SCHEDULER_RECEIVE_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new SchedulerReceiveDigestSpanEncoder();
    }

    /**
     * Builds a new send-side stat reporter on each call. The log file name is the enum's default.
     * The rolling policy and the reserve setting are read from SofaTracerConfiguration under the
     * enum's rolling key and log name key.
     */
    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        TracerLogEnum tracerLogEnum = TracerLogEnum.SCHEDULER_SEND_STAT;
        String statLog = tracerLogEnum.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration
            .getRollingPolicy(tracerLogEnum.getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(tracerLogEnum
            .getLogNameKey());
        return new SchedulerSendStatSpanReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    /**
     * Same lookups as the send side, keyed by SCHEDULER_RECEIVE_STAT, and it produces a receive
     * reporter instead.
     */
    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        TracerLogEnum tracerLogEnum = TracerLogEnum.SCHEDULER_RECEIVE_STAT;
        String statLog = tracerLogEnum.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration
            .getRollingPolicy(tracerLogEnum.getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(tracerLogEnum
            .getLogNameKey());
        return new SchedulerReceiveStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    /**
     * Every span built through this hook is a SchedulerLogContext that carries the given tracer,
     * start time, operation name, span context and tags unchanged.
     */
    @Override
    protected SchedulerLogContext getLogContextInstance(SofaTracer sofaTracer,
                                                        long generateTime,
                                                        String operationName,
                                                        SofaTracerSpanContext sofaTracerSpanContext,
                                                        Map<String, ?> tags) {
        return new SchedulerLogContext(sofaTracer, generateTime, operationName,
            sofaTracerSpanContext, tags);
    }

    public SchedulerLogContext createChildLogContext(AbstractLogContext parentLogContext) {
        // The assignment compiles because AbstractLogContext is a SofaTracerSpan. A null parent
        // throws NullPointerException at the first tag read, since nothing here catches it.
        SofaTracerSpan sofaTracerSpan = parentLogContext;
        Map<String, Object> tags = new HashMap<String, Object>();
        // Tag maps are merged boolean, then number, then string, so when a key sits in more than
        // one map the later put wins. For example, key k holding true and "x" ends as "x".
        tags.putAll(sofaTracerSpan.getTagsWithBool());
        tags.putAll(sofaTracerSpan.getTagsWithNumber());
        tags.putAll(sofaTracerSpan.getTagsWithStr());
        // The child keeps the parent's tracer, operation name and span context object, but its
        // start time is the current clock, not the parent's.
        SchedulerLogContext schedulerLogContext = new SchedulerLogContext(
            sofaTracerSpan.getSofaTracer(), System.currentTimeMillis(),
            sofaTracerSpan.getOperationName(), sofaTracerSpan.getSofaTracerSpanContext(), tags);
        schedulerLogContext.setParentSofaTracerSpan(sofaTracerSpan);
        return schedulerLogContext;
    }

    public SchedulerLogContext getDefaultLogContext() {
        // Starts a span named schedulerDefault on the inherited sofaTracer field and wraps it.
        // Nothing in this method pushes it onto a trace context.
        SofaTracerSpan span = (SofaTracerSpan) super.sofaTracer
            .buildSpan("schedulerDefault").start();
        return new SchedulerLogContext(span);
    }

    /**
     * set logContext to the context
     */
    @Override
    protected SchedulerLogContext setLogContext(Object systemAttributes) {
        // Starts as null, so a non-Map argument returns null without logging anything.
        SchedulerLogContext schedulerLogContext = null;
        try {
            if (!(systemAttributes instanceof Map)) {
                return schedulerLogContext;
            }
            // An IllegalArgumentException from setLogContextAndPush is caught here and returns
            // null silently. Every other Throwable reaches the outer catch and is logged with the
            // trace id.
            try {
                schedulerLogContext = super.setLogContextAndPush((Map) systemAttributes);
            } catch (IllegalArgumentException ex) {
                return null;
            }
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("setSchedulerLogContext", throwable);
            return null;
        }
        return schedulerLogContext;
    }

    /**
     * get current Rpc System Context
     */
    @Override
    @SuppressWarnings({ "rawtypes" })
    public Object currentRpcContext() {
        try {
            // Three outcomes: null when there is no context or it is of an unrelated type, the
            // base class result for an RpcLogContext, or the map built below for a
            // SchedulerLogContext.
            AbstractLogContext ctx = AbstractLogContext.get();
            if (null == ctx) {
                return null;
            }
            if (!(ctx instanceof SchedulerLogContext)) {
                if (ctx instanceof RpcLogContext) {
                    return super.currentRpcContext();
                }
                return null;
            }
            SchedulerLogContext schedulerLogContext = (SchedulerLogContext) ctx;
            // Raw map keyed by AbstractLogContext constants. The trace id and rpc id are always
            // put, even when their values are null.
            Map schedulerDatas = new HashMap();
            schedulerDatas.put(AbstractLogContext.TRACE_ID_KEY, schedulerLogContext.getTraceId());
            schedulerDatas.put(AbstractLogContext.RPC_ID_KEY, schedulerLogContext.getRpcId());
            Map<String, String> penetrateSystemAttr = schedulerLogContext.getPenetrateSystemAttr();
            // Penetrate attributes are flattened to one string by StringUtils.mapToString and
            // added only when the map is non-null and non-empty. A context with no attributes
            // therefore yields just the trace id and rpc id entries.
            if (penetrateSystemAttr != null && penetrateSystemAttr.size() > 0) {
                schedulerDatas.put(AbstractLogContext.PEN_SYS_ATTRS_KEY, StringUtils.mapToString(penetrateSystemAttr));
            }
            Map<String, String> penerateAttr = schedulerLogContext.getPenetrateAttributes();
            if (penerateAttr != null && penerateAttr.size() > 0) {
                schedulerDatas.put(AbstractLogContext.PEN_ATTRS_KEY, StringUtils.mapToString(penerateAttr));
            }
            return schedulerDatas;
        } catch (Throwable re) {
            // Any Throwable is logged with the trace id and turned into a null result.
            com.alipay.common.tracer.core.appender.self.SelfLog.errorWithTraceId(
                "currentRpcContext", re);
            return null;
        }
    }

    /**
     * create or restore logContext when scheduler task send
     */
    public SchedulerLogContext sendRequest() {
        SchedulerLogContext schedulerLogContext = null;
        try {
            // The base clientSend receives an empty string. The span it returns is wrapped in a
            // SchedulerLogContext before being pushed.
            SofaTracerSpan clientSpan = super.clientSend("");
            schedulerLogContext = new SchedulerLogContext(clientSpan);
            SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
            sofaTraceContext.push(schedulerLogContext);
        } catch (Throwable throwable) {
            // Any failure while starting, wrapping or pushing is logged, and the caller receives
            // null instead of a context.
            SelfLog.errorWithTraceId("Create scheduler send context failed.", throwable);
            return null;
        }
        return schedulerLogContext;
    }

    public void sendDone() {
        try {
            // Closes the client side through clientReceive with an empty result code, but only
            // when the current context is a SchedulerLogContext. A null or other context is only
            // logged, and a thrown error is logged rather than rethrown.
            AbstractLogContext abstractLogContext = AbstractLogContext.get();
            if (abstractLogContext != null) {
                if (abstractLogContext instanceof SchedulerLogContext) {
                    super.clientReceive("");
                } else {
                    SelfLog
                        .errorWithTraceId("Finish invoke scheduler send failed, the current logcontext is not SchedulerLogContext");
                }
            } else {
                SelfLog
                    .errorWithTraceId("Finish invoke scheduler send failed, the current logcontext is null");
            }
        } catch (Throwable throwable) {
            SelfLog.error("Finish invoke scheduler send failed.", throwable);
        }
    }

    public SchedulerLogContext receiveRequest() {
        // Delegates straight to serverReceive. There is no catch here, so failures propagate to
        // the caller.
        return super.serverReceive();
    }

    /**
     * Finish the server span of the scheduler task
     */
    public void requestProcessed() {
        try {
            // Same guard as sendDone, on the server side: serverSend runs with an empty result
            // code only for a SchedulerLogContext.
            AbstractLogContext abstractLogContext = AbstractLogContext.get();
            if (abstractLogContext != null) {
                if (abstractLogContext instanceof SchedulerLogContext) {
                    super.serverSend("");
                } else {
                    SelfLog
                        .errorWithTraceId("scheduler task end, the current logcontext is not SchedulerLogContext");
                }
            } else {
                SelfLog.error("scheduler task end, the current logcontext is null");
            }
        } catch (Throwable throwable) {
            SelfLog.error("scheduler task end", throwable);
        }
    }
}
