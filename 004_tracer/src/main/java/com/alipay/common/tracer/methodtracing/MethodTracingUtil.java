/*
 * Decides when to switch on per-thread method tracing through ThreadTracer for a log context, and
 * when to switch it off. Support is fixed once, when the class loads: the ThreadTracer class must
 * load and the ztrace.log.dir system property must be set. A context can start tracing only once.
 * Tracing is forced when the context already carries the method-tracing mark; otherwise the RPC,
 * MVC or message filter chain from TracerConfiguration that matches the context's exact class
 * decides. Both public entry points catch every Throwable and only log it, so tracing errors never
 * reach the caller.
 */
package com.alipay.common.tracer.methodtracing;

import com.alipay.common.tracer.PenAttrKeyEnum;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.MsgLogContext;
import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.context.SofaMvcLogContext;
import com.alipay.common.tracer.util.TracerUtils;
import com.alipay.tracing.ThreadTracer;


public class MethodTracingUtil {
    private static boolean supportMethodTracing;

    static {
        supportMethodTracing = false;
        try {
            // Loading the class only checks that it is present. A ClassNotFoundException or any
            // linkage error lands in the catch below and leaves support off.
            Class.forName("com.alipay.tracing.ThreadTracer");
            String ztraceLogDir = System.getProperty("ztrace.log.dir");
            if (ztraceLogDir != null) {
                supportMethodTracing = true;
                SelfLog.info("current jdk support method tracing.");
            } else {
                supportMethodTracing = false;
                SelfLog.info("current jdk do not support method tracing.");
            }
        } catch (Throwable t) {
            supportMethodTracing = false;
            SelfLog.info("current jdk do not support method tracing.");
        }
    }

    public static void startMethodTracingIfNecessary(AbstractLogContext ctx) {
        try {
            if (needStartMethodTracing(ctx)) {
                ThreadTracer.startMethodTracing();
                // The flag is set only after the start call returns. needStartMethodTracing then
                // refuses a second start for this context, and needStopMethodTracing knows a stop
                // is due; if starting throws, the flag stays false.
                ctx.setMethodTracingStart(true);
                if (!TracerUtils.isMethodTracing(ctx)) {
                    ctx.addPenetrateAttribute(PenAttrKeyEnum.METHOD_TRACING_ID.getName(), "T");
                }
            }
        } catch (Throwable t) {
            SelfLog.error("startMethodTracing error, ", t);
        }
    }

    public static void stopMethodTracingIfNecessary(AbstractLogContext ctx) {
        try {
            if (needStopMethodTracing(ctx)) {
                ThreadTracer.stopMethodTracing();
            }
        } catch (Throwable t) {
            SelfLog.error("stopMethodTracing error, ", t);
        }
    }

    private static boolean needStartMethodTracing(AbstractLogContext ctx) throws Exception {
        if (!supportMethodTracing || ctx.isMethodTracingStart()) {
            return false;
        }
        if (TracerConfiguration.isDisableMethodTracing()) {
            return false;
        }
        // A context already marked for method tracing starts tracing without consulting any filter
        // chain.
        if (TracerUtils.isMethodTracing(ctx)) {
            return true;
        }
        // The comparison uses the exact class, so a subclass of these three contexts matches no
        // branch and gets false. A branch whose chain is not configured also falls through to
        // false.
        if (RpcLogContext.class == ctx.getClass()) {
            if (TracerConfiguration.getRpcMethodTracingFilterChain() != null) {
                return TracerConfiguration.getRpcMethodTracingFilterChain().doFilter(ctx);
            }
        } else if (SofaMvcLogContext.class == ctx.getClass()) {
            if (TracerConfiguration.getMvcMethodTracingFilterChain() != null) {
                return TracerConfiguration.getMvcMethodTracingFilterChain().doFilter(ctx);
            }
        } else if (MsgLogContext.class == ctx.getClass()) {
            if (TracerConfiguration.getMsgMethodTracingFilterChain() != null) {
                return TracerConfiguration.getMsgMethodTracingFilterChain().doFilter(ctx);
            }
        }
        return false;
    }

    private static boolean needStopMethodTracing(AbstractLogContext ctx) {
        // Stopping depends only on the context's start flag, so a context that never started
        // tracing never calls stopMethodTracing.
        if (!supportMethodTracing || !ctx.isMethodTracingStart()) {
            return false;
        }
        return true;
    }

    public static boolean isSupportMethodTracing() {
        return supportMethodTracing;
    }
}
