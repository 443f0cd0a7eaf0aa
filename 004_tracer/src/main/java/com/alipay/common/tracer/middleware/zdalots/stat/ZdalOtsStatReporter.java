/*
 * Ties the shared log-context stat reporting in AbstractLogContextStatReporter to
 * ZdalOtsLogContext, passing the stat log name, rolling policy and reserve setting straight to the
 * superclass.
 */
package com.alipay.common.tracer.middleware.zdalots.stat;

import com.alipay.common.tracer.context.ZdalOtsLogContext;
import com.alipay.common.tracer.middleware.AbstractLogContextStatReporter;

public class ZdalOtsStatReporter extends AbstractLogContextStatReporter {

    public ZdalOtsStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig, ZdalOtsLogContext.class);
    }
}
