/*
 * Turns a finished HBase-access span into one digest log line. encode checks the span type, clears
 * the shared builder and writes the end timestamp, then appendSlot adds the span's fields in a
 * fixed order and closes the record.
 */
package com.alipay.common.tracer.middleware.zdalhbase.digest;

import com.alipay.common.tracer.context.ZdalHbaseLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

import java.io.IOException;
import java.util.Map;

public class ZdalHbaseDigestSpanEncoder extends AbstractDigestSpanEncoder {

    /**
     * One builder per encoder instance, reused for every record; encode clears it before writing.
     */
    private XStringBuilder xsb = new XStringBuilder();

    @Override
    public String encode(SofaTracerSpan span) throws IOException {
        // Only a ZdalHbaseLogContext carries the table, store, zk quorum and znode fields that
        // appendSlot reads, so the cast below depends on this check.
        if (span instanceof ZdalHbaseLogContext) {
            // Clearing first keeps the previous record's text out of this one.
            xsb.reset();
            xsb.append(Timestamp.format(span.getEndTime()));
            appendSlot(xsb, (ZdalHbaseLogContext) span);
            return xsb.toString();
        }
        // Any other span type is logged with its actual class, and the caller gets an empty string
        // rather than an exception.
        SelfLog.errorWithTraceId("the span is not zdalDbLogContext in ZdalHbaseDigestSpanEncoder, " +
                "the actually is " + span.getClass().toString());
        return "";
    }

    /**
     * Fields are appended one after another, so inserting or reordering one shifts every later
     * column in the record.
     */
    private void appendSlot(XStringBuilder xsb, ZdalHbaseLogContext zdalHbaseLogContext){
        SofaTracerSpanContext sofaTracerSpanContext = zdalHbaseLogContext.getSofaTracerSpanContext();
        Map<String, String> tags = zdalHbaseLogContext.getTagsWithStr();
        xsb.append(zdalHbaseLogContext.getCurrentApp());
        xsb.append(sofaTracerSpanContext.getTraceId());
        xsb.append(sofaTracerSpanContext.getSpanId());
        xsb.append(zdalHbaseLogContext.getTableName());
        xsb.append(zdalHbaseLogContext.getStoreName());
        xsb.append(zdalHbaseLogContext.getZkQuorum());
        xsb.append(zdalHbaseLogContext.getZnode());
        xsb.append(zdalHbaseLogContext.getMethod());
        xsb.append(zdalHbaseLogContext.getArgumentList());
        // Read from the string tag map; Map.get returns null when no result.code tag was set.
        xsb.append(tags.get("result.code"));
        // The number is joined to an "ms" suffix as text, so 1500 becomes "1500ms".
        xsb.append(zdalHbaseLogContext.getDurationMicroseconds() + "ms");
        xsb.append(zdalHbaseLogContext.getCurrentThreadName());
        xsb.append(baggageSystemSerialized(sofaTracerSpanContext));
        // System baggage comes before user baggage, and the user baggage goes through appendEnd
        // instead of append as the record's final field.
        xsb.appendEnd(baggageSerialized(sofaTracerSpanContext));
    }
}
