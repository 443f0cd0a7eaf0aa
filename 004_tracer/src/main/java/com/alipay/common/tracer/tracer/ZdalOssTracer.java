/*
 * Records requests as client spans destined for the ZDAL_OSS digest log and stat log, extending
 * AbstractAlipayTracer. A request begins with requestReceive, which starts a span via clientSend,
 * wraps it in a ZdalOssLogContext and pushes that onto the SofaTraceContext. It ends with
 * requestProcessed, which finds the current context, records the result code and end time, and
 * then commits through clientReceive or merely pops the span. The base-class hooks receive one
 * shared digest log type, encoder and stat reporter for client and server, and setLogContext
 * restores a pushed context from a map.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.ZdalOssLogContext;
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
import com.alipay.common.tracer.middleware.zdaloss.digest.ZdalOssDigestSpanEncoder;
import com.alipay.common.tracer.middleware.zdaloss.stat.ZdalOssStatReporter;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.HashMap;
import java.util.Map;

public class ZdalOssTracer extends AbstractAlipayTracer<ZdalOssLogContext> {

    /**
     * Default threshold given to TracerUtils.needCommit alongside the ZDAL_OSS_DIGEST_THRESHOLD
     * key when a request finishes.
     */
    public static final int DEFAULT_ZDAL_OSS_DIGEST_THRESHOLD = 0;

    public ZdalOssTracer() {
        super(AlipayTracerConstants.ZDALOSS_TYPE);
    }

    /**
     * Client and server return the same digest enum and a new ZdalOssDigestSpanEncoder each, so
     * both sides are written identically.
     */
    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        return TracerLogEnum.ZDAL_OSS_DIGEST;
    }

    @Override
    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new ZdalOssDigestSpanEncoder();
    }


    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.ZDAL_OSS_DIGEST;
    }

    @Override
    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new ZdalOssDigestSpanEncoder();
    }


    @Override
    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        return generateZdalOssStatReporter();
    }


    @Override
    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        return generateZdalOssStatReporter();
    }

    /**
     * Not cached: the client and server hooks each get a fresh ZdalOssStatReporter. Its log name
     * is the ZDAL_OSS_STAT default, and the rolling policy and retention come from
     * SofaTracerConfiguration via that entry's rolling and log-name keys.
     */
    private ZdalOssStatReporter generateZdalOssStatReporter() {
        final TracerLogEnum zdalOssStat = TracerLogEnum.ZDAL_OSS_STAT;
        String statLog = zdalOssStat.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration.getRollingPolicy(zdalOssStat
                                                                                .getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(zdalOssStat
                                                                                      .getLogNameKey());

        return new ZdalOssStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }


    @Override
    protected ZdalOssLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                                      String operationName,
                                                      SofaTracerSpanContext sofaTracerSpanContext,
                                                      Map<String, ?> tags) {
        return new ZdalOssLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext,
                                     tags);
    }

    /**
     * 请求开始
     */
    public ZdalOssLogContext requestReceive() {
        try {
            // The span gets an empty operation name. Nothing checks for an existing
            // ZdalOssLogContext, so repeated calls stack spans, and each needs its own
            // requestProcessed to come off.
            SofaTracerSpan span = super.clientSend("");
            ZdalOssLogContext ctx = new ZdalOssLogContext(span);
            SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
            sofaTraceContext.push(ctx);
            return ctx;
        } catch (Throwable throwable) {
            // Any error here is logged with the trace id and turned into a null return.
            SelfLog.errorWithTraceId("oss request received", throwable);
            return null;
        }
    }

    /**
     * 请求结束
     */
    public void requestProcessed(String resultCode) {
        // Only acts when the current context is a ZdalOssLogContext, which normally means the one
        // pushed by requestReceive on this trace context.
        AbstractLogContext ctx = AbstractLogContext.get();
        if (ctx != null) {
            if (ctx instanceof ZdalOssLogContext) {
                ZdalOssLogContext zdalOssLogContext = (ZdalOssLogContext) ctx;
                try {
                    zdalOssLogContext.setTag("result.code", resultCode);
                    zdalOssLogContext.setEndTime(System.currentTimeMillis());
                    // The result tag and end time are already set, so both reach the reporter if
                    // needCommit returns true and clientReceive runs. Otherwise the span leaves
                    // the stack without clientReceive.
                    if (TracerUtils.needCommit(ctx,
                                               TracerConfiguration.ZDAL_OSS_DIGEST_THRESHOLD,
                                               DEFAULT_ZDAL_OSS_DIGEST_THRESHOLD)) {
                        // close current span for client
                        super.clientReceive(resultCode);
                    } else {
                        // pop span from current tracer
                        super.popCurrentSpanAndRestoreParentSpan();
                    }
                } catch (Throwable throwable) {
                    SelfLog.errorWithTraceId("oss processed", throwable);
                }
            } else {
                // In this branch and the null branch below, the current context is left as it is
                // and only an error line is written.
                SelfLog
                    .errorWithTraceId("oss processed failed the current logcontext is not ZdalOssLogContext");
            }
        } else {
            SelfLog.error("oss processed failed, the current logcontext is null");
        }
    }

    /**
     * 创建子 span 的 LogContext
     */
    public ZdalOssLogContext createChildLogContext(AbstractLogContext parentLogContext) {

        SofaTracerSpan sofaTracerSpan = parentLogContext;
        Map<String, Object> tags = new HashMap<String, Object>();
        // Merging bool, number, then string tags means a key repeated across maps keeps its string
        // value over a number or bool one.
        tags.putAll(sofaTracerSpan.getTagsWithBool());
        tags.putAll(sofaTracerSpan.getTagsWithNumber());
        tags.putAll(sofaTracerSpan.getTagsWithStr());
        // Only the start time is new; the parent's tracer, operation name and span context object
        // are reused, and the parent link is set right after.
        ZdalOssLogContext zdalOssLogContext = new ZdalOssLogContext(sofaTracerSpan.getSofaTracer(),
                                                                    System.currentTimeMillis(),
                                                                    sofaTracerSpan
                                                                        .getOperationName(),
                                                                    sofaTracerSpan
                                                                        .getSofaTracerSpanContext(),
                                                                    tags);
        zdalOssLogContext.setParentSofaTracerSpan(sofaTracerSpan);
        return zdalOssLogContext;
    }

    /**
     * 返回默认 LogContext
     * @return 返回默认 LogContext
     */
    public ZdalOssLogContext getDefaultLogContext() {
        // The zdalossdefault span is started on the base tracer and wrapped, but it is not pushed
        // and does not become current.
        SofaTracerSpan span = (SofaTracerSpan) super.sofaTracer.buildSpan("zdalossdefault").start();
        return new ZdalOssLogContext(span);
    }

    @Override
    protected ZdalOssLogContext setLogContext(Object ctxMap) {
        ZdalOssLogContext zdalOssLogContext = null;
        try {
            // A non-Map argument is rejected with null and no log entry.
            if (!(ctxMap instanceof Map)) {
                return zdalOssLogContext;
            }
            try {
                // An IllegalArgumentException from setLogContextAndPush is swallowed and returns
                // null without logging; the outer catch logs every other Throwable.
                zdalOssLogContext = super.setLogContextAndPush((Map<String, String>) ctxMap);
            } catch (IllegalArgumentException e) {
                return null;
            }
            return zdalOssLogContext;
        } catch (Throwable t) {
            SelfLog.errorWithTraceId("setLogContext", t);
            return null;
        }
    }


    public void createZdalOssDigestAppender() {
    }
}
