/*
 * Traces message-queue traffic on both ends. Publisher work runs as client spans reported to the
 * pub digest and stat logs, and subscriber work runs as server spans reported to the sub logs,
 * with one digest encoder type for both. A publisher calls startMsg, which pushes a
 * ZQueueLogContext onto the SofaTraceContext, then publisherSend to reset its start time, then
 * publisherReceive to tag the result and finish the span. A subscriber calls subscriberReceive and
 * later subscriberMsgProcessed. Each step after the first finds its context through
 * AbstractLogContext.get() and does nothing beyond logging when that context is not a
 * ZQueueLogContext.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.ZQueueLogContext;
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
import com.alipay.common.tracer.middleware.zqueue.digest.ZQueueDigestSpanEncoder;
import com.alipay.common.tracer.middleware.zqueue.stat.ZQueueStatReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * zqueue 追踪
 */
public class ZQueueTracer extends AbstractAlipayTracer<ZQueueLogContext> {

    /**
     * publisherReceive and subscriberMsgProcessed pass any result code through as given and never
     * compare it with these values.
     */
    public static final String ZQUEUE_MSG_SUCCESS = "Y";
    public static final String ZQUEUE_MSG_FAIL   = "N";

    public ZQueueTracer() {
        super(AlipayTracerConstants.ZQUEUE_TYPE);
    }

    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        // Publisher spans go to the pub digest log, while getServerDigestReporterEnum routes
        // subscriber spans to the sub digest log.
        return TracerLogEnum.ZQUEUE_PUB_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new ZQueueDigestSpanEncoder();
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.ZQUEUE_SUB_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new ZQueueDigestSpanEncoder();
    }

    /**
     * The publisher reporter reads its ZQUEUE_PUB_STAT settings: the default log name, the rolling
     * policy by rolling key, and the reserve setting by log-name key. A new reporter is built on
     * each call.
     */
    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        final TracerLogEnum zqueuePubStat = TracerLogEnum.ZQUEUE_PUB_STAT;
        String statLog = zqueuePubStat.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration.getRollingPolicy(zqueuePubStat
            .getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(zqueuePubStat
            .getLogNameKey());
        return new ZQueueStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    /**
     * Built the same way as the publisher reporter but from ZQUEUE_SUB_STAT, so subscriber
     * statistics get their own log settings.
     */
    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        final TracerLogEnum zqueueSubStat = TracerLogEnum.ZQUEUE_SUB_STAT;
        String statLog = zqueueSubStat.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration.getRollingPolicy(zqueueSubStat
            .getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(zqueueSubStat
            .getLogNameKey());
        return new ZQueueStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    @Override
    protected ZQueueLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                                     String operationName,
                                                     SofaTracerSpanContext sofaTracerSpanContext,
                                                     Map<String, ?> tags) {
        return new ZQueueLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext,
            tags);
    }

    /**
     * publisher 开始send 消息到broker
     */

    public ZQueueLogContext startMsg() {
        try {
            SofaTracerSpan span = super.clientSend("");
            ZQueueLogContext ctx = new ZQueueLogContext(span);
            /* push to buiz logContext to stack, must manual pop */
            SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
            sofaTraceContext.push(ctx);
            return ctx;
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("startMsg", throwable);
            return null;
        }
    }

    /**
     * publisher 发送时重置当前上下文的开始时间
     */
    public void publisherSend() {
        AbstractLogContext currentLogContext = AbstractLogContext.get();
        if (currentLogContext != null && currentLogContext instanceof ZQueueLogContext) {
            currentLogContext.setStartTime(System.currentTimeMillis());
        } else {
            SelfLog.errorWithTraceId("ZQueue Publisher Send");
        }
    }

    /**
     * 完成ZQueue 客户端的回调
     */
    public void publisherReceive(String resultCode) {
        AbstractLogContext ctx = AbstractLogContext.get();
        if (ctx != null && ctx instanceof ZQueueLogContext) {
            final ZQueueLogContext zQueueLogContext = (ZQueueLogContext) ctx;
            try {
                zQueueLogContext.setTag("result.code", resultCode);
                zQueueLogContext.setEndTime(System.currentTimeMillis());
                super.clientReceive(resultCode);
            } catch (Throwable throwable) {
                SelfLog.errorWithTraceId("publisherReceive", throwable);
            }
        }
    }

    /**
     * 接受消息
     */

    public ZQueueLogContext subscriberReceive() {
        return super.serverReceive();
    }

    /**
     * 消息处理结束
     */
    public void subscriberMsgProcessed(String resultCode) {
        AbstractLogContext ctx = AbstractLogContext.get();
        if (ctx != null && ctx instanceof ZQueueLogContext) {
            try {
                super.serverSend(resultCode);
            } catch (Throwable throwable) {
                SelfLog.errorWithTraceId("zqueue subscribe send processed ", throwable);
            }
        }
    }

    /**
     * 创建一个支持分叉 span 模型的日志上下文
     */
    public ZQueueLogContext createChildLogContext(AbstractLogContext parentLogContext) {
        // Builds a context that reuses the parent's span context object and operation name with a
        // fresh start time. A null parent throws NullPointerException at the first tag read, and
        // the new context is not pushed.
        SofaTracerSpan sofaTracerSpan = parentLogContext;
        // Later maps overwrite earlier ones on duplicate keys, so string tags beat number tags,
        // which beat bool tags.
        Map<String, Object> tags = new HashMap<String, Object>();
        tags.putAll(sofaTracerSpan.getTagsWithBool());
        tags.putAll(sofaTracerSpan.getTagsWithNumber());
        tags.putAll(sofaTracerSpan.getTagsWithStr());
        ZQueueLogContext zQueueLogContext = new ZQueueLogContext(sofaTracerSpan.getSofaTracer(),
            System.currentTimeMillis(), sofaTracerSpan.getOperationName(),
            sofaTracerSpan.getSofaTracerSpanContext(), tags);
        zQueueLogContext.setParentSofaTracerSpan(sofaTracerSpan);
        return zQueueLogContext;
    }

    /**
     * Starts a span named zqueuedefault on the inherited tracer and wraps it without pushing it
     * onto the trace context.
     */
    public ZQueueLogContext getDefaultLogContext() {
        SofaTracerSpan span = (SofaTracerSpan) super.sofaTracer.buildSpan("zqueuedefault").start();
        return new ZQueueLogContext(span);
    }


    /**
     * A non-Map argument yields null. An IllegalArgumentException from setLogContextAndPush also
     * yields null, with no self-log entry. Any other throwable is logged by the outer catch and
     * turned into null.
     */
    @Override
    public ZQueueLogContext setLogContext(Object ctxMap) {
        ZQueueLogContext zQueueLogContext = null;
        try {
            if (!(ctxMap instanceof Map)) {
                return zQueueLogContext;
            }
            try {
                zQueueLogContext = super.setLogContextAndPush((Map<String, String>) ctxMap);
            } catch (IllegalArgumentException e) {
                zQueueLogContext = null;
            }
            return zQueueLogContext;
        } catch (Throwable t) {
            SelfLog.errorWithTraceId("setLogContext", t);
            return null;
        }
    }
}
