/*
 * Tracks the log context of network calls on both the calling and the serving side, keeping it in
 * a per-thread slot as a chain where each child context points to its parent. On the calling side,
 * beforeInvoke pushes a child context (or a default one), startInvoke marks the start, and
 * finishInvoke records the result, commits the digest log and restores the parent. On the serving
 * side, startProcess creates or reuses the thread's context, and finishProcess commits it and
 * clears the slot. Committed contexts go to one shared async appender unless configuration
 * disables digest logs, which sampling overrides.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.PenAttrKeyEnum;
import com.alipay.common.tracer.SelfLog;
import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.appender.AsyncAppender;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

/**
 * 网络跟踪器基类，客户端和服务端代码复用。
 *
 *
 */
public abstract class NetworkTracer<T extends AbstractLogContext> extends Tracer {

    /**
     * Static, so every subclass tracer commits through this one appender, created with a capacity
     * argument of 1024.
     */
    protected static AsyncAppender asyncAppender = new AsyncAppender(
                                                                     1024);

    // logType in log file
    protected char                 invokeLogType;

    /**
     * Log type stamped by finishProcess, while finishInvoke stamps invokeLogType; disableDigestLog
     * uses the stamped type as its configuration key.
     */
    protected char                 processLogType;

    // 初始化异步appender
    static {
        // Started once when the class loads, before any tracer instance can commit a context.
        asyncAppender.start("NetworkAppender");
    }

    /**
     * 调用之前的跟踪动作
     *
     * @throws Throwable
     */
    protected T beforeInvoke() throws Throwable {
        try {
            AbstractLogContext ctx = AbstractLogContext.get();
            T childCtx;
            // With no context on the thread, this call starts a new chain from a default context
            // instead of deriving a child.
            if (null == ctx) {
                childCtx = getDefaultLogContext();
            } else {
                childCtx = createChildLogContext(ctx);
            }

            // The new context becomes current so that startInvoke and finishInvoke on the same
            // thread act on it.
            AbstractLogContext.set(childCtx);
            // Top-RPC contexts skip the per-call timing hooks, and startInvoke and finishInvoke
            // apply the same check.
            if (!childCtx.isTopRpc()) {
                childCtx.beforeInvoke();
            }
            return childCtx;
        } catch (Throwable e) {
            SelfLog.errorWithTraceId("Error", e);
            return null;
        }
    }

    /**
     * 开始调用的跟踪动作
     *
     * @throws Throwable
     */
    protected void startInvoke() throws Throwable {
        try {
            AbstractLogContext ctx = AbstractLogContext.get();

            // Without a prior beforeInvoke or startProcess on this thread, there is nothing to
            // mark.
            if (null == ctx) {
                return;
            }

            if (!ctx.isTopRpc()) {
                ctx.startInvoke();
            }
        } catch (Throwable e) {
            SelfLog.errorWithTraceId("Error", e);
        }
    }

    /**
     * 完成调用时的跟踪动作
     *
     * @param resultCode
     * @param statTracer
     * @param expectedType
     * @throws Throwable
     */
    protected void finishInvoke(String resultCode, StatTracer statTracer,
                                Class<? extends AbstractLogContext> expectedType) throws Throwable {
        AbstractLogContext ctx = AbstractLogContext.get();
        if (ctx != null) {
            if (!ctx.isTopRpc()) {
                ctx.finishInvoke(resultCode);
                ctx.setLogType(invokeLogType);
                commitLogContext(ctx);
            }
            // Stats are added even for top-RPC contexts, which skip the digest log, counting one
            // call with its elapsed time.
            if (statTracer != null) {
                statTracer.addStat(ctx.getStatKey(), 1L, ctx.getElapsedTime());
            }
            //only rpc invoke will reset RpcContext,aop just keep the RpcContext
            if (ctx.getClass().equals(expectedType)) {
                // reset Context in ThreadLocal to parentContext.
                AbstractLogContext.set(ctx.getParentLogContext());
            }
        }
    }

    /**
     * 开始处理调用的跟踪动作
     */
    protected T startProcess() throws Throwable {
        AbstractLogContext ctx = AbstractLogContext.get();
        if (null == ctx) {
            // first hop of RPC call
            ctx = getDefaultLogContext();
            // Stored so that finishProcess and any nested beforeInvoke on this thread find it as
            // the current context.
            AbstractLogContext.set(ctx);
        }
        ctx.startProcess();
        // The cast is unchecked, so a context already on the thread is assumed to be of this
        // tracer's type.
        return (T) ctx;
    }

    /**
     * 完成处理调用的跟踪动作
     *
     * @param resultCode
     * @param statTracer
     */
    protected void finishProcess(String resultCode, StatTracer statTracer) {
        try {
            AbstractLogContext ctx = AbstractLogContext.get();
            if (ctx != null) {
                ctx.setResultCode(resultCode);
                // Called before the commit so the logged context already carries the server-return
                // step.
                ctx.rpcServerReturn();
                ctx.setLogType(processLogType);
                commitLogContext(ctx);

                if (statTracer != null) {
                    statTracer.addStat(ctx.getStatKey(), 1L, ctx.getElapsedTime());
                }
            }
        } catch (Throwable re) {
            // only log tracer self exception, need not re-throw
            SelfLog.errorWithTraceId("finishProcess", re);
            //此处不需要再次抛出异常，避免与finally里的异常互相掩盖
            return;
        } finally {
            // clear rpc context
            clearRpcContext();
        }
    }

