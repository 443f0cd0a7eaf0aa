/*
 * Feeds each MQ publish span into a statistic keyed by app, topic and group, together with a Y/N
 * result and the load-test mark. Every accepted span contributes a count of one and its duration.
 * The constructor passes the log name, rolling policy and retention setting to the base reporter.
 */
package com.alipay.common.tracer.middleware.messagequeue.stat;

import com.alipay.common.tracer.context.MQLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

/**
 * mq publisher stat reporter
 */
public class MQPubStatReporter extends AbstractSofaTracerStatisticReporter {

    public MQPubStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof MQLogContext) {
            MQLogContext context = (MQLogContext) sofaTracerSpan;
            StatKey statKey = new StatKey();
            // The key joins the current app, topic and group into one string.
            statKey.setKey(buildString(context.getCurrentApp(), context.getTopic(),
                context.getGroup()));
            // isSuccess is mapped to Y or N.
            statKey.setResult(context.isSuccess() ? "Y" : "N");
            statKey.setEnd(buildString(TracerUtils.getLoadTestMark(sofaTracerSpan)));
            statKey.setLoadTest(TracerUtils.isLoadTest(sofaTracerSpan));
            // Duration comes from the span's own timestamps, so a span running from 1000 to 1250
            // contributes the values {1, 250}.
            long duration = sofaTracerSpan.getEndTime() - sofaTracerSpan.getStartTime();
            long[] values = new long[] { 1, duration };
            addStat(statKey, values);
        } else {
            // Other span types are only logged, and nothing is added to the statistics.
            SelfLog.errorWithTraceId("the sofaTracerSpan is not mqLogContext is MQPubStatReporter");
        }
    }
}
