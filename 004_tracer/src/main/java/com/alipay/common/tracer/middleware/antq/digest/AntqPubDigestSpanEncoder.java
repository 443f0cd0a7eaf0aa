/*
 * Encodes a publish-side AntQ span as one digest line. The base encode checks the span type and
 * resets the builder, then calls doEncode. doEncode casts the span, and appendSlot writes its
 * fields in a fixed order into the inherited builder. That order is the line's column layout, so
 * inserting or moving an append shifts every later column for anyone reading the log.
 */
package com.alipay.common.tracer.middleware.antq.digest;

import com.alipay.common.tracer.context.AntqLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

/**
 * Antq发布摘要的编码Encoder
 *
 */
public class AntqPubDigestSpanEncoder extends AntqAbstractContextEncoder {

    @Override
    protected void doEncode(SofaTracerSpan sofaTracerSpan) {
        appendSlot(xsb, (AntqLogContext) sofaTracerSpan);
    }

    /**
     * Writes 33 fields. Sizes get a B suffix and the elapsed time gets ms, so a body size of 512
     * becomes 512B. The two boolean options become T or F through getDefaultBooleanFlag. The
     * thread name goes through appendEscape. The user-level penetrate attributes close the line
     * with appendEnd, so that call must stay last.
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
            .append(antqLogContext.getPid())//11
            .append(antqLogContext.getSequenceNum())//12
            .append(antqLogContext.getSuccessIndex())//13
            .append(antqLogContext.getTransactionId())//14
            .append(antqLogContext.getGuid())//15
            .append(antqLogContext.getCommunicationMode())//16
            .append(antqLogContext.getSysFlag())//17
            .append(getDefaultBooleanFlag(antqLogContext.isWaitStoreMsgOK()))//18
            .append(getDefaultBooleanFlag(antqLogContext.isIdempotent()))//19
            .append(antqLogContext.getTransaction())//20
            .append(antqLogContext.getDelayTimeLevel())//21
            .append(antqLogContext.getReconsumeTimes())//22
            .append(antqLogContext.getPubGroupId())//23
            .append(antqLogContext.getServerIp())//24
            .append(antqLogContext.getServerTag())//25
            .append(antqLogContext.getBodySize() +"B")//26
            .append(antqLogContext.getCompressedBodySize() +"B")//27
            .append(antqLogContext.getPropertySize() +"B")//28
            .append(antqLogContext.getInnerContextDataSize() +"B")//29
            .append(antqLogContext.getElapsedTime() +"ms")//30 rt
            .appendEscape(antqLogContext.getCurrentThreadName())//31
            .append(antqLogContext.getPenetrateSystemAttr())//32
            .appendEnd(antqLogContext.getPenetrateAttributes());
    }
}
