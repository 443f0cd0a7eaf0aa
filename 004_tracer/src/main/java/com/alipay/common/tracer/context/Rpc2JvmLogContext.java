/*
 * Records an RPC-to-JVM call as a SofaTracerSpan subclass, storing the service, method and remote
 * app as tags. getStatKey builds the statistics key from the current app, the remote app, the
 * service and the method. isSuccess always returns true, so every span of this kind is counted
 * with result "Y".
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

public class Rpc2JvmLogContext  extends AbstractLogContext {

    public Rpc2JvmLogContext() {
        // Uses the tracer that TracerFactory provides for this call type, starts at the current
        // time with an empty operation name and a fresh span context, and passes no tags.
        this(TracerFactory.getRpc2JvmTracer().getSofaTracer(),System.currentTimeMillis(),"",new SofaTracerSpanContext(),null);
    }

    public Rpc2JvmLogContext(String traceId, String rpcId) {
        // Chains to the default constructor first so the tracer and span context exist before the
        // trace id and rpc id are written into them.
        this();
        setTraceId(traceId);
        setRpcId(rpcId);
    }

    public Rpc2JvmLogContext(SofaTracerSpan sofaTracerSpan){
        super(sofaTracerSpan);
    }

    public Rpc2JvmLogContext(SofaTracer sofaTracer, long startTime, String operationName, SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
        super(sofaTracer, startTime, null, operationName, sofaTracerSpanContext, tags);
    }

    @Override
    public Rpc2JvmLogContext cloneInstance() {
        return new Rpc2JvmLogContext(this);
    }

    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        // Key order is current app, remote app, service, method; the tag keys used here are
        // "service", "method" and "remote.app", which differ from the keys used by RpcLogContext.
        statKey.setKey(buildString(new String[] { this.getCurrentApp(),
                this.getTargetApp(), this.getServiceName(),
                this.getMethodName() }));
        statKey
            .setResult(this.isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[] { this.getLoadTestMark()
        }));
        statKey.setLoadTest(TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        return true;
    }

    public String getServiceName() {
        return this.getTagsWithStr().get("service");
    }

    @Override
    public void setServiceName(String serviceName) {
        this.setTag("service", serviceName);
    }

    public String getMethodName() {
        return this.getTagsWithStr().get("method");
    }

    @Override
    public void setMethodName(String methodName) {
        this.setTag("method",methodName);
    }

    public String getTargetApp(){
        return this.getTagsWithStr().get("remote.app");
    }

    @Override
    public void setTargetApp(String targetApp) {
        this.setTag("remote.app",targetApp);
    }
}
