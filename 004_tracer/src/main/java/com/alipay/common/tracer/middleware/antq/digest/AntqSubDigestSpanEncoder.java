/*
 * Encodes a subscribe-side AntQ span as one digest line. It follows the same base encode path as
 * the publish encoder but writes a shorter set of columns, with the subscribe group in place of
 * the publish group.
 */
package com.alipay.common.tracer.middleware.antq.digest;

import com.alipay.common.tracer.context.AntqLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.self.Timestamp;

public class AntqSubDigestSpanEncoder extends AntqAbstractContextEncoder {
    @Override
    protected void doEncode(SofaTracerSpan sofaTracerSpan) {
        appendSlot(xsb, (AntqLogContext) sofaTracerSpan);
    }

    /**
     * Writes 24 fields in a fixed column order. Compared with the publish line, it leaves out the
     * producer-only fields such as pid, transaction id, guid and compressed body size. It adds the
     * consume latency in ms just before the elapsed time. Sizes carry a B suffix and the thread
     * name is escaped. The appendEnd call with the user-level penetrate attributes must remain the
     * final call.
     */
    private void appendSlot(XStringBuilder xsb, AntqLogContext antqLogContext) {
        xsb
            .append(Timestamp.format(antqLogContext.getLogTime()))//1
            .append(antqLogContext.getCurrentApp())//2
            .append(antqLogContext.getTraceId())//3
            .append(antqLogContext.getRpcId())//4
            .append(antqLogContext.getMessageId())//5
            .append(antqLogContext.getResultCode())//6
            .append(antqLogContext.getTopic())//7
            .append(antqLogContext.getQueueId())//8
            .append(antqLogContext.getOffset())//9
            .append(antqLogContext.getMessageCount())//10
            .append(antqLogContext.getSysFlag())//11
            .append(antqLogContext.getDelayTimeLevel())//12
            .append(antqLogContext.getReconsumeTimes())//13
            .append(antqLogContext.getSubGroupId())//14
            .append(antqLogContext.getServerIp())//15
            .append(antqLogContext.getServerTag())//16
            .append(antqLogContext.getBodySize() +"B")//17
            .append(antqLogContext.getPropertySize() +"B")//18
            .append(antqLogContext.getInnerContextDataSize() +"B")//19
            .append(antqLogContext.getConsumeLatency() +"ms")//20
            .append(antqLogContext.getElapsedTime() +"ms")//21
            .appendEscape(antqLogContext.getCurrentThreadName())//22
            .append(antqLogContext.getPenetrateSystemAttr())//23
            .appendEnd(antqLogContext.getPenetrateAttributes());

    }
}
