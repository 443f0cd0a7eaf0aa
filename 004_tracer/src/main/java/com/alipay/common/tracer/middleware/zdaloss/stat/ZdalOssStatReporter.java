/*
 * Ties the shared log-context stat reporting in AbstractLogContextStatReporter to
 * ZdalOssLogContext, passing the stat log name, rolling policy and reserve setting straight to the
 * superclass.
 */
package com.alipay.common.tracer.middleware.zdaloss.stat;

import com.alipay.common.tracer.context.ZdalOssLogContext;
import com.alipay.common.tracer.middleware.AbstractLogContextStatReporter;

public class ZdalOssStatReporter extends AbstractLogContextStatReporter {

    public ZdalOssStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig, ZdalOssLogContext.class);
    }
}
