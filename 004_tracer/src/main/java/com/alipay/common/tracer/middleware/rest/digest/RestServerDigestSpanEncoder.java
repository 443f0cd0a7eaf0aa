/*
 * Turns a finished REST server span into one digest log line, in the same field order as the
 * client encoder. encode clears the reused builder and writes the formatted end time. appendSlot
 * then adds the app, trace and span ids, request URL and method, remote app and IP, result code,
 * sizes, elapsed time, thread name, then system and user baggage, finishing with appendEnd.
 */
package com.alipay.common.tracer.middleware.rest.digest;

import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.utils.CommonUtils;

import java.io.IOException;
import java.util.Map;

public class RestServerDigestSpanEncoder extends AbstractDigestSpanEncoder {

    /**
     * Shared across calls and cleared at the start of each encode.
     */
    private XStringBuilder xsb = new XStringBuilder();

    @Override
    public String encode(SofaTracerSpan span) throws IOException {
        xsb.reset();
        // set end time as the default time
        xsb.append(Timestamp.format(span.getEndTime()));
        appendSlot(xsb, span);
        return xsb.toString();
    }

    /**
     * Field order defines the column layout of the server digest log, so readers of that log
     * depend on it staying fixed.
     */
    private void appendSlot(XStringBuilder xsb, SofaTracerSpan span) {
        SofaTracerSpanContext spanContext = span.getSofaTracerSpanContext();
        Map<String, String> tagsWithStr = span.getTagsWithStr();
        Map<String, Number> tagsWithNumber = span.getTagsWithNumber();
        xsb.append(tagsWithStr.get("local.app"));
        xsb.append(spanContext.getTraceId());
        xsb.append(spanContext.getSpanId());
        xsb.append(tagsWithStr.get("request.url"));
        xsb.append(tagsWithStr.get("method"));
        xsb.append(tagsWithStr.get("remote.app"));
        xsb.append(tagsWithStr.get("remote.ip"));
        xsb.append(tagsWithStr.get("result.code"));
        // Absent size tags fall back to 0, so the column reads "0B" rather than being empty.
        xsb.append(CommonUtils.parseNum((Long) tagsWithNumber.get("req.size"), 0L) + "B");
        xsb.append(CommonUtils.parseNum((Long) tagsWithNumber.get("resp.size"), 0L) + "B");
        // End minus start, for example 2000 and 2035 give "35ms".
        long duration = span.getEndTime() - span.getStartTime();
        xsb.append(duration + "ms");
        xsb.append(tagsWithStr.get("current.thread.name"));
        xsb.append(baggageSystemSerialized(spanContext));
        // Ends the record after the user baggage.
        xsb.appendEnd(baggageSerialized(spanContext));
    }

}
