/*
 * Feeds RPC server-side calls into the inherited statistics reporter. doReportStat keys each call
 * by caller app, current app, service and method, sets result Y or N, and adds the load-test mark
 * and caller zone. It then passes a count of one with the span's duration to addStat.
 * Non-RpcLogContext spans are only logged through SelfLog.
 */
package com.alipay.common.tracer.middleware.rpc.stat;

import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

public class RpcServerStatReporter extends AbstractSofaTracerStatisticReporter {

    public RpcServerStatReporter(String statTracerName, String rollingPolicy,
                                 String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        // Other span types lack the caller and service fields, so they are skipped.
        if (sofaTracerSpan instanceof RpcLogContext) {
            RpcLogContext context = (RpcLogContext) sofaTracerSpan;
            StatKey statKey = new StatKey();
            // The caller app comes first here, while the client reporter puts the current app
            // first.
            statKey.setKey(buildString(context.getCallerApp(), context.getCurrentApp(),
                context.getServiceName(), context.getMethodName()));
            statKey.setResult(((RpcLogContext) sofaTracerSpan).isSuccess() ? "Y" : "N");
            // Separates load-test traffic and caller zones into distinct statistic rows.
            statKey.setEnd(buildString(TracerUtils.getLoadTestMark(sofaTracerSpan),
                context.getCallerZone()));
            statKey.setLoadTest(TracerUtils.isLoadTest(sofaTracerSpan));
            long duration = sofaTracerSpan.getEndTime() - sofaTracerSpan.getStartTime();
            // One call plus its elapsed time, for example end 500 and start 460 give {1, 40}.
            long[] values = { 1, duration };
            addStat(statKey, values);
        } else {
            SelfLog
                .errorWithTraceId("the sofaTracerSpan is not rpcLogContext is RpcServerStatReporter");
        }
    }
}
