/*
 * Ties the shared log-context stat reporting in AbstractLogContextStatReporter to
 * ZdalTairLogContext, passing the stat log name, rolling policy and reserve setting straight to
 * the superclass.
 */
package com.alipay.common.tracer.middleware.zdaltair.stat;

import com.alipay.common.tracer.context.ZdalTairLogContext;
import com.alipay.common.tracer.middleware.AbstractLogContextStatReporter;

public class ZdalTairStatReporter extends AbstractLogContextStatReporter {

    public ZdalTairStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig, ZdalTairLogContext.class);
    }
}
