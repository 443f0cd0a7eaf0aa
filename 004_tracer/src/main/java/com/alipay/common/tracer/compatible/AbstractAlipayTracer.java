/*
 * Adapts an older tracer's logging calls to SofaTracer spans kept on the current thread's
 * SofaTraceContext stack. Subclasses supply the log-context type T, a factory for it, and the
 * client and server digest log enums, and the getters here read log names and rolling keys from
 * those enums. Server entry reuses a span pushed earlier, for example by setLogContextAndPush from
 * an incoming context map, or starts a new root. Client and server exit set each span's sampled
 * flag through compatibleSampled. Every method reads or changes the same per-thread stack, so
 * pushes and pops must stay balanced across a call.
 */
package com.alipay.common.tracer.compatible;

import com.alipay.common.tracer.PenAttrKeyEnum;
import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerException;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.MiddlewareLogContext;
import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.context.trace.SofaTraceContext;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.core.samplers.SamplingStatus;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.tracer.AbstractTracer;
import com.alipay.common.tracer.core.utils.StringUtils;
import com.alipay.common.tracer.core.utils.TracerUtils;
import com.alipay.common.tracer.util.TracerContextUtil;

import io.opentracing.tag.Tags;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 兼容原有 tracer 的日志调用接口
 */
public abstract class AbstractAlipayTracer<T extends AbstractLogContext> extends AbstractTracer {

    /**
     * 构造函数
     *
     * @param tracerType tracer 类型
     */
    public AbstractAlipayTracer(String tracerType) {
        super(tracerType);
    }

    /**
     * 构造函数
     *
     * @param tracerType          tracer 类型
     * @param isClientTracer      是否为 client tracer
     * @param isServerSideTracer  是否为 server tracer
     */
    public AbstractAlipayTracer(String tracerType, boolean isClientTracer, boolean isServerSideTracer) {
        super(tracerType, isClientTracer, isServerSideTracer);
    }

    /**
     * 获取日志枚举定义
     *
     * @return 获取日志类型枚举实例
     */
    protected abstract TracerLogEnum getClientDigestReporterEnum();

    /**
     * Server-side counterpart of the client enum; the three server getters below call it every
     * time, so it must return a non-null enum.
     */
    protected abstract TracerLogEnum getServerDigestReporterEnum();

    /**
     * 获取日志对应的 logName
     *
     * @return 返回 logName
     */
    protected String getClientDigestReporterLogName() {
        // Each client getter calls getClientDigestReporterEnum afresh, so a subclass may compute
        // the enum lazily but must not return null.
        return getClientDigestReporterEnum().getDefaultLogName();
    }

    /**
     * 获取日志对应的滚动键值
     *
     * @return 返回滚动键值
     */
    protected String getClientDigestReporterRollingKey() {
        return getClientDigestReporterEnum().getRollingKey();
    }

    /**
     * 获取构建 logName 的配置
     *
     * @return 返回 logNameKey 枚举
     */
    protected String getClientDigestReporterLogNameKey() {
        return getClientDigestReporterEnum().getLogNameKey();
    }

    /**
     * server tracer 日志打印 logName
     *
     * @return 返回 logName
     */
    protected String getServerDigestReporterLogName() {
        return getServerDigestReporterEnum().getDefaultLogName();
    }

    /**
     * 获取默认文件滚动键值
     *
     * @return 滚动键值
     */
    protected String getServerDigestReporterRollingKey() {
        return getServerDigestReporterEnum().getRollingKey();
    }

    /**
     * 获取构建 logName 的配置
     *
     * @return 返回 logNameKey 枚举
     */
    protected String getServerDigestReporterLogNameKey() {
        return getServerDigestReporterEnum().getLogNameKey();
    }

    /**
     * 客户端收到响应
     *
     * @param resultCode 调用结果码
     */
    public void clientReceive(String resultCode) {
        SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
        SofaTracerSpan clientSpan = sofaTraceContext.getCurrentSpan();
        // With no current span, no client call is open on this thread, so there is nothing to
        // finish and the stack is left untouched.
        if (clientSpan == null) {
            return;
        }

        // Sampling is decided while the span is still current. The cast assumes every span on this
        // stack is an AbstractLogContext; any other span type fails here with ClassCastException.
        boolean isSampled = compatibleSampled((AbstractLogContext) clientSpan);
        clientSpan = sofaTraceContext.pop();
        clientSpan.getSofaTracerSpanContext().setSampled(isSampled);
        // The sampled flag is already set on the popped span, so the inherited tag-and-finish step
        // sees the compatible decision.
        clientReceiveTagFinish(clientSpan, resultCode);
        // Pushing the parent back makes the enclosing span current again for later calls on this
        // thread; a root client span leaves the stack one shorter.
        if (clientSpan.getParentSofaTracerSpan() != null) {
            sofaTraceContext.push(clientSpan.getParentSofaTracerSpan());
        }
    }

