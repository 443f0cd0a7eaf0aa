package com.alipay.common.tracer.middleware.zdalots.stat;

import com.alipay.common.tracer.context.ZdalOtsLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class ZdalOtsStatReporter extends AbstractSofaTracerStatisticReporter {

    public ZdalOtsStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof ZdalOtsLogContext) {
            ZdalOtsLogContext context = (ZdalOtsLogContext) sofaTracerSpan;
            long[] values = { 1, context.getEndTime() - context.getStartTime() };
            addStat(context.getStatKey(), values);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not ZdalOtsLogContext in ZdalOtsStatReporter");
        }
    }
}
