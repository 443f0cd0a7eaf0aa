/*
 * Feeds subscribe-side AntQ spans into statistics in the same way as the publish reporter, except
 * that the third key part is the subscribe group. Each AntqLogContext span contributes a count of
 * one and its elapsed time under the key built from app, topic and group. Results are split by the
 * Y or N result and by the load-test mark.
 */
package com.alipay.common.tracer.middleware.antq.stat;

import com.alipay.common.tracer.context.AntqLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

public class AntqSubStatReporter extends AbstractSofaTracerStatisticReporter {
    public AntqSubStatReporter(String componentName, String rollingPolicy, String logReserver) {
        super(componentName, rollingPolicy, logReserver);
    }

    @Override
    public void doReportStat(SofaTracerSpan span) {
        if (span instanceof AntqLogContext) {
            AntqLogContext antqLogContext = (AntqLogContext) span;
            // key1:AppName
            // key2:Topic 泳道也会在topic上体现
            // key3:SubGrpId
            // keyResult Y
            // 全链路逃逸：'loadTest'
            StatKey statKey = new StatKey();
            // Topic and group are separate key parts, so the same app and topic consumed by two
            // groups produce two distinct keys.
            statKey.setKey(buildString(new String[] { antqLogContext.getCurrentApp(),
                antqLogContext.getTopic(), antqLogContext.getSubGroupId() }));
            statKey.setResult(antqLogContext.isSuccess()  ? "Y" : "N");
            statKey.setEnd(buildString(new String[] { TracerUtils.getLoadTestMark(span) }));
            statKey.setLoadTest(TracerUtils.isLoadTest(span));
            // The elapsed time is the span's end minus its start. It does not depend on the
            // elapsed or latency values that the digest encoders print.
            long elapsedTime = span.getEndTime() - span.getStartTime();
            long[] stats = { 1L, elapsedTime };
            addStat(statKey, stats);
        } else {
            SelfLog.errorWithTraceId("the sofaTracerSpan is not antqLogContext is AntqPubStatReporter");
        }
    }
}
