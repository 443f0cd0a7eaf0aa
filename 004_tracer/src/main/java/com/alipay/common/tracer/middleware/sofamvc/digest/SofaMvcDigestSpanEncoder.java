/*
 * Writes one digest log line for a SOFA MVC request span. encode accepts only a SofaMvcLogContext;
 * it resets the shared builder, writes the end time, and appendSlot then adds the request columns
 * in the order the class comment gives. Most values come from getters on the log context, but the
 * result code is read from the span's string tags. Other span types log an error with the trace id
 * and yield an empty string.
 */
package com.alipay.common.tracer.middleware.sofamvc.digest;

import com.alipay.common.tracer.context.SofaMvcLogContext;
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
 * After being serialized, the format of output data is listed as follows(split by vertical line(|))
 *
 * time | app | traceId | spanId |　url | method | resultCode | reqSize | respSize | cost | thread | sysBaggage | baggage
 */
public class SofaMvcDigestSpanEncoder extends AbstractDigestSpanEncoder {

    /**
     * Reused across calls; each encode overwrites what the previous one built.
     */
    private XStringBuilder xsb = new XStringBuilder();

    /**
     * encode sofaMvcLogContext to string by xsb
     */
    @Override
    public String encode(SofaTracerSpan clientSpan) throws IOException {
        if (clientSpan instanceof SofaMvcLogContext) {
            // Clears the earlier record so only this span's columns are returned.
            xsb.reset();
            xsb.append(Timestamp.format(clientSpan.getEndTime()));
            appendSlot(xsb, (SofaMvcLogContext) clientSpan);
            return xsb.toString();
        } else {
            SelfLog
                .errorWithTraceId("the span is not sofamvclogcontext in SofaMvcDigestSpanEncoder, actually it is "
                                  + clientSpan.getClass().toString());
            return "";
        }
    }

    /**
     * set the attribute value in sofaMvcLogContext to xsb
     */
    private void appendSlot(XStringBuilder xsb, SofaMvcLogContext sofaMvcLogContext) {
        SofaTracerSpanContext spanContext = sofaMvcLogContext.getSofaTracerSpanContext();
        // The result code is only taken from this string tag map; if the "result.code" key is
        // missing, Map.get returns null for that column.
        Map<String, String> tagWithStr = sofaMvcLogContext.getTagsWithStr();
        xsb.append(sofaMvcLogContext.getCurrentApp());
        xsb.append(spanContext.getTraceId());
        xsb.append(spanContext.getSpanId());
        xsb.append(sofaMvcLogContext.getUrl());
        xsb.append(sofaMvcLogContext.getMethod());
        xsb.append(tagWithStr.get("result.code"));
        // Request and response sizes get a "B" suffix, so a 512-byte request is written as "512B".
        xsb.append(sofaMvcLogContext.getRequestSize() + "B");
        xsb.append(sofaMvcLogContext.getResponseSize() + "B");
        xsb.append(sofaMvcLogContext.getDurationMicroseconds() + "ms");
        xsb.append(sofaMvcLogContext.getCurrentThreadName());
        xsb.append(baggageSystemSerialized(spanContext));
        // The user baggage is the final column and is written with appendEnd.
        xsb.appendEnd(baggageSerialized(spanContext));
    }
}
