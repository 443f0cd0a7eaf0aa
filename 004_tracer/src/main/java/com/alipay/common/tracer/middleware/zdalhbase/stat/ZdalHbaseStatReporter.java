package com.alipay.common.tracer.middleware.zdalhbase.stat;

import com.alipay.common.tracer.context.ZdalHbaseLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class ZdalHbaseStatReporter extends AbstractSofaTracerStatisticReporter {

    public ZdalHbaseStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof ZdalHbaseLogContext) {
            ZdalHbaseLogContext context = (ZdalHbaseLogContext) sofaTracerSpan;
            long[] values = { 1, context.getEndTime() - context.getStartTime() };
            addStat(context.getStatKey(), values);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not ZdalHbaseLogContext in ZdalHbaseStatReporter");
        }
    }
}
