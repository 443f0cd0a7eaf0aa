package com.alipay.common.tracer.middleware.zdalocs.stat;

import com.alipay.common.tracer.context.ZdalOcsLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class ZdalOcsStatReporter extends AbstractSofaTracerStatisticReporter {

    public ZdalOcsStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof ZdalOcsLogContext) {
            ZdalOcsLogContext context = (ZdalOcsLogContext) sofaTracerSpan;
            long[] values = { 1, context.getEndTime() - context.getStartTime() };
            addStat(context.getStatKey(), values);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not ZdalOcsLogContext in ZdalOcsStatReporter");
        }
    }
}
