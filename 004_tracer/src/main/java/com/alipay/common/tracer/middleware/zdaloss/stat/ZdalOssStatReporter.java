package com.alipay.common.tracer.middleware.zdaloss.stat;

import com.alipay.common.tracer.context.ZdalOssLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class ZdalOssStatReporter extends AbstractSofaTracerStatisticReporter {

    public ZdalOssStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof ZdalOssLogContext) {
            ZdalOssLogContext context = (ZdalOssLogContext) sofaTracerSpan;
            long[] values = { 1, context.getEndTime() - context.getStartTime() };
            addStat(context.getStatKey(), values);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not ZdalOssLogContext in ZdalOssStatReporter");
        }
    }
}
