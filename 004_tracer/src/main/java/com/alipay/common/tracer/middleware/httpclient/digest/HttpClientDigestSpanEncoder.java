/*
 * Turns a finished HTTP client span into one digest log line. encode checks the span's type,
 * resets the shared builder, writes the end time, and then hands off to appendSlot, which adds the
 * remaining fields in a fixed order. encode and appendSlot work on the same builder field, so it
 * is cleared before each span is written.
 */
package com.alipay.common.tracer.middleware.httpclient.digest;

import com.alipay.common.tracer.context.HttpClientLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

import java.io.IOException;
import java.util.Map;

/**
 * http client的摘要数据生成器
 *
 */
public class HttpClientDigestSpanEncoder extends AbstractDigestSpanEncoder {

    /**
     * One builder is reused for every line this instance encodes, so encode must reset it before
     * writing a new span.
     */
    private XStringBuilder xsb = new XStringBuilder();

    @Override
    public String encode(SofaTracerSpan span) throws IOException {
        if (span instanceof HttpClientLogContext) {
            // Reset comes first so that text left from the previous span does not run into this
            // line.
            xsb.reset();
            xsb.append(Timestamp.format(span.getEndTime()));
            appendSlot(xsb, (HttpClientLogContext) span);
            return xsb.toString();
        } else {
            // A span of any other type is reported to the self log with its class name, and encode
            // returns an empty string instead of a line.
            SelfLog
                .errorWithTraceId("the span is not httpclientlogcontext in HttpClientDigestSpanEncoder, actually it is "
                                  + span.getClass().toString());
            return "";
        }
    }

    /**
     * 序列化追踪数据
     */
    private void appendSlot(XStringBuilder xsb, HttpClientLogContext httpClientLogContext) {
        SofaTracerSpanContext spanContext = httpClientLogContext.getSofaTracerSpanContext();
        Map<String, String> tagsWithStr = httpClientLogContext.getTagsWithStr();
        xsb.append(httpClientLogContext.getCurrentApp());
        xsb.append(spanContext.getTraceId());
        xsb.append(spanContext.getSpanId());
        xsb.append(httpClientLogContext.getUrl());
        xsb.append(httpClientLogContext.getMethod());
        // The result code is looked up in the string tags rather than read through a getter, so a
        // span without a result.code tag gives null here.
        xsb.append(tagsWithStr.get("result.code"));
        // Sizes carry a B suffix, so a request size of 512 is written as 512B.
        xsb.append(httpClientLogContext.getRequestSize() + "B");
        xsb.append(httpClientLogContext.getResponseSize() + "B");
        xsb.append(httpClientLogContext.getDurationMicroseconds() + "ms");
        xsb.append(httpClientLogContext.getCurrentThreadName());
        xsb.append(httpClientLogContext.getTargetAppName());
        // Baggage comes last, with user baggage written through appendEnd as the final field of
        // the line.
        xsb.append(baggageSystemSerialized(spanContext));
        xsb.appendEnd(baggageSerialized(spanContext));
    }
}
