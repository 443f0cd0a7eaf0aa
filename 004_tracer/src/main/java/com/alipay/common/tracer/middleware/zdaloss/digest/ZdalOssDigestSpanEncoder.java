/*
 * Builds one digest log line for a finished OSS-access span. encode verifies the span is a
 * ZdalOssLogContext, clears the reused builder and writes the end timestamp, and appendSlot
 * follows with the ids, address, user, bucket, method, result code, duration, thread and both
 * baggage sets.
 */
package com.alipay.common.tracer.middleware.zdaloss.digest;

import com.alipay.common.tracer.context.ZdalOssLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.self.Timestamp;

import java.io.IOException;
import java.util.Map;

public class ZdalOssDigestSpanEncoder extends AbstractDigestSpanEncoder {
    /**
     * A single builder reused for every record this encoder writes, cleared per call.
     */
    private XStringBuilder xsb = new XStringBuilder();

    @Override
    public String encode(SofaTracerSpan span) throws IOException {
        // The cast in the next lines depends on this check; other span types fall through.
        if (span instanceof ZdalOssLogContext) {
            xsb.reset();
            xsb.append(Timestamp.format(span.getEndTime()));
            appendSlot(xsb, (ZdalOssLogContext) span);
            return xsb.toString();
        }
        // Mismatched spans are logged with their actual class and produce an empty string, not an
        // exception.
        SelfLog.errorWithTraceId("the span is not zdalosslogcontext in ZdalOssDigestSpanEncoder, actually it is " +
                span.getClass().toString());
        return "";
    }

    /**
     * The bucket name sits between user and method, so the column order differs from a record
     * without a bucket.
     */
    private void appendSlot(XStringBuilder xsb, ZdalOssLogContext zdalOssLogContext) {
        SofaTracerSpanContext sofaTracerSpanContext = zdalOssLogContext.getSofaTracerSpanContext();
        Map<String, String> tags = zdalOssLogContext.getTagsWithStr();
        xsb.append(zdalOssLogContext.getCurrentApp());
        xsb.append(sofaTracerSpanContext.getTraceId());
        xsb.append(sofaTracerSpanContext.getSpanId());
        xsb.append(zdalOssLogContext.getOssAddress());
        xsb.append(zdalOssLogContext.getUser());
        xsb.append(zdalOssLogContext.getBucketName());
        xsb.append(zdalOssLogContext.getMethod());
        // Yields null when the result.code tag is absent.
        xsb.append(tags.get("result.code"));
        // Appended as text with an "ms" suffix, e.g. 75 becomes "75ms".
        xsb.append(zdalOssLogContext.getDurationMicroseconds() + "ms");
        xsb.append(zdalOssLogContext.getCurrentThreadName());
        xsb.append(baggageSystemSerialized(sofaTracerSpanContext));
        // Last field; appendEnd is used instead of append to close the record.
        xsb.appendEnd(baggageSerialized(sofaTracerSpanContext));
    }
}
