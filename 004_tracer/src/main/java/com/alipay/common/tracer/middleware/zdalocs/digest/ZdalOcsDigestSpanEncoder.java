/*
 * Renders a finished OCS-access span as one digest log line. encode accepts only a
 * ZdalOcsLogContext, resets the reused builder and writes the end timestamp; appendSlot then adds
 * the ids, address, user, method, result code, duration, thread and baggage in a fixed order.
 */
package com.alipay.common.tracer.middleware.zdalocs.digest;

import com.alipay.common.tracer.context.ZdalOcsLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.self.Timestamp;

import java.io.IOException;
import java.util.Map;

public class ZdalOcsDigestSpanEncoder extends AbstractDigestSpanEncoder {
    /**
     * Shared across calls to this instance and reset at the start of each encode.
     */
    private XStringBuilder xsb = new XStringBuilder();

    @Override
    public String encode(SofaTracerSpan span) throws IOException {
        if (span instanceof ZdalOcsLogContext) {
            // Without the reset, text from the prior span would be prepended to this record.
            xsb.reset();
            xsb.append(Timestamp.format(span.getEndTime()));
            appendSlot(xsb, (ZdalOcsLogContext) span);
            return xsb.toString();
        }
        // A span of the wrong type is only reported with its real class; an empty string is
        // returned.
        SelfLog.errorWithTraceId("the span is not zdalocslogcontext in ZdalOcsDigestSpanEncoder, actually it is " +
                span.getClass().toString());
        return "";
    }

    /**
     * Column positions come from this append order, so changing it moves every later field.
     */
    private void appendSlot(XStringBuilder xsb, ZdalOcsLogContext zdalOcsLogContext) {
        SofaTracerSpanContext sofaTracerSpanContext = zdalOcsLogContext.getSofaTracerSpanContext();
        Map<String, String> tags = zdalOcsLogContext.getTagsWithStr();
        xsb.append(zdalOcsLogContext.getCurrentApp());
        xsb.append(sofaTracerSpanContext.getTraceId());
        xsb.append(sofaTracerSpanContext.getSpanId());
        xsb.append(zdalOcsLogContext.getOcsAddress());
        xsb.append(zdalOcsLogContext.getUser());
        xsb.append(zdalOcsLogContext.getMethod());
        // Null when the span has no result.code tag, as Map.get returns for a missing key.
        xsb.append(tags.get("result.code"));
        // Suffix joined as text: a value of 320 is written as "320ms".
        xsb.append(zdalOcsLogContext.getDurationMicroseconds() + "ms");
        xsb.append(zdalOcsLogContext.getCurrentThreadName());
        xsb.append(baggageSystemSerialized(sofaTracerSpanContext));
        // User baggage is written last through appendEnd, which ends the record.
        xsb.appendEnd(baggageSerialized(sofaTracerSpanContext));
    }
}
