/*
 * Traces in-process rpc2jvm invocations. The client and server sides share one digest log, one
 * encoder type and one stat log. invokeStart opens a client span tagged with the local app,
 * service, method and remote app, then pushes its context. invokeReturn closes that span with the
 * code "success", but only when the current context is an Rpc2JvmLogContext; popRpc2JvmLogContext
 * makes the parent current again. createChildLogContext and getDefaultLogContext build contexts
 * without pushing them. setLogContext always throws, so this tracer cannot rebuild a context from
 * a received map.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.Rpc2JvmLogContext;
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
import com.alipay.common.tracer.middleware.rpc2jvm.digest.Rpc2JvmDigestSpanEncoder;
import com.alipay.common.tracer.middleware.rpc2jvm.stat.Rpc2JvmStatReporter;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracer for rpc2jvm invocations.
 *
 */
public class Rpc2JvmTracer extends AbstractAlipayTracer<Rpc2JvmLogContext> {

    public Rpc2JvmTracer() {
        super(AlipayTracerConstants.RPC2JVM_TYPE);
    }

    /**
     *  Pop out the top {@link Rpc2JvmLogContext} from current log context stack
     */
    public static void popRpc2JvmLogContext() {
        try {
            // The stack is changed only when the top context is an Rpc2JvmLogContext; a null or
            // foreign context leaves it untouched.
            AbstractLogContext current = AbstractLogContext.get();
            if (current == null) {
                return;
            }
            if (!(current instanceof Rpc2JvmLogContext)) {
                return;
            }

            // here we set the parent context as current one
            AbstractLogContext.set(current.getParentLogContext());
        } catch (Throwable e) {
            SelfLog.errorWithTraceId("Pop Rpc2JvmLogContext error", e);
        }
    }

    /**
     * 获取客户端摘要日志文件
     */
    @Override
    protected TracerLogEnum getClientDigestReporterEnum() {
        // The client and server digest hooks return the same log and encoder type, so both sides
        // of an invocation are written to the same digest file.
        return TracerLogEnum.RPC_2_JVM_DIGEST;
    }

    /**
     * 获取客户端摘要日志编码器
     */
    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new Rpc2JvmDigestSpanEncoder();
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum() {
        return TracerLogEnum.RPC_2_JVM_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new Rpc2JvmDigestSpanEncoder();
    }

