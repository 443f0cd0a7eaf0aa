/*
 * Produces one digest log line for a finished OTS-access span. encode checks the span type, clears
 * the reused builder and writes the end timestamp; appendSlot then writes the ids, address, user,
 * bucket, method, result code, a duration computed from the span's own times, the thread and both
 * baggage sets.
 */
package com.alipay.common.tracer.middleware.zdalots.digest;

import com.alipay.common.tracer.context.ZdalOtsLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.self.Timestamp;

import java.io.IOException;
import java.util.Map;

public class ZdalOtsDigestSpanEncoder extends AbstractDigestSpanEncoder {
    /**
     * Builder kept on the instance and reused; each encode starts with a reset.
     */
    private XStringBuilder xsb = new XStringBuilder();

    @Override
    public String encode(SofaTracerSpan span) throws IOException {
        if (span instanceof ZdalOtsLogContext) {
            // Reset first so no text from the previous span stays in this record.
            xsb.reset();
            xsb.append(Timestamp.format(span.getEndTime()));
            appendSlot(xsb, (ZdalOtsLogContext) span);
            return xsb.toString();
        }
        // A wrong span type is logged with its class name and the result is an empty string.
        SelfLog.errorWithTraceId("the span is not zdalotslogcontext in ZdalOtsDigestSpanEncoder, actually it is " +
                span.getClass().toString());
        return "";
    }

    private void appendSlot(XStringBuilder xsb, ZdalOtsLogContext zdalOtsLogContext) {
        SofaTracerSpanContext sofaTracerSpanContext = zdalOtsLogContext.getSofaTracerSpanContext();
        Map<String, String> tags = zdalOtsLogContext.getTagsWithStr();
        xsb.append(zdalOtsLogContext.getCurrentApp());
        xsb.append(sofaTracerSpanContext.getTraceId());
        xsb.append(sofaTracerSpanContext.getSpanId());
        xsb.append(zdalOtsLogContext.getOtsAddress());
        xsb.append(zdalOtsLogContext.getUser());
        xsb.append(zdalOtsLogContext.getBucketName());
        xsb.append(zdalOtsLogContext.getMethod());
        // Null when the span carries no result.code tag.
        xsb.append(tags.get("result.code"));
        // Computed from the span's end and start times rather than read as a stored duration:
        // start 1000 and end 1250 give 250, written as "250ms".
        long duration = zdalOtsLogContext.getEndTime() - zdalOtsLogContext.getStartTime();
        xsb.append(duration + "ms");
        xsb.append(zdalOtsLogContext.getCurrentThreadName());
        xsb.append(baggageSystemSerialized(sofaTracerSpanContext));
        // appendEnd writes the user baggage as the final field of the record.
        xsb.appendEnd(baggageSerialized(sofaTracerSpanContext));
    }
}
