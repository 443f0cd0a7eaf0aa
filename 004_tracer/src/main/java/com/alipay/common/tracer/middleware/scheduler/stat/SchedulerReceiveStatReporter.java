package com.alipay.common.tracer.middleware.scheduler.stat;

import com.alipay.common.tracer.context.SchedulerLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class SchedulerReceiveStatReporter extends AbstractSofaTracerStatisticReporter {

    public SchedulerReceiveStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof SchedulerLogContext) {
            SchedulerLogContext context = (SchedulerLogContext) sofaTracerSpan;
            long[] values = { 1, context.getEndTime() - context.getStartTime() };
            addStat(context.getStatKey(), values);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not SchedulerLogContext in SchedulerReceiveStatReporter");
        }
    }
}
