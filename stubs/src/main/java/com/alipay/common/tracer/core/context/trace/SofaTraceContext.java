/* Stand-in for the maker's SOFATracer core trace context: the current span of each thread. push makes a span
   the current one, pop takes it away; the chain of earlier spans is kept by each span's parent
   (written from this repository's callers, which push their own copy over the span the tracer pushed). */
package com.alipay.common.tracer.core.context.trace;

import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class SofaTraceContext {

    private final ThreadLocal<SofaTracerSpan> current = new ThreadLocal<SofaTracerSpan>();

    public void push(SofaTracerSpan span) {
        if (span != null) {
            current.set(span);
        }
    }

    public SofaTracerSpan getCurrentSpan() {
        return current.get();
    }

    public SofaTracerSpan pop() {
        SofaTracerSpan span = current.get();
        current.remove();
        return span;
    }

    public void clear() {
        current.remove();
    }
}
