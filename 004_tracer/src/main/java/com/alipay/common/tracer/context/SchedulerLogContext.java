/*
 * Records a scheduler span as a SofaTracerSpan subclass whose only field of its own is the
 * scheduler layer tag. getStatKey keys the statistics by current app and scheduler layer. Because
 * isSuccess always returns true, the result column is always "Y".
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

public class SchedulerLogContext extends AbstractLogContext {

    public SchedulerLogContext() {
        // Uses the scheduler tracer from TracerFactory, starts at the current time with an empty
        // operation name and a fresh span context, and passes no tags.
        this(TracerFactory.getSchedulerTracer().getSofaTracer(), System.currentTimeMillis(), "",
                new SofaTracerSpanContext(), null);
    }

    public SchedulerLogContext(String traceId, String rpcId) {
        this();
        this.setTraceId(traceId);
        this.setRpcId(rpcId);
    }

    public SchedulerLogContext(Map<String, String> ctxMap) {
        // The default constructor runs first so parseMap has a span context and tracer to fill
        // from ctxMap.
        this();
        parseMap(ctxMap);
    }

    public SchedulerLogContext(SofaTracerSpan sofaTracerSpan) {
        super(sofaTracerSpan);
    }

    public SchedulerLogContext(SofaTracer sofaTracer, long startTime, String operationName,
                               SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
        super(sofaTracer, startTime, null, operationName, sofaTracerSpanContext, tags);
    }

    @Override
    public AbstractLogContext cloneInstance() {
        // Copies through the span constructor, passing this context as the source span.
        return new SchedulerLogContext(this);
    }

    public String getSchedulerLayer() {
        return this.getTagsWithStr().get("scheduler.layer");
    }

    public void setSchedulerLayer(String schedulerLayer) {
        this.setTag("scheduler.layer", schedulerLayer);
    }

    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        // A missing layer tag is passed to buildString as null.
        statKey.setKey(buildString(new String[]{this.getCurrentApp(), this.getSchedulerLayer()}));
        statKey.setResult(this.isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[] { this.getLoadTestMark() }));
        statKey.setLoadTest(TracerUtils.isLoadTest(this));

        return statKey;
    }

    @Override
    public boolean isSuccess() {
        return true;
    }

}
