package com.alipay.common.tracer.middleware.zcache.stat;

import com.alipay.common.tracer.context.ZCacheLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class ZCacheStatReporter extends AbstractSofaTracerStatisticReporter {

    public ZCacheStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof ZCacheLogContext) {
            ZCacheLogContext context = (ZCacheLogContext) sofaTracerSpan;
            long[] values = { 1, context.getEndTime() - context.getStartTime() };
            addStat(context.getStatKey(), values);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not ZCacheLogContext in ZCacheStatReporter");
        }
    }
}
