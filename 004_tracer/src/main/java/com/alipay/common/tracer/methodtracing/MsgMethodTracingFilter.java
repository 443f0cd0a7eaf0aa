/*
 * Selects message contexts for method tracing when the topic, event code and subscriber group all
 * equal the configured values, optionally capping how many times it accepts. doFilter is
 * synchronized so the count check and the increment happen together across threads.
 */
package com.alipay.common.tracer.methodtracing;

import com.alipay.common.tracer.TracerException;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.MsgLogContext;

public class MsgMethodTracingFilter implements MethodTracingFilter {

    private final String  topic;
    private final String  eventCode;
    private final String  groupId;
    private final int     times;
    /**
     * Counts accepted contexts only; rejected contexts leave it unchanged.
     */
    private volatile int  executeTimes = 0;

    public MsgMethodTracingFilter(String topic, String eventCode, String groupId, int times) {
        this.times = times;
        this.topic = topic;
        this.eventCode = eventCode;
        this.groupId = groupId;
    }

    @Override
    public synchronized boolean doFilter(AbstractLogContext ctx) throws Exception {
        if (MsgLogContext.class != ctx.getClass()) {
            throw new TracerException("ctx should be MsgLogContext.");
        }
        MsgLogContext msgLogContext = (MsgLogContext) ctx;

        if (topic.equals(msgLogContext.getTopic()) && eventCode.equals(msgLogContext.getEventCode())
            && groupId.equals(msgLogContext.getSubGroupId())) {
            // Example: with times 2, the first two matching contexts return true and every later
            // one returns false. A times of 0 or below means no cap.
            if (times > 0 && executeTimes >= times) {//if times > 0, times judgement will be effective.
                return false;
            }
            executeTimes++;
            return true;
        }
        return false;
    }
}
