package com.alipay.common.tracer.middleware.scheduler.digest;

import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.self.Timestamp;

import java.io.IOException;
import java.util.Map;

/**
 * <p>
 * after being serialized, the format of output data is listed as follows(split by vertical line(|))
 *
 * time | app | traceId | spanId  | schedulerLayer  | cost  | thread | sysBaggage | baggage
 */
public class SchedulerSendDigestSpanEncoder extends AbstractDigestSpanEncoder {

    private XStringBuilder xsb = new XStringBuilder();

    /**
     * encode tracerSpan to string by xsb
     */
    @Override
    public String encode(SofaTracerSpan clientSpan) throws IOException {
        // Unlike the receive encoder, there is no type check here. Any SofaTracerSpan is accepted,
        // and its fields come from string tags.
        xsb.reset();
        xsb.append(Timestamp.format(clientSpan.getEndTime()));
        appendSlot(xsb, clientSpan);
        return xsb.toString();
    }

    /**
     * set the attribute value in tracerSpan to xsb
     */
    private void appendSlot(XStringBuilder xsb, SofaTracerSpan tracerSpan) {
        SofaTracerSpanContext spanContext = tracerSpan.getSofaTracerSpanContext();
        // Columns are read by tag key, and Map.get returns null for a key that was never set. The
        // column order is the same as in the receive encoder's header.
        Map<String, String> tagsWithStr = tracerSpan.getTagsWithStr();
        xsb.append(tagsWithStr.get("local.app"));
        xsb.append(spanContext.getTraceId());
        xsb.append(spanContext.getSpanId());
        xsb.append(tagsWithStr.get("scheduler.layer"));
        xsb.append(tracerSpan.getDurationMicroseconds() + "ms");
        xsb.append(tagsWithStr.get("current.thread.name"));
        xsb.append(baggageSystemSerialized(spanContext));
        xsb.appendEnd(baggageSerialized(spanContext));
    }
}
