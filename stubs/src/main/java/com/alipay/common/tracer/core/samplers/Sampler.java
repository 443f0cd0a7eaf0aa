/* Stand-in for the maker's SOFATracer core sampler: percentage sampling by the trace id, percentage from
   config "tracer_sampler_percentage" (default 100) (written from this repository's callers). */
package com.alipay.common.tracer.core.samplers;

import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class Sampler {

    public SamplingStatus sample(SofaTracerSpan span) {
        Integer percentage = SofaTracerConfiguration.getInteger(SofaTracerConfiguration.SAMPLER_PERCENTAGE);
        int p = percentage == null ? 100 : percentage;
        if (p >= 100) {
            return new SamplingStatus(true);
        }
        if (p <= 0) {
            return new SamplingStatus(false);
        }
        String traceId = span.getSofaTracerSpanContext().getTraceId();
        int bucket = Math.abs((traceId == null ? 0 : traceId.hashCode()) % 100);
        return new SamplingStatus(bucket < p);
    }
}
