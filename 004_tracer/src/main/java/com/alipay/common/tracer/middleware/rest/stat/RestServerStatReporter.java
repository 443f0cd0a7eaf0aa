/*
 * Counts server-side REST calls from SofaRestLogContext spans, keyed by the from app, the current
 * app and the URL. Each matching span adds one call and its duration, with a Y or N result from
 * isSuccess. Any other span type is logged as an error and not counted.
 */
package com.alipay.common.tracer.middleware.rest.stat;

import com.alipay.common.tracer.context.SofaRestLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

public class RestServerStatReporter extends AbstractSofaTracerStatisticReporter {

    public RestServerStatReporter(String statTracerName, String rollingPolicy, String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    @Override
    public void doReportStat(SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof SofaRestLogContext) {
            SofaRestLogContext context = (SofaRestLogContext) sofaTracerSpan;
            StatKey statKey = new StatKey();
            // The key order is from app, current app, URL; it contains no method or group id.
            statKey.setKey(buildString(context.getFromApp(), context.getCurrentApp(), context.getUrl()));
            statKey.setResult(context.isSuccess() ? "Y" : "N");
            statKey.setEnd(buildString(TracerUtils.getLoadTestMark(sofaTracerSpan)));
            statKey.setLoadTest(TracerUtils.isLoadTest(sofaTracerSpan));
            // The values are one call plus its duration. For example, a span from 200 to 260 adds
            // [1, 60].
            long[] values = { 1, context.getEndTime() - context.getStartTime() };
            addStat(statKey, values);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not SofaRestLogContext in RestServerStatReporter");
        }
    }
}
