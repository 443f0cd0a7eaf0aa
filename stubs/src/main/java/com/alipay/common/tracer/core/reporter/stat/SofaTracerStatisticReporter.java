/* Stand-in for the maker's SOFATracer core stat reporter interface (written from this repository's callers). */
package com.alipay.common.tracer.core.reporter.stat;

import com.alipay.common.tracer.core.span.SofaTracerSpan;

public interface SofaTracerStatisticReporter {

    void reportStat(SofaTracerSpan span);
}
