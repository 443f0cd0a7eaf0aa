package com.alipay.common.tracer.middleware.rpc2jvm.stat;

import com.alipay.common.tracer.context.Rpc2JvmLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

public class Rpc2JvmStatReporter extends AbstractSofaTracerStatisticReporter {

    public Rpc2JvmStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof Rpc2JvmLogContext) {
            Rpc2JvmLogContext context = (Rpc2JvmLogContext) sofaTracerSpan;
            long[] values = { 1, context.getEndTime() - context.getStartTime() };
            addStat(context.getStatKey(), values);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not Rpc2JvmLogContext in Rpc2JvmStatReporter");
        }
    }
}
