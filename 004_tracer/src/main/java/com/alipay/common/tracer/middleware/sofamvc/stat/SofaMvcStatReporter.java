/*
 * Ties the shared log-context stat reporting in AbstractLogContextStatReporter to
 * SofaMvcLogContext, passing the stat log name, rolling policy and reserve setting straight to the
 * superclass.
 */
package com.alipay.common.tracer.middleware.sofamvc.stat;

import com.alipay.common.tracer.context.SofaMvcLogContext;
import com.alipay.common.tracer.middleware.AbstractLogContextStatReporter;

public class SofaMvcStatReporter extends AbstractLogContextStatReporter {

    public SofaMvcStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig, SofaMvcLogContext.class);
    }
}
