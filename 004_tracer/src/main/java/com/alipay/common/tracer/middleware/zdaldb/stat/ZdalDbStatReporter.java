/*
 * Ties the shared log-context stat reporting in AbstractLogContextStatReporter to
 * ZdalDbLogContext, passing the stat log name, rolling policy and reserve setting straight to the
 * superclass.
 */
package com.alipay.common.tracer.middleware.zdaldb.stat;

import com.alipay.common.tracer.context.ZdalDbLogContext;
import com.alipay.common.tracer.middleware.AbstractLogContextStatReporter;

public class ZdalDbStatReporter extends AbstractLogContextStatReporter {

    public ZdalDbStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig, ZdalDbLogContext.class);
    }
}
