/*
 * Formats a message publish log context into one trace line in a reused builder and writes it to
 * the appender, passing the load-test flag when the appender is load-test aware.
 */
package com.alipay.common.tracer.contextencoder;

import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.context.MsgLogContext;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.util.TracerUtils;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;

import java.io.IOException;

public class MsgPubContextEncoder implements ContextEncoder<MsgLogContext> {
    XStringBuilder xsb = new XStringBuilder();
    /**
     * Status is written with String.valueOf, which gives "true" or "false" rather than a T/F flag;
     * message size gets "B" and cost gets "ms", so 300 bytes and 12 ms give "300B" and "12ms".
     */
    @Override
    public void encode(MsgLogContext ctx, TraceAppender appender) throws IOException {
        // The builder is a field kept between calls, so it is reset before each record.
        xsb.reset();
        /**time|appName|traceId|spanId|msgID|MsgEventID|MsgTopic|MsgEventCode|MsgGroupName|ResultCode|SendSize|Cost|Status|Channel|SendHost|currentThreadName|optional|*/
        xsb.append(Timestamp.format(ctx.getLogTime())).append(ctx.getCurrentApp())
                .append(ctx.getTraceId()).append(ctx.getRpcId()).append(ctx.getMessageId())
                .append(ctx.getEventId()).append(ctx.getTopic())
                .append(ctx.getEventCode()).append(ctx.getPubGroupId()).append(ctx.getResultCode())
                .append(ctx.getMessageSize() + "B").append(ctx.getElapsedTime() + "ms").append(String.valueOf(ctx.isStatus()))
                .append(ctx.getType()).append(ctx.getServerIp())
                .appendEscape(ctx.getCurrentThreadName())
                .append(ctx.getPenetrateSystemAttr()).appendEnd(ctx.getPenetrateAttributes());
        if (appender instanceof LoadTestAwareAppender) {
            ((LoadTestAwareAppender)appender).append(xsb.toString(), TracerUtils.isLoadTest(ctx));
        } else {
            appender.append(xsb.toString());
        }
    }
}
