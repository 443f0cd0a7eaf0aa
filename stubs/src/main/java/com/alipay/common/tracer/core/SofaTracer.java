/* Stand-in for the maker's SOFATracer core tracer: holds the client/server reporters and the sampler;
   buildSpan(..).start() makes a new root span; reportSpan picks the reporter by the span.kind tag
   (written from this repository's callers). */
package com.alipay.common.tracer.core;

import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.facade.Reporter;
import com.alipay.common.tracer.core.samplers.Sampler;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class SofaTracer {

    private final Reporter clientReporter;
    private final Reporter serverReporter;
    private final Sampler  sampler;

    private SofaTracer(Reporter clientReporter, Reporter serverReporter, Sampler sampler) {
        this.clientReporter = clientReporter;
        this.serverReporter = serverReporter;
        this.sampler = sampler;
    }

    public SpanBuilder buildSpan(String operationName) {
        return new SpanBuilder(operationName);
    }

    public void reportSpan(SofaTracerSpan span) {
        // Any span whose span.kind tag is not server, including one with no kind tag, goes to the
        // client reporter in this stub; SOFATracer itself sends only client spans there and drops
        // spans that are neither client nor server.
        Reporter reporter = "server".equals(span.getTagsWithStr().get("span.kind")) ? serverReporter
            : clientReporter;
        if (reporter != null) {
            reporter.report(span);
        }
    }

    public Sampler getSampler() {
        return sampler;
    }

    public class SpanBuilder {
        private final String operationName;

        SpanBuilder(String operationName) {
            this.operationName = operationName;
        }

        public SofaTracerSpan start() {
            SofaTracerSpanContext ctx = SofaTracerSpanContext.rootStart();
            SofaTracerSpan span = new SofaTracerSpan(SofaTracer.this, System.currentTimeMillis(),
                null, operationName, ctx, null);
            ctx.setSampled(sampler.sample(span).isSampled());
            return span;
        }
    }

    public static class Builder {
        private Reporter clientReporter;
        private Reporter serverReporter;

        /** tracerType: the callers name each tracer; nothing here reads the name */
        public Builder(String tracerType) {
        }

        public Builder withClientReporter(Reporter clientReporter) {
            this.clientReporter = clientReporter;
            return this;
        }

        public Builder withServerReporter(Reporter serverReporter) {
            this.serverReporter = serverReporter;
            return this;
        }

        public SofaTracer build() {
            return new SofaTracer(clientReporter, serverReporter, new Sampler());
        }
    }
}
