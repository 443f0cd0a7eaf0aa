/*
 * Picks MVC contexts for method tracing when the request URL equals the configured one and, if a
 * method is configured, the request method equals it too. Accepted matches are counted inside a
 * synchronized doFilter, so an optional cap holds across threads.
 */
package com.alipay.common.tracer.methodtracing;

import com.alipay.common.tracer.TracerException;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.SofaMvcLogContext;
import com.alipay.common.tracer.util.TracerStringUtils;

public class SofaMvcMethodTracingFilter implements MethodTracingFilter {

    private final String  url;
    private final String  method;
    private final int     times;
    private volatile int  executeTimes = 0;

    public SofaMvcMethodTracingFilter(String url, String method, int times) {
        this.url = url;
        this.method = method;
        this.times = times;
    }

    @Override
    public synchronized boolean doFilter(AbstractLogContext ctx) throws Exception {
        if (SofaMvcLogContext.class != ctx.getClass()) {
            throw new TracerException("ctx should be SofaMvcLogContext.");
        }
        SofaMvcLogContext sofaMvcLogContext = (SofaMvcLogContext) ctx;

        // In effect, the URL must match exactly, and a blank configured method accepts any request
        // method; a null URL in the context never matches.
        if (url.equals(sofaMvcLogContext.getUrl())
                && (!url.equals(sofaMvcLogContext.getUrl())
                || !TracerStringUtils.isNotBlank(method)
                || method.equals(sofaMvcLogContext.getMethod()))) {
            // With times 3, the fourth matching request returns false; a times of zero or less
            // sets no limit.
            if (times > 0 && executeTimes >= times) {//if times > 0, times judgement will be effective.
                return false;
            }
            executeTimes++;
            return true;
        }
        return false;
    }
}
