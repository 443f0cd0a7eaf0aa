/*
 * Builds the digest line for a message-publish span entirely from its tags and span context.
 * encode resets the reused builder and writes the end time, then appendSlot appends the fields in
 * a fixed order, ending with system and user baggage. No type check is made, so any SofaTracerSpan
 * is accepted, and a missing string tag simply gives null from its map lookup.
 */
package com.alipay.common.tracer.middleware.mq.digest;

import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.utils.CommonUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 消息生产者的摘要数据生成器.
 */
public class MsgPubDigestSpanEncoder extends AbstractDigestSpanEncoder {

    /**
     * The builder is shared by every call on this instance, so encode resets it before writing
     * each line.
     */
    private XStringBuilder xsb = new XStringBuilder();

    @Override
    public String encode(SofaTracerSpan span) throws IOException {
        xsb.reset();
        xsb.append(Timestamp.format(span.getEndTime()));
        appendSlot(xsb, span);
        return xsb.toString();
    }

    private void appendSlot(XStringBuilder xsb, SofaTracerSpan span) {
        SofaTracerSpanContext spanContext = span.getSofaTracerSpanContext();
        Map<String, String> tagsWithStr = span.getTagsWithStr();
        // Numeric tags are read from their own map, separate from the string tags.
        Map<String, Number> tagsWithNumber = span.getTagsWithNumber();
        xsb.append(tagsWithStr.get("local.app")); // currentApp
        xsb.append(spanContext.getTraceId()); // traceId
        xsb.append(spanContext.getSpanId()); // spanId
        xsb.append(tagsWithStr.get("message.id")); // bizId(business id)
        xsb.append(tagsWithStr.get("message.event.id")); // eventId
        xsb.append(tagsWithStr.get("message.topic")); // topic
        xsb.append(tagsWithStr.get("message.event.code")); // event
        xsb.append(tagsWithStr.get("message.pub.group.id")); // groupId
        xsb.append(tagsWithStr.get("result.code")); // code
        // message.size is read through parseNum with 0 as the second argument, and the result gets
        // a B suffix, so 2048 becomes 2048B.
        Number messageSize = CommonUtils.parseNum(tagsWithNumber.get("message.size"), 0);
        xsb.append(messageSize + "B"); // size
        // Cost is computed from the span's timestamps rather than read from a tag, so a span from
        // 5000 to 5030 gives 30ms.
        long duration = span.getEndTime() - span.getStartTime();
        xsb.append(duration + "ms"); // cost
        xsb.append(tagsWithStr.get("is.transaction")); // isTrans
        xsb.append(tagsWithStr.get("message.lr.type")); // lr
        xsb.append(tagsWithStr.get("message.pub.ip")); // sendIp
        xsb.append(tagsWithStr.get("current.thread.name")); // threadName
        xsb.append(baggageSystemSerialized(spanContext)); // system baggage
        xsb.appendEnd(baggageSerialized(spanContext)); // baggage
    }
}
