/*
 * Ties the shared log-context stat reporting in AbstractLogContextStatReporter to
 * Rpc2JvmLogContext, passing the stat log name, rolling policy and reserve setting straight to the
 * superclass.
 */
package com.alipay.common.tracer.middleware.rpc2jvm.stat;

import com.alipay.common.tracer.context.Rpc2JvmLogContext;
import com.alipay.common.tracer.middleware.AbstractLogContextStatReporter;

public class Rpc2JvmStatReporter extends AbstractLogContextStatReporter {

    public Rpc2JvmStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig, Rpc2JvmLogContext.class);
    }
}
