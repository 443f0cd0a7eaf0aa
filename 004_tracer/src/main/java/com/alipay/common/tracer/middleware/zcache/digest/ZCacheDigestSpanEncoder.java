/*
 * Encodes a cache-client span as one digest log line with twenty-one columns. encode accepts only
 * a ZCacheLogContext: it resets the reused builder, writes the end time, and appendSlot adds the
 * rest in the order set out in the class comment. Key, field, value and data sizes each carry a
 * "B" suffix and the duration an "ms" suffix. Any other span type is logged as an error with the
 * trace id and returns an empty string.
 */
package com.alipay.common.tracer.middleware.zcache.digest;

import com.alipay.common.tracer.context.ZCacheLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.self.Timestamp;

import java.io.IOException;
import java.util.Map;

/**
 * <p>
 *
 * after being serialized, the format of output data is listed as follows(split by vertical line(|))
 *
 *      time | app | traceId | spanId | cacheType | logicalTairName | resultCode | resultType | cost(ms) | method | methodType | key | keySize(B) | field | fieldSize(B) | valueSize(B) | vdSize(B) | node | thread | sysBaggage | baggage
 */
public class ZCacheDigestSpanEncoder extends AbstractDigestSpanEncoder {

    /**
     * Shared by every encode call on this instance, so the returned string must be taken before
     * the next call resets it.
     */
    private XStringBuilder xsb = new XStringBuilder();

    /**
     * encode zcacheClientSpan to string by xsb
     */
    @Override
    public String encode(SofaTracerSpan clientSpan) throws IOException {
        if (clientSpan instanceof ZCacheLogContext) {
            // Empties the builder left over from the previous record.
            xsb.reset();
            xsb.append(Timestamp.format(clientSpan.getEndTime()));
            appendSlot(xsb, (ZCacheLogContext) clientSpan);
            return xsb.toString();
        } else {
            // Returns an empty string instead of throwing, after logging the unexpected span
            // class.
            SelfLog
                .errorWithTraceId("the span is not zcachelogcontext in ZCacheDigestSpanEncoder, actually it is "
                                  + clientSpan.getClass().toString());
            return "";
        }

    }

    /**
     * set the attribute value in zCacheLogContext to xsb
     */
    private void appendSlot(XStringBuilder xsb, ZCacheLogContext zCacheLogContext) {
        SofaTracerSpanContext spanContext = zCacheLogContext.getSofaTracerSpanContext();
        // Only the result code is read from the string tags; the other columns use the log
        // context's getters.
        Map<String, String> tagWithStr = zCacheLogContext.getTagsWithStr();
        xsb.append(zCacheLogContext.getCurrentApp());
        xsb.append(spanContext.getTraceId());
        xsb.append(spanContext.getSpanId());
        xsb.append(zCacheLogContext.getCacheType());
        xsb.append(zCacheLogContext.getLogicalTairName());
        xsb.append(tagWithStr.get("result.code"));
        xsb.append(zCacheLogContext.getResultType());
        // The duration sits between result type and method, matching the cost(ms) column.
        xsb.append(zCacheLogContext.getDurationMicroseconds() + "ms");
        xsb.append(zCacheLogContext.getMethod());
        xsb.append(zCacheLogContext.getMethodType());
        xsb.append(zCacheLogContext.getKey());
        // Each size column is the number plus "B"; a key of 16 bytes is written as "16B".
        xsb.append(zCacheLogContext.getKeySize() + "B");
        xsb.append(zCacheLogContext.getField());
        xsb.append(zCacheLogContext.getFieldSize() + "B");
        xsb.append(zCacheLogContext.getValueSize() + "B");
        xsb.append(zCacheLogContext.getValueDataSize() + "B");
        // Writes the node column from the node address with its port.
        xsb.append(zCacheLogContext.getNodeIpPort());
        xsb.append(zCacheLogContext.getCurrentThreadName());
        xsb.append(baggageSystemSerialized(spanContext));
        // The user baggage ends the record after the system baggage.
        xsb.appendEnd(baggageSerialized(spanContext));
    }
}
