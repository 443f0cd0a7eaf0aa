/*
 * Counts calls for one kind of log context, chosen by the class passed to the constructor. Each
 * matching span adds a count of 1 and its duration under the key that the context builds with its
 * own getStatKey. Any other span is not counted and is logged as an error that names the expected
 * type and this reporter.
 */
package com.alipay.common.tracer.middleware;

import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

/**
 * 统计日志：span 是 contextType 的日志上下文时，以它自己的 getStatKey() 计一次调用及其耗时
 */
public abstract class AbstractLogContextStatReporter extends AbstractSofaTracerStatisticReporter {

    /**
     * Checked with isInstance at run time, so subclasses of this type also match.
     */
    private final Class<? extends AbstractLogContext> contextType;

    public AbstractLogContextStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig,
                                          Class<? extends AbstractLogContext> contextType) {
        super(statTracerName, rollingPolicy, logReserveConfig);
        this.contextType = contextType;
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (contextType.isInstance(sofaTracerSpan)) {
            AbstractLogContext context = (AbstractLogContext) sofaTracerSpan;
            // The values are the call count and end time minus start time. For example, a span
            // from 1000 to 1250 adds [1, 250].
            long[] values = { 1, context.getEndTime() - context.getStartTime() };
            addStat(context.getStatKey(), values);
        } else {
            // The error names both the expected context type and the concrete reporter class.
            SelfLog.errorWithTraceId("the sofaTracerSpan is not " + contextType.getSimpleName() + " in "
                                     + getClass().getSimpleName());
        }
    }
}
