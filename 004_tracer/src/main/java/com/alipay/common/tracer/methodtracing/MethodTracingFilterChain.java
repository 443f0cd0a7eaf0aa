package com.alipay.common.tracer.methodtracing;

import com.alipay.common.tracer.context.AbstractLogContext;

import java.util.List;

/**
 * at {@link MethodTracingUtil#needStartMethodTracing}, we will check method tracing filters,
 * if any filter true it will do method tracing
 */
public class MethodTracingFilterChain {
    /**
     * The list is held by reference. A null list throws on the first doFilter call.
     */
    private List<MethodTracingFilter> methodTracingFilters;

    public MethodTracingFilterChain(List<MethodTracingFilter> methodTracingFilters) {
        this.methodTracingFilters = methodTracingFilters;
    }

    public boolean doFilter(AbstractLogContext ctx) throws Exception {
        // Stops at the first true, so later filters are not run and their counters do not advance.
        // An empty list returns false.
        for (MethodTracingFilter methodTracingFilter : methodTracingFilters) {
            if (methodTracingFilter.doFilter(ctx)) {
                return true;
            }
        }
        return false;
    }
}
