/* Stand-in for the maker's SOFATracer core context holder (written from this repository's callers). */
package com.alipay.common.tracer.core.holder;

import com.alipay.common.tracer.core.context.trace.SofaTraceContext;

public class SofaTraceContextHolder {

    private static final SofaTraceContext SOFA_TRACE_CONTEXT = new SofaTraceContext();

    public static SofaTraceContext getSofaTraceContext() {
        return SOFA_TRACE_CONTEXT;
    }
}
