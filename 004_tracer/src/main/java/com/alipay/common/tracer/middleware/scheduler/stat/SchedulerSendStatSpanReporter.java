/*
 * Ties the shared log-context stat reporting in AbstractLogContextStatReporter to
 * SchedulerLogContext, passing the stat log name, rolling policy and reserve setting straight to
 * the superclass.
 */
package com.alipay.common.tracer.middleware.scheduler.stat;

import com.alipay.common.tracer.context.SchedulerLogContext;
import com.alipay.common.tracer.middleware.AbstractLogContextStatReporter;

public class SchedulerSendStatSpanReporter extends AbstractLogContextStatReporter {

    public SchedulerSendStatSpanReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig, SchedulerLogContext.class);
    }
}
