/* Stand-in for the maker's SOFATracer core span reference (type only; callers pass null)
   (written from this repository's callers). */
package com.alipay.common.tracer.core.span;

import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;

public class SofaTracerSpanReferenceRelationship {

    private final SofaTracerSpanContext sofaTracerSpanContext;
    private final String                referenceType;

    public SofaTracerSpanReferenceRelationship(SofaTracerSpanContext sofaTracerSpanContext,
                                               String referenceType) {
        this.sofaTracerSpanContext = sofaTracerSpanContext;
        this.referenceType = referenceType;
    }

    public SofaTracerSpanContext getSofaTracerSpanContext() {
        return sofaTracerSpanContext;
    }

    public String getReferenceType() {
        return referenceType;
    }
}
