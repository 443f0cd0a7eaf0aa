/*
 * Ties the shared log-context stat reporting in AbstractLogContextStatReporter to
 * ZQueueLogContext, passing the stat log name, rolling policy and reserve setting straight to the
 * superclass.
 */
package com.alipay.common.tracer.middleware.zqueue.stat;

import com.alipay.common.tracer.context.ZQueueLogContext;
import com.alipay.common.tracer.middleware.AbstractLogContextStatReporter;

public class ZQueueStatReporter extends AbstractLogContextStatReporter {

    public ZQueueStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig, ZQueueLogContext.class);
    }
}
