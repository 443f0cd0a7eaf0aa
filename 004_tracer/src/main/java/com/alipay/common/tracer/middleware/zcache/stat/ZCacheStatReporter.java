/*
 * Ties the shared log-context stat reporting in AbstractLogContextStatReporter to
 * ZCacheLogContext, passing the stat log name, rolling policy and reserve setting straight to the
 * superclass.
 */
package com.alipay.common.tracer.middleware.zcache.stat;

import com.alipay.common.tracer.context.ZCacheLogContext;
import com.alipay.common.tracer.middleware.AbstractLogContextStatReporter;

public class ZCacheStatReporter extends AbstractLogContextStatReporter {

    public ZCacheStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig, ZCacheLogContext.class);
    }
}
