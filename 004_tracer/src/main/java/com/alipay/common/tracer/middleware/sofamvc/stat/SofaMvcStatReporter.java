package com.alipay.common.tracer.middleware.sofamvc.stat;

import com.alipay.common.tracer.context.SofaMvcLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class SofaMvcStatReporter extends AbstractSofaTracerStatisticReporter {

    public SofaMvcStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof SofaMvcLogContext) {
            SofaMvcLogContext context = (SofaMvcLogContext) sofaTracerSpan;
            long[] values = { 1, context.getEndTime() - context.getStartTime() };
            addStat(context.getStatKey(), values);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not SofaMvcLogContext in SofaMvcStatReporter");
        }
    }
}
