/*
 * Holds the trace state of one MVC request as tags on a span. Setters write string or number tags,
 * and getters read them back; the number getters fall back to 0. A context can start fresh from
 * the MVC tracer, take new trace and rpc ids, load a context map, or wrap an existing span.
 * Setting the url or the method also starts a method-tracing check. getStatKey groups records by
 * current app, url and method, with a Y or N result taken from isSuccess.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.methodtracing.MethodTracingUtil;
import com.alipay.common.tracer.util.TracerStringUtils;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

public class SofaMvcLogContext extends AbstractLogContext {

    /**
     * for start
     */
    public SofaMvcLogContext() {
        // Starts a context on the MVC tracer with the current time, an empty operation name, a new
        // span context and no tags; the id and map constructors build on this and then overwrite
        // fields.
        this(TracerFactory.getSofaMvcTracer().getSofaTracer(), System.currentTimeMillis(),
            "", new SofaTracerSpanContext(), null);
    }

    public SofaMvcLogContext(String traceId, String rpcId) {
        this();
        setTraceId(traceId);
        setRpcId(rpcId);
    }

    /**
     * for join
     *
     * @param ctxMap previous context map
     */
    public SofaMvcLogContext(Map<String, String> ctxMap) {
        this();
        // Map values are applied after the defaults, so any id or tag in the map replaces what the
        // fresh context set.
        parseMap(ctxMap);
    }

    /**
     * for extract
     *
     * @param sofaTracerSpan span
     */
    public SofaMvcLogContext(SofaTracerSpan sofaTracerSpan) {
        super(sofaTracerSpan);
    }

    public SofaMvcLogContext(SofaTracer sofaTracer, long startTimestamp, String operationName,
                             SofaTracerSpanContext spanContext,
                             Map<String, ?> tags) {
        super(sofaTracer, startTimestamp, null, operationName, spanContext, tags);
    }

    @Override
    public AbstractLogContext cloneInstance() {
        return new SofaMvcLogContext(this);
    }

    /**
     * Builds the stat key from this context's tags
     * @return stat key
     */
    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        // For app "a", url "/x" and method "GET", those three values form the key in that order; a
        // tag that was never set is passed in as null.
        statKey.setKey(buildString(new String[] { getCurrentApp(), getUrl(), getMethod() }));
        statKey.setResult(isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[] { getLoadTestMark() }));
        statKey.setLoadTest(com.alipay.common.tracer.util.TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        String resultCode = getTagsWithStr().get("result.code");
        // Counts codes starting with 1 or 2, and 302, as success: "200" passes, and " 302" passes
        // because its trimmed form is compared; "404", an empty string and a missing tag fail.
        return (resultCode != null) && resultCode.length() > 0
               && (resultCode.charAt(0) == '1' || resultCode.charAt(0) == '2' || resultCode.trim().equals("302"));
    }

    /**
     * get url
     * @return request url
     */
    public String getUrl() {
        return getTagsWithStr().get("request.url");
    }

    /**
     * 设置请求连接
     * @param requestUrl request url
     */
    public void setUrl(String requestUrl) {
        // The url goes through removeJSessionIdFromUrl and escapeComma before it is stored, so the
        // tag holds the processed value, not the raw one.
        requestUrl = TracerUtils.removeJSessionIdFromUrl(requestUrl);
        setTag("request.url", TracerStringUtils.escapeComma(requestUrl));
        // Runs after the tag is stored, so the method-tracing check is handed a context that
        // already carries the new url.
        MethodTracingUtil.startMethodTracingIfNecessary(this);
    }
    /**
     * 获取方法
     * @return method
     */
    public String getMethod() {
        return getTagsWithStr().get("method");
    }

    /**
     * 设置方法
     * @param method method
     */
    public void setMethod(String method) {
        setTag("method", method);
        // Runs after the method tag is stored, as in setUrl.
        MethodTracingUtil.startMethodTracingIfNecessary(this);
    }

    /**
     * 获取请求尺寸
     * @return request size, 0 if not set
     */
    public long getRequestSize(){
        Number num = getTagsWithNumber().get("req.size");
        // Read from the number tags; returns 0 when the request size was never set.
        return num != null ? num.longValue() : 0;
    }

    /**
     * 设置请求尺寸
     * @param requestSize request size
     */
    @Override
    public void setRequestSize(long requestSize) {
        setTag("req.size", requestSize);
    }

    /**
     * 获取响应尺寸
     * @return response size, 0 if not set
     */
    public long getResponseSize(){
        Number num = getTagsWithNumber().get("resp.size");
        return num != null ? num.longValue() : 0;
    }

    /**
     * 设置响应尺寸
     * @param responseSize response size
     */
    @Override
    public void setResponseSize(long responseSize) {
        setTag("resp.size", responseSize);
    }
}
