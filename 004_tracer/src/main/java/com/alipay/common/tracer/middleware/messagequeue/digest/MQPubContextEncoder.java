/*
 * Writes the publisher-side digest line for an MQ span. It is reached through the base encode,
 * which has already checked the span's type and reset the shared builder.
 */
package com.alipay.common.tracer.middleware.messagequeue.digest;

import com.alipay.common.tracer.context.MQLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.self.Timestamp;

/**
 * publish span encoder
 */

public class MQPubContextEncoder extends MQAbstractContextEncoder {
    @Override
    protected void doEncode(SofaTracerSpan sofaTracerSpan) {
        // The cast holds because the base encode calls doEncode only for MQLogContext spans.
        appendSlot(xsb, (MQLogContext) sofaTracerSpan);
    }

    /**
     * appendSlot
     * 
     * @param xsb XStringBuilder
     * @param ctx MQLogContext
     */
    private void appendSlot(XStringBuilder xsb, MQLogContext ctx) {

        // Fields are appended in one fixed order. The batch flag is written as T or F, and elapsed
        // time gets an ms suffix. The thread name alone goes through appendEscape, and the
        // penetrate attributes close the line through appendEnd.
        xsb.append(Timestamp.format(ctx.getLogTime())).append(ctx.getCurrentApp())
            .append(ctx.getTraceId()).append(ctx.getMessageId()).append(ctx.getResultCode())
            .append(ctx.getTopic()).append(ctx.getTag()).append(ctx.getServer())
            .append(ctx.getQueueId()).append(ctx.getOffset())
            .append(getDefaultBooleanFlag(ctx.isBatchMessage())).append(ctx.getBatchSize())
            .append(ctx.getDelaySeconds()).append(ctx.getReconsumeTimes())
            .append(ctx.getMessageType()).append(ctx.getGroup()).append(ctx.getPubMode())
            .append(ctx.getElapsedTime() + "ms").appendEscape(ctx.getCurrentThreadName())
            .append(ctx.getPenetrateSystemAttr()).appendEnd(ctx.getPenetrateAttributes());
    }

}
