/* Stand-in for the maker's SOFATracer core digest encoder base (written from this repository's callers). */
package com.alipay.common.tracer.core.middleware.parent;

import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public abstract class AbstractDigestSpanEncoder implements SpanEncoder<SofaTracerSpan> {

    /** biz baggage as k=v&... */
    protected String baggageSerialized(SofaTracerSpanContext spanContext) {
        return spanContext.getBizSerializedBaggage();
    }

    /** sys baggage as k=v&... */
    protected String baggageSystemSerialized(SofaTracerSpanContext spanContext) {
        return spanContext.getSysSerializedBaggage();
    }
}
