/*
 * Carries the trace-log data for one call against a named logical cache, storing that name as the
 * logic.tair.name tag on the span. The no-argument constructor attaches the tracer from
 * TracerFactory.getZdalTairTracer with the current time, an empty operation name and a fresh span
 * context, and the id and map constructors build on it. getStatKey groups statistics by app and
 * logical name, and success depends on the result.code tag.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

public class ZdalTairLogContext extends AbstractLogContext {

    public ZdalTairLogContext() {
        this(TracerFactory.getZdalTairTracer().getSofaTracer(), System.currentTimeMillis(), "",
            new SofaTracerSpanContext(), null);
    }

    public ZdalTairLogContext(String traceId, String rpcId) {
        this();
        setTraceId(traceId);
        setRpcId(rpcId);
    }

    public ZdalTairLogContext(Map<String, String> ctxMap) {
        this();
        parseMap(ctxMap);
    }

    public ZdalTairLogContext(SofaTracerSpan span) {
        super(span);
    }

    public ZdalTairLogContext(SofaTracer sofaTracer, long startTime, String operationName,
                              SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
        super(sofaTracer, startTime, null, operationName, sofaTracerSpanContext, tags);
    }

    @Override
    public AbstractLogContext cloneInstance() {
        // The context is handed over as a SofaTracerSpan, so the span constructor builds the copy.
        return new ZdalTairLogContext(this);
    }

    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        // Only two parts form the key, so every call against the same logical name from the same
        // app shares one key.
        statKey.setKey(buildString(new String[]{getCurrentApp(), getLogicTairName()}));
        // The result is Y only when result.code is exactly success; an absent or different code
        // gives N.
        statKey.setResult(isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[]{getLoadTestMark()}));
        statKey.setLoadTest(TracerUtils.isLoadTest(this));
        return statKey;
    }

    /**
     *
     * @return true is success , false is not success
     */
    @Override
    public boolean isSuccess() {
        return "success".equals(getTagsWithStr().get("result.code"));
    }

    /**
     *
     * @return tairLogicName
     */
    public String getLogicTairName() {
        return getTagsWithStr().get("logic.tair.name");
    }

    /**
     * set the tair logic name
     *
     * @param logicTairName logicTairName
     */
    public void setLogicTairName(String logicTairName) {
        setTag("logic.tair.name", logicTairName);
    }
}