    /**
     * 生成客户端的统计日志的reporter
     */
    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        // Both stat hooks go through the same builder, and each call creates a new reporter
        // instance.
        return generateRpc2JvmStatReporter();
    }

    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        return generateRpc2JvmStatReporter();
    }

    /**
     * 生成Rpc2Jvm的统计日志reporter
     * @return the rpc2jvm stat reporter
     */
    private Rpc2JvmStatReporter generateRpc2JvmStatReporter() {
        // The log name comes from the enum's default, and the rolling policy and reserve settings
        // are looked up by the enum's keys.
        TracerLogEnum tracerLogEnum = TracerLogEnum.RPC_2_JVM_STAT;
        String statLog = tracerLogEnum.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration
            .getRollingPolicy(tracerLogEnum.getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration.getLogReserveConfig(tracerLogEnum
            .getLogNameKey());

        return new Rpc2JvmStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    /**
     * create log context instance
     */
    @Override
    protected Rpc2JvmLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                                      String operationName,
                                                      SofaTracerSpanContext sofaTracerSpanContext,
                                                      Map<String, ?> tags) {
        // Override that builds this tracer's spans as Rpc2JvmLogContext instances.
        return new Rpc2JvmLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext,
            tags);
    }

    /**
     * start the rpc2jvm span
     * @param currentApp current application name
     * @param serviceName service name
     * @param methodName method name
     * @param targetApp target application
     */
    public void invokeStart(String currentApp, String serviceName, String methodName,
                            String targetApp) {
        try {
            // Read before the new context is created and pushed, so it still refers to the
            // caller's context.
            AbstractLogContext currentLogContext = AbstractLogContext.get();

            SofaTracerSpan span = super.clientSend("");
            span.setTag("local.app", currentApp);
            span.setTag("service", serviceName);
            span.setTag("method", methodName);
            span.setTag("remote.app", targetApp);

            // Wraps the tagged span as the log context that is pushed below.
            Rpc2JvmLogContext ctx = new Rpc2JvmLogContext(span);

            //copy the rpcid if the rpc2jvm digest switcher is off
            if (!TracerConfiguration.isEnableRpc2JvmDigestLog() && currentLogContext != null) {
                ctx.setRpcId(currentLogContext.getRpcId());
            }

            // push log context into stack
            SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
            sofaTraceContext.push(ctx);
        } catch (Throwable throwable) {
            // Errors are swallowed. If the failure happens before the push, a later invokeReturn
            // sees some other context and only logs an error.
            SelfLog.errorWithTraceId("Create rpc2jvm context failed. ", throwable);
        }
    }

    /**
     * finish the current rpc2jvm span
     */
    public void invokeReturn() {
        AbstractLogContext ctx = AbstractLogContext.get();
        if (ctx != null) {
            if (ctx instanceof Rpc2JvmLogContext) {
                try {
                    // The result code is always "success"; this method has no path that reports a
                    // failed result.
                    super.clientReceive("success");
                } catch (Throwable throwable) {
                    SelfLog.errorWithTraceId("Finish invoke rpc2jvm  failed.", throwable);
                }
            } else {
                // A current context of another type is only logged and nothing is closed, so a
                // mismatched start/return pair leaves that context in place.
                SelfLog.errorWithTraceId("Finish invoke rpc2jvm  failed. the currentlogcontext is not rpc2jvmlogcontext");
            }
        } else {
            SelfLog.warn("finish invoke rpc2jvm failed, the current logcontext is null");
        }
    }

    /**
     * Whether the digest log is disabled for the given log context
     */
    protected boolean disableDigestLog(AbstractLogContext ctx) {
        // A sampled trace always keeps its digest log, whatever the disable switches say.
        if (TracerUtils.sampling()) {
            return false;
        }
        // The global middleware switch disables digests only for the text "true", in any letter
        // case; any other value, including none, falls through to the per-type map.
        boolean allDisabled = Boolean.TRUE.toString().equalsIgnoreCase(
            TracerConfiguration.getProperty(TracerConfiguration.DISABLE_MIDDLEWARE_DIGEST_LOG_KEY));
        if (allDisabled) {
            return true;
        }
        Map<String, String> disableConfiguration = TracerConfiguration
            .getMapEmptyIfNull(TracerConfiguration.DISABLE_DIGEST_LOG_KEY);
        // The log type is turned into a String to serve as the key into the per-type map.
        // Concatenation also turns a null type into the text "null" rather than throwing.
        String logType = "" + ctx.getLogType();
        return Boolean.TRUE.toString().equalsIgnoreCase(disableConfiguration.get(logType));
    }

    /**
     *  Create a child Rpc2JvmLogContext that copies the parent's tags and span context
     */
    public Rpc2JvmLogContext createChildLogContext(AbstractLogContext parentLogContext) {
        // The assignment compiles because an AbstractLogContext is itself a SofaTracerSpan.
        SofaTracerSpan sofaTracerSpan = parentLogContext;
        // 构造一段tag键值对数据
        Map<String, Object> tags = new HashMap<String, Object>();
        // Bool, number and string tags are merged into one map in that order, so if a key appears
        // in more than one, the string value overwrites the earlier ones.
        tags.putAll(sofaTracerSpan.getTagsWithBool());
        tags.putAll(sofaTracerSpan.getTagsWithNumber());
        tags.putAll(sofaTracerSpan.getTagsWithStr());
        // The child gets the current time as its start time but the parent's tracer, operation
        // name and span context object; it is not pushed onto any stack.
        Rpc2JvmLogContext rpc2JvmLogContext = new Rpc2JvmLogContext(
            sofaTracerSpan.getSofaTracer(), System.currentTimeMillis(),
            sofaTracerSpan.getOperationName(), sofaTracerSpan.getSofaTracerSpanContext(), tags);

        // 设置 parent span关联关系
        rpc2JvmLogContext.setParentSofaTracerSpan(sofaTracerSpan);
        return rpc2JvmLogContext;
    }

    /**
     * get the default rpc2jvm log context
     */
    public Rpc2JvmLogContext getDefaultLogContext() {
        // The span is built and started through the tracer under the fixed name "rpc2jvmdefault",
        // and the returned context is not pushed.
        SofaTracerSpan span = (SofaTracerSpan) super.sofaTracer.buildSpan("rpc2jvmdefault").start();
        return new Rpc2JvmLogContext(span);
    }

    @Override
    protected Rpc2JvmLogContext setLogContext(Object ctxMap) {
        // Always throws, so the server-side path that rebuilds a context from a map is unavailable
        // for this tracer.
        throw new UnsupportedOperationException();
    }
}
