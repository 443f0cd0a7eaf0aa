/* Stand-in for the maker's SOFATracer core Reporter (written from this repository's callers). */
package com.alipay.common.tracer.core.reporter.facade;

import com.alipay.common.tracer.core.span.SofaTracerSpan;

public interface Reporter {

    void report(SofaTracerSpan span);
}