    /**
     * 服务端发送响应
     *
     * @param resultCode 调用结果码
     */
    @Override
    public void serverSend(String resultCode) {
        SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
        SofaTracerSpan serverSpan = sofaTraceContext.getCurrentSpan();
        if (serverSpan == null) {
            return;
        }
        // The flag is overwritten before delegating so that the inherited server send logic works
        // with the compatible sampling decision rather than the sampler's.
        serverSpan.getSofaTracerSpanContext().setSampled(compatibleSampled((AbstractLogContext) serverSpan));
        super.serverSend(resultCode);
    }

    /**
     * 获取 LogContext 实例
     *
     * @param sofaTracer         当前 sofa tracer 实例
     * @param startTime          打点开始时间
     * @param operationName      操作名
     * @param sofaTracerSpanContext  SofaTracer 上下文
     * @param tags               标签
     * @return 返回 Log Context
     */
    protected abstract T getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                               String operationName,
                                               SofaTracerSpanContext sofaTracerSpanContext,
                                               Map<String, ?> tags);

    /**
     * 用于将接口得到的 logContext 放入 AbstractLogContext 对应的 ThreadLocal 中
     *
     * @param logContext 待设置的 logContext
     * @return 设置成功的 logContext
     */
    protected abstract T setLogContext(Object logContext);

    /**
     * 获取 LogContext
     * 如果当前是 MiddlewareLogContext，则使用当前内容构建新的实例。
     *
     * @return 返回 Log Context
     */
    public T getLogContext() {
        AbstractLogContext abstracSpan = AbstractLogContext.get();

        if (abstracSpan != null) {
            // A middleware context is not handed out directly; a new T is built from its tracer,
            // start time, operation name, span context and tags, so callers always get the
            // subclass type.
            if (abstracSpan instanceof MiddlewareLogContext) {
                T spanContext = getLogContextInstance(abstracSpan.getSofaTracer(),
                        abstracSpan.getStartTime(),
                        abstracSpan.getOperationName(),
                        abstracSpan.getSofaTracerSpanContext(),
                        AbstractLogContext.getTags(abstracSpan));

                return spanContext;
            } else {
                // Unchecked cast: if the thread-local holds another non-middleware subclass, the
                // ClassCastException surfaces where the caller uses the result.
                return (T) AbstractLogContext.get();
            }
        }
        // Null when the thread has no log context at all.
        return null;
    }

    /**
     * 设置并且存放 LogContext
     *
     * @param ctxMap 传入的上下文信息
     * @return 返回被设置的 Log Context
     */
    protected T setLogContextAndPush(Map<String, String> ctxMap) {
        T spanContext = null;
        try {
            // Rebuilds the span context from the string map carried by the incoming request.
            SofaTracerSpanContext sofaTracerSpanContext = AbstractLogContext.generateSpanContext(ctxMap);
            // The operation name is empty and the start time is now; tags are added right after.
            spanContext = getLogContextInstance(sofaTracer, System.currentTimeMillis(), "", sofaTracerSpanContext, null);
            spanContext.setTag(Tags.SPAN_KIND.getKey(), "server");
            spanContext.setTag("current.thread.name", Thread.currentThread().getName());
            SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
            // The span is pushed before sampling is resolved, and serverReceive later pops it and
            // pushes it back as the server span.
            sofaTraceContext.push(spanContext);
            parseSampled(sofaTracerSpanContext, spanContext);
            return spanContext;
        } catch (Throwable t) {
            // Any failure, including one from the subclass factory, is logged and turned into a
            // null result. A failure after the push leaves the span on the stack.
            SelfLog.errorWithTraceId("setLogContext", t);
        }
        return null;
    }

    /**
     * Copies the compatibleSampled result for the log context onto the given span context.
     */
    protected static void parseSampled(SofaTracerSpanContext sofaTracerSpanContext, AbstractLogContext abstractLogContext) throws TracerException {
        sofaTracerSpanContext.setSampled(compatibleSampled(abstractLogContext));
    }

    /**
     * Tracer 实现具体 server 获取参数的部分
     *
     * @return server span
     */
    @Override
    public T serverReceive() {
        SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
        // Pops whatever setLogContextAndPush (or another caller) left on top and then pushes
        // either that span or a new root back, so the stack depth is the same as before when a
        // span existed.
        SofaTracerSpan serverSpan = sofaTraceContext.pop();
        T spanContext = null;
        boolean isCalculateSampler = false;
        try {
            if (serverSpan == null) {
                // No incoming span: a new root trace is started, and its sampling is decided by
                // the configured sampler in the finally block.
                spanContext = getLogContextInstance(sofaTracer, System.currentTimeMillis(), "",SofaTracerSpanContext.rootStart(), null);
                // Set only after the root was built, so if construction throws, the recovered span
                // skips the sampler.
                isCalculateSampler = true;
            } else {
                // Unchecked cast; the popped span is assumed to be of the subclass type T.
                spanContext = (T) serverSpan;
            }
            sofaTraceContext.push(spanContext);
        } catch (Throwable throwable) {
            // On failure the self log is flushed at once and a fresh root is built by
            // errorRecover, keeping the biz and sys baggage of the popped span when there was one.
            SelfLog.errorWithTraceId("Middleware server received and restart root span", throwable);
            SelfLog.flush();
            Map<String, String> bizBaggage = null;
            Map<String, String> sysBaggage = null;
            if (serverSpan != null) {
                bizBaggage = serverSpan.getSofaTracerSpanContext().getBizBaggage();
                sysBaggage = serverSpan.getSofaTracerSpanContext().getSysBaggage();
            }
            spanContext = errorRecover(bizBaggage, sysBaggage);
            sofaTraceContext.push(spanContext);
        } finally {
            if (spanContext != null) {
                // Runs for both the normal and the recovered span, so whatever is returned is
                // tagged as server kind with the handling thread's name.
                spanContext.setTag(Tags.SPAN_KIND.getKey(), "server");
                spanContext.setTag("current.thread.name", Thread.currentThread().getName());
                if (isCalculateSampler) {
                    SamplingStatus samplingStatus = sofaTracer.getSampler().sample(spanContext);
                    spanContext.getSofaTracerSpanContext().setSampled(samplingStatus.isSampled());
                }
            }
        }
        return spanContext;
    }

    /**
     * 异常恢复策略
     * @param bizBaggage 业务透传参数
     * @param sysBaggage 系统透传参数
     * @return 恢复后新建的 span
     */
    @Override
    protected T errorRecover(Map<String, String> bizBaggage, Map<String, String> sysBaggage) {
        // Recovery always starts a new trace; only the baggage survives, and the maps are null
        // when no span was popped.
        SofaTracerSpanContext sofaTracerSpanContext = SofaTracerSpanContext.rootStart();
        sofaTracerSpanContext.addBizBaggage(bizBaggage);
        sofaTracerSpanContext.addSysBaggage(sysBaggage);
        T span = getLogContextInstance(sofaTracer, System.currentTimeMillis(), "",
            sofaTracerSpanContext, null);
        return span;
    }

    /**
     * 增加透传属性
     *
     * @param keyEnum 透传属性名
     * @param value   透传属性值
     * @return 是否保存成功
     */
    public boolean addPenetrateAttribute(PenAttrKeyEnum keyEnum, String value) {

        AbstractLogContext ctx = AbstractLogContext.get();
        // Returns false without a thread-local log context, so nothing is stored.
        if(null == ctx){
            return false;
        }

        // The value is added only after the baggage length check passes; an oversized value is
        // dropped and reported as false.
        if(!TracerUtils.checkBaggageLength(ctx, keyEnum.getName(), value)){
            return false;
        }


        ctx.addPenetrateAttribute(keyEnum.getName(), value);
        return true;
    }

    /**
     * 兼容原有的判断是否需要输出公共日志的逻辑
     *
     * @param ctx 当前上下文
     * @return 是否输出公共日志
     */
    public static boolean compatibleSampled(AbstractLogContext ctx){
        // A span counts as sampled if the global tracer sampling says so, if its span context is
        // already marked sampled, or if TracerContextUtil marks it sampled.
        boolean sampled = com.alipay.common.tracer.util.TracerUtils.sampling()
                || ctx.getSofaTracerSpanContext().isSampled()
                || TracerContextUtil.isSampled(ctx.getSofaTracerSpanContext());

        // Unsampled spans still return true unless digest logging is disabled. For example, with
        // the global middle-digest switch off, a map of {"2":"TRUE"} and log type 2, the result is
        // false; with log type 3, it is true.
        if(!sampled) {
            if (TracerConfiguration.isDisableMiddleDigestLog()) {
                return false;
            } else {
                Map<String, String> disableConfiguration = SofaTracerConfiguration
                        .getMapEmptyIfNull(TracerConfiguration.DISABLE_DIGEST_LOG_KEY);
                // Concatenating with an empty string turns whatever getLogType returns into its
                // string form, to match the keys of the disable map.
                String logType = ""+ctx.getLogType();
                if(Boolean.TRUE.toString().equalsIgnoreCase(disableConfiguration.get(logType))){
                    return false;
                }
                return true;
            }
        }

        return sampled;
    }

    /**
     * 移除当前的 span 并恢复上一个 span（如果存在）
     */
    public void popCurrentSpanAndRestoreParentSpan() {
        SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
        // If the popped span has no parent, or the stack was empty, nothing is pushed and the
        // stack stays one shorter.
        SofaTracerSpan sofaTracerSpan = sofaTraceContext.pop();
        if (sofaTracerSpan != null && sofaTracerSpan.getParentSofaTracerSpan() != null) {
            SofaTracerSpan parentSpan = sofaTracerSpan.getParentSofaTracerSpan();
            sofaTraceContext.push(parentSpan);
        }
    }


    /**
     * 获取当前线程的 RPC 上下文
     *
     * @return RPC 上下文
     * @deprecated 仅为了兼容原有内部其他组件的方法，不要使用此方法
     */
    @Deprecated
    public Object currentRpcContext() {
        try {
            AbstractLogContext ctx = AbstractLogContext.get();
            // Only RPC log contexts are exported; any other context type, or none, yields null.
            if(null == ctx || !(ctx instanceof RpcLogContext)){
                return null;
            }

            RpcLogContext rpcLogContext = (RpcLogContext) ctx;

            // Builds a flat map with trace id and rpc id always present; the other keys appear
            // only when their values exist.
            Map<String, String> map = new HashMap<String, String>();
            map.put(AbstractLogContext.TRACE_ID_KEY, rpcLogContext.getTraceId());
            map.put(AbstractLogContext.RPC_ID_KEY, rpcLogContext.getRpcId());

            Map<String, String> penerateSystemAttr = rpcLogContext.getPenetrateSystemAttr();
            // Empty attribute maps are skipped so the key is absent instead of holding an empty
            // serialized string.
            if (penerateSystemAttr != null && penerateSystemAttr.size() > 0) {
                map.put(AbstractLogContext.PEN_SYS_ATTRS_KEY, StringUtils.mapToString(penerateSystemAttr));
            }

            Map<String, String> penerateAttr = rpcLogContext.getPenetrateAttributes();
            if (penerateAttr != null && penerateAttr.size() > 0) {
                map.put(AbstractLogContext.PEN_ATTRS_KEY, StringUtils.mapToString(penerateAttr));
            }

            if(rpcLogContext.getCallerApp() != null){
                map.put(RpcLogContext.CALLER_APP_KEY, rpcLogContext.getCallerApp());
            }

            if(rpcLogContext.getCallerZone() != null){
                map.put(RpcLogContext.CALLER_ZONE_KEY, rpcLogContext.getCallerZone());
            }

            if(rpcLogContext.getCallerIdc() != null){
                map.put(RpcLogContext.CALLER_IDC_KEY, rpcLogContext.getCallerIdc());
            }

            if(rpcLogContext.getCallerIp() != null){
                map.put(RpcLogContext.CALLER_IP_KEY, rpcLogContext.getCallerIp());
            }

            if(rpcLogContext.getZproxyUid() != null){
                map.put(RpcLogContext.ZPROXY_UID_KEY, rpcLogContext.getZproxyUid());
            }

            if(rpcLogContext.getZproxyTargetZone() != null){
                map.put(RpcLogContext.ZPROXY_TARGET_ZONE_KEY, rpcLogContext.getZproxyTargetZone());
            }

            if(rpcLogContext.getZproxyTimeout()  != null){
                map.put(RpcLogContext.ZPROXY_TIMEOUT_KEY, rpcLogContext.getZproxyTimeout());
            }

            if(rpcLogContext.getZproxyVip() != null){
                map.put(RpcLogContext.ZPROXY_VIP, rpcLogContext.getZproxyVip());
            }

            if(rpcLogContext.getZproxyRpcTimeDelay() != null){
                map.put(RpcLogContext.ZPROXY_RPC_TIME_DELAY, rpcLogContext.getZproxyRpcTimeDelay());
            }

            if(rpcLogContext.getZproxyEid() != null){
                map.put(RpcLogContext.ZPROXY_EID_KEY, rpcLogContext.getZproxyEid());
            }

            if(rpcLogContext.getElastic() != null){
                map.put(RpcLogContext.ELASTIC_KEY, rpcLogContext.getElastic());
            }

            return map;
        } catch (Throwable re) {
            SelfLog.errorWithTraceId("currentRpcContext", re);
            return null;
        }
    }
}
