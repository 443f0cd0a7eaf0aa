/*
 * Traces database requests as client spans, with one digest log type and one encoder shared by the
 * client and server sides, and a stat reporter built from ZDAL_DB_STAT settings. requestReceive
 * starts a span, wraps it in a ZdalDbLogContext and pushes it onto the SofaTraceContext.
 * requestProcessed later takes the current context, stamps its result code and end time, and asks
 * TracerUtils.needCommit whether to finish it through clientReceive or just pop it and restore the
 * parent span. createChildLogContext and getDefaultLogContext build contexts without pushing them,
 * and setLogContext rebuilds one from a propagated map.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.ZdalDbLogContext;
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
import com.alipay.common.tracer.middleware.zdaldb.digest.ZdalDbDigestSpanEncoder;
import com.alipay.common.tracer.middleware.zdaldb.stat.ZdalDbStatReporter;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * zdal db tracer
 *
 */
public class ZdalDbTracer extends AbstractAlipayTracer<ZdalDbLogContext> {

    /**
     * Default passed to TracerUtils.needCommit in requestProcessed, together with the
     * ZDAL_DB_DIGEST_THREDSOLD configuration key.
     */
    public static final int DEFAULT_ZDAL_DB_DIGEST_THRESHOLD = 3;


    public ZdalDbTracer() {
        super(AlipayTracerConstants.ZDALDB_TYPE);
    }

    /**
     * Both the client and server sides use ZDAL_DB_DIGEST, so either kind of span is written under
     * the same digest log type.
     */
    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        return TracerLogEnum.ZDAL_DB_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new ZdalDbDigestSpanEncoder();
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.ZDAL_DB_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new ZdalDbDigestSpanEncoder();
    }

    /**
     * Client and server each receive a new reporter from the same helper.
     */
    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        return generateStatReport();
    }

    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        return generateStatReport();
    }

    /**
     * Reads ZDAL_DB_STAT's default log name, its rolling policy by rolling key and its reserve
     * setting by log-name key, then builds the reporter from them.
     */
    private ZdalDbStatReporter generateStatReport() {
        final TracerLogEnum zdalDbStat = TracerLogEnum.ZDAL_DB_STAT;
        String statLog = zdalDbStat.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration.getRollingPolicy(zdalDbStat
            .getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(zdalDbStat
            .getLogNameKey());
        return new ZdalDbStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    @Override
    protected ZdalDbLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                                     String operationName,
                                                     SofaTracerSpanContext sofaTracerSpanContext,
                                                     Map<String, ?> tags) {
        return new ZdalDbLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext,
            tags);
    }

    /**
     * 数据库请求开始前
     */
    public ZdalDbLogContext requestReceive() {
        try {
            SofaTracerSpan clientSpan = super.clientSend("");
            ZdalDbLogContext ctx = new ZdalDbLogContext(clientSpan);
            /* push to buiz logContext to stack, must manual pop */
            SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
            // The push lets requestProcessed locate this context through AbstractLogContext.get().
            sofaTraceContext.push(ctx);
            return ctx;
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("db request received", throwable);
            return null;
        }
    }

    /**
     * Closes the request. The result tag and end time are set first, so they are on the context
     * whichever branch runs. A missing or non-ZdalDb context makes this a silent no-op, and
     * throwables are logged rather than rethrown.
     */
    public void requestProcessed(String resultCode) {
        AbstractLogContext ctx = AbstractLogContext.get();
        if (ctx != null && ctx instanceof ZdalDbLogContext) {
            final ZdalDbLogContext zdalDbLogContext = (ZdalDbLogContext) ctx;
            try {
                zdalDbLogContext.setTag("result.code", resultCode);
                zdalDbLogContext.setEndTime(System.currentTimeMillis());
                // needCommit receives the context with its end time already set, plus the
                // configuration key and the default of 3, and its answer alone picks the branch.
                // When it is true, the span goes through clientReceive; otherwise the span is
                // popped and the parent restored without any clientReceive call.
                if (TracerUtils.needCommit(ctx, TracerConfiguration.ZDAL_DB_DIGEST_THREDSOLD,
                    DEFAULT_ZDAL_DB_DIGEST_THRESHOLD)) {
                    super.clientReceive(resultCode);
                } else {
                    super.popCurrentSpanAndRestoreParentSpan();
                }
            } catch (Throwable throwable) {
                SelfLog.errorWithTraceId("db processed", throwable);
            }
        }
    }

    /**
     * 创建一个支持分叉 span 模型的日志上下文
     */
    public ZdalDbLogContext createChildLogContext(AbstractLogContext parentLogContext) {
        // Builds a context that shares the parent's span context object and operation name but
        // starts at the current time. A null parent throws NullPointerException here, and the
        // result is not pushed.
        SofaTracerSpan sofaTracerSpan = parentLogContext;
        // On duplicate keys, string tags overwrite number tags, which overwrite bool tags, because
        // of the putAll order.
        Map<String, Object> tags = new HashMap<String, Object>();
        tags.putAll(sofaTracerSpan.getTagsWithBool());
        tags.putAll(sofaTracerSpan.getTagsWithNumber());
        tags.putAll(sofaTracerSpan.getTagsWithStr());
        ZdalDbLogContext zdalDbLogContext = new ZdalDbLogContext(sofaTracerSpan.getSofaTracer(),
            System.currentTimeMillis(), sofaTracerSpan.getOperationName(),
            sofaTracerSpan.getSofaTracerSpanContext(), tags);
        zdalDbLogContext.setParentSofaTracerSpan(sofaTracerSpan);
        return zdalDbLogContext;
    }

    /**
     * Starts a span named zdaldefault on the inherited tracer and wraps it without pushing it onto
     * the trace context.
     */
    public ZdalDbLogContext getDefaultLogContext() {
        SofaTracerSpan span = (SofaTracerSpan) super.sofaTracer.buildSpan("zdaldefault").start();
        return new ZdalDbLogContext(span);
    }

    /**
     * Any non-Map argument yields null. Every Throwable, including IllegalArgumentException, goes
     * to the single catch, which logs it and returns null.
     */
    @Override
    protected ZdalDbLogContext setLogContext(Object ctxMap) {
        ZdalDbLogContext zdalDbLogContext = null;
        try {
            if (ctxMap instanceof Map) {
                zdalDbLogContext = super.setLogContextAndPush((Map<String, String>) ctxMap);
            }
            return zdalDbLogContext;
        } catch (Throwable t) {
            SelfLog.errorWithTraceId("setLogContext", t);
            return null;
        }
    }

    /**
     * 空实现
     */

    public void createZdalDbDigestAppender(){

    }
}
