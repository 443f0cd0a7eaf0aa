/*
 * Ties the shared log-context stat reporting in AbstractLogContextStatReporter to
 * ZdalHbaseLogContext, passing the stat log name, rolling policy and reserve setting straight to
 * the superclass.
 */
package com.alipay.common.tracer.middleware.zdalhbase.stat;

import com.alipay.common.tracer.context.ZdalHbaseLogContext;
import com.alipay.common.tracer.middleware.AbstractLogContextStatReporter;

public class ZdalHbaseStatReporter extends AbstractLogContextStatReporter {

    public ZdalHbaseStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig, ZdalHbaseLogContext.class);
    }
}
