package com.alipay.common.tracer.middleware.zqueue.stat;

import com.alipay.common.tracer.context.ZQueueLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class ZQueueStatReporter extends AbstractSofaTracerStatisticReporter {

    public ZQueueStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof ZQueueLogContext) {
            ZQueueLogContext context = (ZQueueLogContext) sofaTracerSpan;
            long[] values = { 1, context.getEndTime() - context.getStartTime() };
            addStat(context.getStatKey(), values);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not ZQueueLogContext in ZQueueStatReporter");
        }
    }
}
