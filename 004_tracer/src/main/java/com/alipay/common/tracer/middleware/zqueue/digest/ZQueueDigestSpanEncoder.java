/*
 * Formats a finished queue-message span as one digest log line. encode accepts only a
 * ZQueueLogContext, clears the reused builder and writes the end timestamp; appendSlot then adds
 * the ids and the message's identity, routing, the three extra properties, size, server address,
 * result code, duration, thread and baggage in a fixed order.
 */
package com.alipay.common.tracer.middleware.zqueue.digest;

import com.alipay.common.tracer.context.ZQueueLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.self.Timestamp;

import java.io.IOException;
import java.util.Map;

public class ZQueueDigestSpanEncoder extends AbstractDigestSpanEncoder {
    /**
     * Builder shared by every encode call on this instance and cleared at the start of each.
     */
    private XStringBuilder xsb = new XStringBuilder();

    @Override
    public String encode(SofaTracerSpan span) throws IOException {
        if (span instanceof ZQueueLogContext) {
            // Reset so the previous record's fields are not carried into this one.
            xsb.reset();
            xsb.append(Timestamp.format(span.getEndTime()));
            appendSlot(xsb, (ZQueueLogContext) span);
            return xsb.toString();
        }
        // A span of another type is logged with its actual class, and an empty string is returned
        // instead of a record.
        SelfLog.errorWithTraceId("the span is not zqueuelogcontext in ZQueueDigestSpanEncoder, actually it is " +
                span.getClass().toString());
        return "";
    }

    /**
     * Every field goes into a fixed column by append order; adding one in the middle shifts all
     * later columns.
     */
    private void appendSlot(XStringBuilder xsb, ZQueueLogContext zQueueLogContext) {
        SofaTracerSpanContext sofaTracerSpanContext = zQueueLogContext.getSofaTracerSpanContext();
        Map<String, String> tags = zQueueLogContext.getTagsWithStr();
        xsb.append(zQueueLogContext.getCurrentApp());
        xsb.append(sofaTracerSpanContext.getTraceId());
        xsb.append(sofaTracerSpanContext.getSpanId());
        xsb.append(zQueueLogContext.getMessageId());
        xsb.append(zQueueLogContext.getQueueName());
        // Concatenating with an empty string turns the channel number into text before appending.
        xsb.append(zQueueLogContext.getChannelNo() + "");
        xsb.append(zQueueLogContext.getOperatorId());
        xsb.append(zQueueLogContext.getDomain());
        xsb.append(zQueueLogContext.getExtraPropertyA());
        xsb.append(zQueueLogContext.getExtraPropertyB());
        xsb.append(zQueueLogContext.getExtraPropertyC());
        // Size is written as text with a "B" suffix, so 512 becomes "512B".
        xsb.append(zQueueLogContext.getMessageSize() + "B");
        xsb.append(zQueueLogContext.getServerAddr());
        // Null if the span has no result.code tag.
        xsb.append(tags.get("result.code"));
        // Joined with "ms" as text, e.g. 90 becomes "90ms".
        xsb.append(zQueueLogContext.getDurationMicroseconds() + "ms");
        xsb.append(zQueueLogContext.getCurrentThreadName());
        xsb.append(baggageSystemSerialized(sofaTracerSpanContext));
        // User baggage is last and goes through appendEnd, which closes the record.
        xsb.appendEnd(baggageSerialized(sofaTracerSpanContext));
    }
}
