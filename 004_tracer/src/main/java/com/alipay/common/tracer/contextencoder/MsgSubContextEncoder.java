/*
 * Formats a message subscribe log context into one trace line in a reused builder and writes it to
 * the appender, with the load-test flag when the appender is load-test aware.
 */
package com.alipay.common.tracer.contextencoder;

import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.context.MsgLogContext;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.util.TracerUtils;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;

import java.io.IOException;

public class MsgSubContextEncoder implements ContextEncoder<MsgLogContext> {
    XStringBuilder xsb = new XStringBuilder();
    /**
     * Uses the subscribe group id, and writes the server tag and delivery count where the publish
     * encoder writes status, type and server IP; delivery count goes through String.valueOf, so 3
     * becomes "3". Only the thread name is escaped.
     */
    @Override
    public void encode(MsgLogContext ctx, TraceAppender appender) throws IOException {
        // Reset first so the field-level builder holds only this record.
        xsb.reset();
        /**时间|应用名|TraceId|SpanId|MsgID|MsgEventID|MsgTopic|MsgEventCode|MsgGroupName|ResultCode|ReceiveSize|Cost|ServerTag|DeliveryCount|currentThreadName|optional|*/
        xsb.append(Timestamp.format(ctx.getLogTime())).append(ctx.getCurrentApp())
                .append(ctx.getTraceId()).append(ctx.getRpcId()).append(ctx.getMessageId())
                .append(ctx.getEventId()).append(ctx.getTopic())
                .append(ctx.getEventCode()).append(ctx.getSubGroupId()).append(ctx.getResultCode())
                .append(ctx.getMessageSize() + "B").append(ctx.getElapsedTime() + "ms").append(ctx.getServerTag())
                .append(String.valueOf(ctx.getDeliveryCount())).appendEscape(ctx.getCurrentThreadName())
                .append(ctx.getPenetrateSystemAttr()).appendEnd(ctx.getPenetrateAttributes());
        if (appender instanceof LoadTestAwareAppender) {
            ((LoadTestAwareAppender)appender).append(xsb.toString(), TracerUtils.isLoadTest(ctx));
        } else {
            appender.append(xsb.toString());
        }
    }
}