    /**
     * 清理线程数据
     */
    public void clearRpcContext() {
        // Drops the whole chain, parents included, unlike popLogContext, which steps back one
        // level.
        AbstractLogContext.set(null);
    }

    /**
     * 添加穿透数据（一般从服务端到调用端）
     */
    public boolean addPenetrateAttribute(PenAttrKeyEnum key, String value) {
        AbstractLogContext ctx = AbstractLogContext.get();
        if (null == ctx) {
            return false;
        }

        // check penetrate data length
        if (!TracerUtils.checkPenetrateAttributeLength(ctx, key, value)) {
            return false;
        }
        // Stored under the key's name, so getPenetrateAttribute reads it back for the same enum
        // key.
        ctx.addPenetrateAttribute(key.getName(), value);
        return true;
    }

    /**
     * 获取穿透数据（一般从服务端到调用端）
     */
    public String getPenetrateAttribute(PenAttrKeyEnum key) {
        AbstractLogContext ctx = AbstractLogContext.get();
        return null != ctx ? ctx.getPenetrateAttribute(key) : null;
    }

    /**
     * 获取RPC上下文
     */
    public T getLogContext() {
        return (T) AbstractLogContext.get();
    }

    /**
     * 获取当前RPC上下文
     */
    public Object currentRpcContext() {
        try {
            AbstractLogContext ctx = AbstractLogContext.get();
            if (null == ctx) {
                return null;
            } else {
                // Returns the map form of the tracer context; any error is logged and yields null.
                return ctx.getTracerContext().getContextAsMap();
            }
        } catch (Throwable re) {
            SelfLog.errorWithTraceId("currentRpcContext", re);
            return null;
        }
    }

    /**
     * 弹出当前RPC上下文，并将ThreadLocal重置为父上下文
     */
    public AbstractLogContext popLogContext() {
        // Unlike finishInvoke, this pops regardless of the context's class and returns the popped
        // context to the caller.
        AbstractLogContext ctx = AbstractLogContext.get();
        if (null == ctx) {
            return null;
        } else {
            // reset Context in ThreadLocal to parentContext.
            AbstractLogContext.set(ctx.getParentLogContext());
            return ctx;
        }
    }

    public abstract T createChildLogContext(AbstractLogContext parentLogContext);

    protected void setCommonAttrs(T childLogContext, AbstractLogContext parentLogContext) {
        //设置RpcContextID,包括PenetrateAttrs
        // id attrs
        childLogContext.setTraceId(parentLogContext.getTraceId());
        // The child shares the parent's trace id, and its rpc id comes from the parent, so the
        // parent decides how its child calls are numbered.
        childLogContext.setRpcId(parentLogContext.nextChildContextId());

        // penetrate attrs
        Map<String, String> penetrateData = parentLogContext.getPenetrateAttributes();
        // Null maps are skipped; otherwise each entry is added one by one to the child.
        if (penetrateData != null) {
            for (Map.Entry<String, String> entry : penetrateData.entrySet()) {
                childLogContext.addPenetrateAttribute(entry.getKey(), entry.getValue());
            }
        }
        // system attrs
        Map<String, String> syspenetrateData = parentLogContext.getPenetrateSystemAttr();
        if (syspenetrateData != null) {
            for (Map.Entry<String, String> entry : syspenetrateData.entrySet()) {
                childLogContext.addPenetrateSystemAttr(entry.getKey(), entry.getValue());
            }
        }
        // thread context(relation)
        childLogContext.setParentLogContext(parentLogContext.getThisAsParent());
    }

    /**
     * 获取默认日志上下文（首度RPC调用时）
     */
    protected abstract T getDefaultLogContext();

    /**
     * 设置日志上下文到ThreadLocal
     */
    protected abstract T setLogContext(final Object context);

    /**
     * RpcContext日志向异步appender提交
     */
    protected void commitLogContext(AbstractLogContext ctx) {
        // A context whose digest log is disabled is dropped here and never reaches the appender.
        if (!disableDigestLog(ctx)) {
            asyncAppender.append(ctx);
        }
    }

    /**
     * 可以通过配置关闭中间链路日志(使用客户端和服务端的信息能够构建一条完整的RPC链路信息)
     *
     * @param ctx
     * @return true 表示关闭摘要日志
     */
    protected boolean disableDigestLog(AbstractLogContext ctx) {

        //when sampling need record digest log,whether disableMiddleDigestLog
        if (TracerUtils.sampling()) {
            // A sampled request is always logged, overriding both the global switch and the
            // per-type settings below.
            return false;
        }

        // The global switch turns off digest logs for every log type at once.
        if (TracerConfiguration.isDisableMiddleDigestLog()) {
            return true;
        } else {
            Map<String, String> disableConfiguration = TracerConfiguration.getDisableDigestLogs();
            // The char type becomes a one-character key, for example 'x' gives "x", and only a
            // value equal to "true" ignoring case disables it; a missing key returns null, which
            // never equals "true", so logging stays on.
            String logType = "" + ctx.getLogType();
            return Boolean.TRUE.toString().equalsIgnoreCase(disableConfiguration.get(logType));
        }
    }
}
