/*
 * Builds the publish-side Antq trace line by appending to the inherited builder in a fixed field
 * order; the base class resets the builder before this call and writes the result afterwards, so
 * this method only appends.
 */
package com.alipay.common.tracer.contextencoder;

import com.alipay.common.tracer.context.AntqLogContext;
import com.alipay.common.tracer.core.appender.self.Timestamp;

/**
 * Unlike the subscribe encoder, it also writes producer fields such as Pid, SequenceNum,
 * SuccessIndex, TransactionId, Guid and the compressed body size.
 */
public class AntqPubContextEncoder extends AntqAbstractContextEncoder<AntqLogContext> {

    /**
     * Size fields get a "B" suffix and durations get "ms", so a body size of 512 becomes "512B"
     * and an elapsed time of 35 becomes "35ms"; the wait-store and idempotent booleans become "T"
     * or "F" through getDefaultBooleanFlag.
     */
    @Override
    protected void doEncode(AntqLogContext ctx) {
        /**时间|应用名|TraceId|SpanId|MessageId|Result|Topic|QueueId|Offset|MessageCount|Pid|SequenceNum|SuccessIndex|TransactionId|*/
        xsb.append(Timestamp.format(ctx.getLogTime())).append(ctx.getCurrentApp())
                .append(ctx.getTraceId()).append(ctx.getRpcId()).append(ctx.getMessageId())
                .append(ctx.getResultCode()).append(ctx.getTopic()).append(ctx.getQueueId())
                .append(ctx.getOffset()).append(ctx.getMessageCount()).append(ctx.getPid())
                .append(ctx.getSequenceNum()).append(ctx.getSuccessIndex())
                .append(ctx.getTransactionId())
                /**Guid|CommunicationMode|SysFlag|WaitStoreMsgOK|Idempotent|Transaction|DelayTimeLevel|ReconsumeTimes|SendGroupId|Host|Tag|RequestSize|CompressedRequestSize|PropertySize|IDCContextSize|Cost|ThreadName|*/
                .append(ctx.getGuid()).append(ctx.getCommunicationMode())
                .append(ctx.getSysFlag())
                .append(getDefaultBooleanFlag(ctx.isWaitStoreMsgOK()))
                .append(getDefaultBooleanFlag(ctx.isIdempotent())).append(ctx.getTransaction())
                .append(ctx.getDelayTimeLevel()).append(ctx.getReconsumeTimes())
                .append(ctx.getPubGroupId()).append(ctx.getServerIp()).append(ctx.getServerTag())
                .append(ctx.getBodySize() + "B").append(ctx.getCompressedBodySize() + "B")
                .append(ctx.getPropertySize() + "B").append(ctx.getInnerContextDataSize() + "B")
                .append(ctx.getElapsedTime() + "ms").appendEscape(ctx.getCurrentThreadName())
                .append(ctx.getPenetrateSystemAttr()).appendEnd(ctx.getPenetrateAttributes());

    }
}
