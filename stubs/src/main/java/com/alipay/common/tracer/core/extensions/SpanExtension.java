/* Stand-in for the maker's SOFATracer core span extension point (written from this repository's callers). */
package com.alipay.common.tracer.core.extensions;

import com.alipay.common.tracer.core.span.SofaTracerSpan;

public interface SpanExtension {

    void logStartedSpan(SofaTracerSpan span);

    void logStoppedSpan(SofaTracerSpan span);

    void logStoppedSpanInRunnable(SofaTracerSpan span);
}
