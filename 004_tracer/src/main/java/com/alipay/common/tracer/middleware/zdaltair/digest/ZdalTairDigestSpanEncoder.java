/*
 * Writes one short digest log line for a finished Tair-access span. encode accepts only a
 * ZdalTairLogContext, clears the shared builder and writes the end timestamp; appendSlot then adds
 * the app, trace and span ids, logic Tair name, result code, duration, thread and both baggage
 * sets in that order.
 */
package com.alipay.common.tracer.middleware.zdaltair.digest;

import com.alipay.common.tracer.context.ZdalTairLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.self.Timestamp;

import java.io.IOException;
import java.util.Map;

public class ZdalTairDigestSpanEncoder extends AbstractDigestSpanEncoder {
    /**
     * One builder per encoder, reused across records and reset on every encode.
     */
    private XStringBuilder xsb = new XStringBuilder();

    @Override
    public String encode(SofaTracerSpan span) throws IOException {
        if (span instanceof ZdalTairLogContext) {
            // Clears leftovers from the previous record before writing.
            xsb.reset();
            xsb.append(Timestamp.format(span.getEndTime()));
            appendSlot(xsb, (ZdalTairLogContext) span);
            return xsb.toString();
        }
        // Other span types are logged with their real class and produce an empty string.
        SelfLog.errorWithTraceId("the span is not zdaltairlogcontext in ZdalTairDigestSpanEncoder, actually it is " +
                span.getClass().toString());
        return "";
    }

    /**
     * Apart from the ids, the only target field is the logic Tair name, so the result code sits in
     * the fifth column.
     */
    private void appendSlot(XStringBuilder xsb, ZdalTairLogContext zdalTairLogContext) {
        SofaTracerSpanContext sofaTracerSpanContext = zdalTairLogContext.getSofaTracerSpanContext();
        Map<String, String> tags = zdalTairLogContext.getTagsWithStr();
        xsb.append(zdalTairLogContext.getCurrentApp());
        xsb.append(sofaTracerSpanContext.getTraceId());
        xsb.append(sofaTracerSpanContext.getSpanId());
        xsb.append(zdalTairLogContext.getLogicTairName());
        // Map.get returns null if no result.code tag exists.
        xsb.append(tags.get("result.code"));
        // Value and "ms" are joined as text, so 40 is written as "40ms".
        xsb.append(zdalTairLogContext.getDurationMicroseconds() + "ms");
        xsb.append(zdalTairLogContext.getCurrentThreadName());
        xsb.append(baggageSystemSerialized(sofaTracerSpanContext));
        // appendEnd writes the user baggage as the last field.
        xsb.appendEnd(baggageSerialized(sofaTracerSpanContext));
    }
}
