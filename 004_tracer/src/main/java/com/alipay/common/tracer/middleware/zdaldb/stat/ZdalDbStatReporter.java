package com.alipay.common.tracer.middleware.zdaldb.stat;

import com.alipay.common.tracer.context.ZdalDbLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class ZdalDbStatReporter extends AbstractSofaTracerStatisticReporter {

    public ZdalDbStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof ZdalDbLogContext) {
            ZdalDbLogContext context = (ZdalDbLogContext) sofaTracerSpan;
            long[] values = { 1, context.getEndTime() - context.getStartTime() };
            addStat(context.getStatKey(), values);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not ZdalDbLogContext in ZdalDbStatReporter");
        }
    }
}
