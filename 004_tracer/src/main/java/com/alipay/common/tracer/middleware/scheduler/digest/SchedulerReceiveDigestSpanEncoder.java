/*
 * Builds the digest log line for a scheduler receive span. encode accepts only a
 * SchedulerLogContext: it resets the reused builder, writes the formatted end time, and lets
 * appendSlot add the remaining columns in the documented order. For any other span type it logs an
 * error tagged with the trace id and returns an empty string.
 */
package com.alipay.common.tracer.middleware.scheduler.digest;

import com.alipay.common.tracer.context.SchedulerLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.self.Timestamp;

import java.io.IOException;

/**
 * <p>
 * after being serialized, the format of output data is listed as follows(split by vertical line(|))
 *
 * time | app | traceId | spanId | schedulerLayer  | cost  | thread | sysBaggage | baggage
 */
public class SchedulerReceiveDigestSpanEncoder extends AbstractDigestSpanEncoder {

    /**
     * One builder is reused for every record this encoder writes, so its content changes on each
     * encode call.
     */
    private XStringBuilder xsb = new XStringBuilder();

    /**
     * encode schedulerLogContext to string by xsb
     */
    @Override
    public String encode(SofaTracerSpan clientSpan) throws IOException {
        if (clientSpan instanceof SchedulerLogContext) {
            // Needed because the builder still holds the last record from the previous call.
            xsb.reset();
            xsb.append(Timestamp.format(clientSpan.getEndTime()));
            appendSlot(xsb, (SchedulerLogContext) clientSpan);
            return xsb.toString();
        } else {
            SelfLog
                .errorWithTraceId("the span is not schedulerlogcontext in SchedulerReceiveDigestSpanEncoder, actually it is "
                                  + clientSpan.getClass().toString());
            return "";
        }
    }

    /**
     * set the attribute value in schedulerLogContext to xsb
     */
    private void appendSlot(XStringBuilder xsb, SchedulerLogContext schedulerLogContext) {
        // Trace and span ids come from the span context, while app, layer, duration and thread
        // come straight from the log context.
        SofaTracerSpanContext spanContext = schedulerLogContext.getSofaTracerSpanContext();
        xsb.append(schedulerLogContext.getCurrentApp());
        xsb.append(spanContext.getTraceId());
        xsb.append(spanContext.getSpanId());
        xsb.append(schedulerLogContext.getSchedulerLayer());
        // The duration value is written with an "ms" suffix, so 250 becomes "250ms".
        xsb.append(schedulerLogContext.getDurationMicroseconds() + "ms");
        xsb.append(schedulerLogContext.getCurrentThreadName());
        xsb.append(baggageSystemSerialized(spanContext));
        // Closes the record with the user baggage after the system baggage.
        xsb.appendEnd(baggageSerialized(spanContext));
    }
}
