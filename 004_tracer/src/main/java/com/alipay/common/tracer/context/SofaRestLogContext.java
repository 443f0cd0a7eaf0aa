/*
 * Holds the trace state of one REST call as span tags, read back through getTagsWithStr and
 * getTagsWithNumber. A context can start from the REST tracer, take new ids, load a context map,
 * or wrap a span. getStatKey chooses the caller and callee apps by log type, so the same url is
 * grouped by direction. isSuccess treats result codes starting with 1 or 2, and 302, as success.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.utils.StringUtils;
import com.alipay.common.tracer.core.utils.TracerUtils;

import java.util.Map;

public class SofaRestLogContext extends AbstractLogContext {

    /**
     * for start
     */
    public SofaRestLogContext() {
        // Starts on the REST tracer with the current time, an empty operation name, a fresh span
        // context and no tags.
        this(TracerFactory.getSofaRestTracer().getSofaTracer(), System.currentTimeMillis(),
            "", new SofaTracerSpanContext(), null);
    }

    public SofaRestLogContext(String traceId, String rpcId) {
        this();
        setTraceId(traceId);
        setRpcId(rpcId);
    }

    /**
     * for join
     *
     * @param ctxMap previous context map
     */
    public SofaRestLogContext(Map<String, String> ctxMap) {
        this();
        parseMap(ctxMap);
    }

    /**
     * for extract
     * @param sofaTracerSpan span
     */
    public SofaRestLogContext(SofaTracerSpan sofaTracerSpan) {
        super(sofaTracerSpan);
    }

    /**
     * recover
     * @param sofaTracer sofaTracer
     * @param startTimestamp startTimestamp
     * @param operationName operationName
     * @param spanContext spanContext
     * @param tags tags
     */
    public SofaRestLogContext(SofaTracer sofaTracer, long startTimestamp, String operationName,
                              SofaTracerSpanContext spanContext, Map<String, ?> tags) {
        super(sofaTracer, startTimestamp, null, operationName, spanContext, tags);
    }

    public void setMethod(String method) {
        // Goes through the inherited setMethodName, while getMethod reads the "method" tag
        // directly.
        super.setMethodName(method);
    }

    public String getMethod() {
        return getTagsWithStr().get("method");
    }

    public String getUrl() {
        return getTagsWithStr().get("request.url");
    }

    public void setUrl(String requestUrl) {
        // Unlike the MVC context, the url is processed with the core.utils helpers, and no
        // method-tracing check is started.
        requestUrl = TracerUtils.removeJSessionIdFromUrl(requestUrl);
        requestUrl = StringUtils.escapeComma(requestUrl);
        setTag("request.url", requestUrl);
    }

    public void setFromApp(String fromApp) {
        setTag("remote.app", fromApp);
    }

    public String getFromApp() {
        return getTagsWithStr().get("remote.app");
    }

    @Override
    public void setTargetApp(String targetApp) {
        // The target app is stored under "local.app", which is also the tag getTargetApp reads.
        setTag("local.app", targetApp);
    }

    public String getTargetApp() {
        return getTagsWithStr().get("local.app");
    }

    public String getTargetAddress() {
        // Reads the same "remote.ip" tag as getFromAddress, so both methods return one value.
        return getTagsWithStr().get("remote.ip") ;
    }

    public long getRequestSize(){
        Number num = getTagsWithNumber().get("req.size");
        // Returns 0 when no request size tag is set.
        return num != null ? num.longValue() : 0;
    }

    @Override
    public void setRequestSize(long requestSize) {
        setTag("req.size", requestSize);
    }

    public long getResponseSize(){
        Number num = getTagsWithNumber().get("resp.size");
        return num != null ? num.longValue() : 0;
    }

    @Override
    public void setResponseSize(long responseSize) {
        setTag("resp.size", responseSize);
    }

    public String getFromAddress() {
        return getTagsWithStr().get("remote.ip") ;
    }

    @Override
    public SofaRestLogContext cloneInstance() {
        return new SofaRestLogContext(this);
    }

    /**
     * Builds the stat key from this context's tags
     *
     * @return stat key
     */
    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        boolean isClient = getLogType().equals('m');
        // Log type 'm' marks the client side. There the current app is the caller and the
        // "local.app" tag is the callee; otherwise the "remote.app" tag is the caller and the
        // current app is the callee. For server "b" called by "a", the key is a, b, url.
        String fromApp = isClient ? getCurrentApp() : getFromApp();
        String targetApp = isClient ? getTargetApp() : getCurrentApp();
        statKey.setKey(buildString(new String[] { fromApp, targetApp, getUrl() }));
        statKey.setResult(isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[] { getLoadTestMark() }));
        // Fully qualified because the imported TracerUtils is the core.utils one, while this
        // load-test check lives in the util package.
        statKey.setLoadTest(com.alipay.common.tracer.util.TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        String resultCode = getTagsWithStr().get("result.code");
        // Same rule as the MVC context: "201" and "302" succeed, while "500", an empty string and
        // a missing tag fail.
        return (resultCode != null) && resultCode.length() > 0
               && (resultCode.charAt(0) == '1' || resultCode.charAt(0) == '2' || resultCode.trim().equals("302"));
    }
}
