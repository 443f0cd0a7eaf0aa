/*
 * Wraps a tracer span for an HTTP client call and reads its values from the string and number
 * tags. setUrl cleans the URL before storing it. getStatKey groups calls by app, URL and method,
 * with a Y or N result that isSuccess derives from the result.code tag. Size tags that are missing
 * read as 0.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.utils.StringUtils;
import com.alipay.common.tracer.core.utils.TracerUtils;

import java.util.Map;

/**
 * http client 调用的日志上下文
 */
public class HttpClientLogContext extends AbstractLogContext {

    public HttpClientLogContext(SofaTracerSpan span) {
        super(span);
    }

    public HttpClientLogContext(SofaTracer sofaTracer, long startTime, String operationName,
                                SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
        super(sofaTracer, startTime, null, operationName, sofaTracerSpanContext, tags);
    }

    public String getUrl() {
        return getTagsWithStr().get("request.url");
    }

    /**
     * Strips any session id from the URL and then escapes its commas. getUrl therefore returns
     * this cleaned, escaped form rather than the original input.
     */
    public void setUrl(String url) {
        url = TracerUtils.removeJSessionIdFromUrl(url);
        setTag("request.url", StringUtils.escapeComma(url));
    }

    public String getMethod() {
        return getTagsWithStr().get("method");
    }

    public void setMethod(String method) {
        setMethodName(method);
    }

    public String getTargetAppName() {
        return getTagsWithStr().get("remote.app");
    }

    public void setTargetAppName(String targetAppName) {
        setTargetApp(targetAppName);
    }

    /**
     * A missing tag reads as 0, so a result of 0 cannot tell an empty body from a size that was
     * never recorded.
     */
    public long getRequestSize() {
        Number num = getTagsWithNumber().get("req.size");
        return num != null ? num.longValue() : 0;
    }

    public long getResponseSize() {
        Number num = getTagsWithNumber().get("resp.size");
        return num != null ? num.longValue() : 0;
    }

    @Override
    public HttpClientLogContext cloneInstance() {
        // Passes this span to the span constructor, so the copy keeps the HttpClientLogContext
        // type and its getters.
        return new HttpClientLogContext(this);
    }

    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        // The key is built from the current app, the URL and the method; the URL part is the
        // escaped form that setUrl stored.
        statKey.setKey(buildString(new String[] { getCurrentApp(), getUrl(), getMethod() }));
        statKey.setResult(isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[] { getLoadTestMark() }));
        statKey.setLoadTest(TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        // Success needs a non-empty code that starts with 1 or 2, or that is exactly 302 after
        // trimming. For example, 200, 101 and 302 give true, while 404, 500, an empty code and an
        // absent code give false.
        String resultCode = getTagsWithStr().get("result.code");
        return resultCode != null && resultCode.length() > 0
               && (resultCode.charAt(0) == '1' || resultCode.charAt(0) == '2' || resultCode.trim().equals("302"));
    }
}
