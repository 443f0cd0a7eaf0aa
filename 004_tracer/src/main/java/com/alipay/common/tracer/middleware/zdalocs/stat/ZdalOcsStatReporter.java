/*
 * Ties the shared log-context stat reporting in AbstractLogContextStatReporter to
 * ZdalOcsLogContext, passing the stat log name, rolling policy and reserve setting straight to the
 * superclass.
 */
package com.alipay.common.tracer.middleware.zdalocs.stat;

import com.alipay.common.tracer.context.ZdalOcsLogContext;
import com.alipay.common.tracer.middleware.AbstractLogContextStatReporter;

public class ZdalOcsStatReporter extends AbstractLogContextStatReporter {

    public ZdalOcsStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig, ZdalOcsLogContext.class);
    }
}
