/*
 * Counts message sends and receives from MsgLogContext spans, keyed by app, topic, event code and
 * a group id that each subclass reads from the span's string tags. Each matching span adds one
 * call and its duration, and the result is Y or N according to isSuccess. Any other span type is
 * logged as an error and not counted.
 */
package com.alipay.common.tracer.middleware.mq.stat;

import com.alipay.common.tracer.context.MsgLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

/**
 * 消息发送和接收的统计日志，key: 应用名, topic, eventCode, groupId
 */
public abstract class AbstractMsgStatReporter extends AbstractSofaTracerStatisticReporter {

    public AbstractMsgStatReporter(String statTracerName, String rollingPolicy,
                                   String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    /**
     * Called once for each reported span with its string tag map; the returned value becomes the
     * last part of the key.
     */
    public abstract String getGroupId(Map<String, String> tagsWithStr);

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof MsgLogContext) {
            MsgLogContext context = (MsgLogContext) sofaTracerSpan;
            StatKey statKey = new StatKey();
            // The key order is current app, topic, event code, group id.
            statKey.setKey(buildString(context.getCurrentApp(), context.getTopic(),
                context.getEventCode(), getGroupId(context.getTagsWithStr())));
            statKey.setResult(context.isSuccess() ? "Y" : "N");
            statKey.setEnd(buildString(TracerUtils.getLoadTestMark(sofaTracerSpan)));
            statKey.setLoadTest(TracerUtils.isLoadTest(sofaTracerSpan));
            // For example, a span from 500 to 530 gives the values [1, 30].
            long duration = sofaTracerSpan.getEndTime() - sofaTracerSpan.getStartTime();
            long[] values = { 1, duration };
            addStat(statKey, values);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not msgLogContext in AbstractMsgStatReporter");
        }
    }
}
