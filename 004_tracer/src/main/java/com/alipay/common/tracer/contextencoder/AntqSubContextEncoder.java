/*
 * Builds the subscribe-side Antq trace line in the inherited builder, which the base class resets
 * before this call and writes to the appender after it.
 */
package com.alipay.common.tracer.contextencoder;

import com.alipay.common.tracer.context.AntqLogContext;
import com.alipay.common.tracer.core.appender.self.Timestamp;

/**
 * Writes the subscribe group id and a consume latency field, neither of which the publish encoder
 * writes.
 */
public class AntqSubContextEncoder extends AntqAbstractContextEncoder<AntqLogContext> {
    /**
     * Sizes get a "B" suffix and durations get "ms", so a consume latency of 8 and an elapsed time
     * of 40 give "8ms" then "40ms"; the penetrate attributes close the line through appendEnd.
     */
    @Override
    protected void doEncode(AntqLogContext ctx) {
        // 时间 | 应用名 | TraceId | RpcId | MsgId | ResultCode | Topic | QueueId |
        //   QueueOffset | AcquireCount | SystemFlag | DelayTimeLevel | ReconsumeTimes | ConsumerGroup |
        // ConsumeHost | Tag | MessageSize | PropertySize | IDCContextSize | ConsumeLatency | Cost | ThreadName
        xsb.append(Timestamp.format(ctx.getLogTime())).append(ctx.getCurrentApp())
                .append(ctx.getTraceId()).append(ctx.getRpcId()).append(ctx.getMessageId())
                .append(ctx.getResultCode()).append(ctx.getTopic()).append(ctx.getQueueId())
                .append(ctx.getOffset()).append(ctx.getMessageCount()).append(ctx.getSysFlag())
                .append(ctx.getDelayTimeLevel()).append(ctx.getReconsumeTimes())
                .append(ctx.getSubGroupId()).append(ctx.getServerIp()).append(ctx.getServerTag())
                .append(ctx.getBodySize() + "B").append(ctx.getPropertySize() + "B")
                .append(ctx.getInnerContextDataSize() + "B")
                .append(ctx.getConsumeLatency() + "ms").append(ctx.getElapsedTime() + "ms")
                .appendEscape(ctx.getCurrentThreadName()).append(ctx.getPenetrateSystemAttr())
                .appendEnd(ctx.getPenetrateAttributes());
    }
}
