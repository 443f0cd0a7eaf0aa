package com.alipay.common.tracer.middleware.zdaltair.stat;

import com.alipay.common.tracer.context.ZdalTairLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class ZdalTairStatReporter extends AbstractSofaTracerStatisticReporter {

    public ZdalTairStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof ZdalTairLogContext) {
            ZdalTairLogContext context = (ZdalTairLogContext) sofaTracerSpan;
            long[] values = { 1, context.getEndTime() - context.getStartTime() };
            addStat(context.getStatKey(), values);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not ZdalTairLogContext in ZdalTairStatReporter");
        }
    }
}
