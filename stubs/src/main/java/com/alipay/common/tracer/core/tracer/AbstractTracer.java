/* Stand-in for the maker's SOFATracer core AbstractTracer: builds the SofaTracer with one DiskReporterImpl per
   side from the hooks the subclass declares, and runs the client send/receive and server receive/send flow on
   the thread's current span (written from this repository's callers). */
package com.alipay.common.tracer.core.tracer;

import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.context.trace.SofaTraceContext;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.core.reporter.digest.DiskReporterImpl;
import com.alipay.common.tracer.core.reporter.facade.Reporter;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

import java.util.Map;

public abstract class AbstractTracer {

    protected SofaTracer sofaTracer;

    public AbstractTracer(String tracerType) {
        this(tracerType, true, true);
    }

    public AbstractTracer(String tracerType, boolean clientTracer, boolean serverTracer) {
        SofaTracer.Builder builder = new SofaTracer.Builder(tracerType);
        if (clientTracer) {
            builder.withClientReporter(generateReporter(getClientDigestReporterLogName(),
                getClientDigestReporterRollingKey(), getClientDigestReporterLogNameKey(),
                getClientDigestEncoder(), generateClientStatReporter()));
        }
        if (serverTracer) {
            builder.withServerReporter(generateReporter(getServerDigestReporterLogName(),
                getServerDigestReporterRollingKey(), getServerDigestReporterLogNameKey(),
                getServerDigestEncoder(), generateServerStatReporter()));
        }
        this.sofaTracer = builder.build();
    }

    private Reporter generateReporter(String logName, String rollingKey, String logNameKey,
                                      SpanEncoder<SofaTracerSpan> encoder,
                                      AbstractSofaTracerStatisticReporter statReporter) {
        if (logName == null) {
            return null;
        }
        return new DiskReporterImpl(logName, SofaTracerConfiguration.getRollingPolicy(rollingKey),
            SofaTracerConfiguration.getLogReserveConfig(logNameKey), encoder, statReporter);
    }

    protected abstract String getClientDigestReporterLogName();

    protected abstract String getClientDigestReporterRollingKey();

    protected abstract String getClientDigestReporterLogNameKey();

    protected abstract SpanEncoder<SofaTracerSpan> getClientDigestEncoder();

    protected abstract AbstractSofaTracerStatisticReporter generateClientStatReporter();

    protected abstract String getServerDigestReporterLogName();

    protected abstract String getServerDigestReporterRollingKey();

    protected abstract String getServerDigestReporterLogNameKey();

    protected abstract SpanEncoder<SofaTracerSpan> getServerDigestEncoder();

    protected abstract AbstractSofaTracerStatisticReporter generateServerStatReporter();

    /** starts a client span, child of the current span (which becomes its parent), and makes it current */
    public SofaTracerSpan clientSend(String operationName) {
        SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
        SofaTracerSpan parent = sofaTraceContext.pop();
        SofaTracerSpan clientSpan;
        try {
            SofaTracerSpanContext ctx;
            if (parent == null) {
                ctx = SofaTracerSpanContext.rootStart();
            } else {
                SofaTracerSpanContext parentCtx = parent.getSofaTracerSpanContext();
                ctx = new SofaTracerSpanContext(parentCtx.getTraceId(), parentCtx.nextChildContextId());
                ctx.setSampled(parentCtx.isSampled());
                ctx.addBizBaggage(parentCtx.getBizBaggage());
                ctx.addSysBaggage(parentCtx.getSysBaggage());
            }
            clientSpan = new SofaTracerSpan(sofaTracer, System.currentTimeMillis(), null,
                operationName, ctx, null);
            if (parent == null) {
                ctx.setSampled(sofaTracer.getSampler().sample(clientSpan).isSampled());
            }
        } catch (Throwable t) {
            SelfLog.errorWithTraceId("Client Send Error And Restart by Root Span", t);
            clientSpan = errorRecover(parent == null ? null : parent.getSofaTracerSpanContext()
                .getBizBaggage(), parent == null ? null : parent.getSofaTracerSpanContext()
                .getSysBaggage());
        }
        clientSpan.setTag("span.kind", "client");
        clientSpan.setTag("current.thread.name", Thread.currentThread().getName());
        clientSpan.setParentSofaTracerSpan(parent);
        sofaTraceContext.push(clientSpan);
        return clientSpan;
    }

    protected void clientReceiveTagFinish(SofaTracerSpan clientSpan, String resultCode) {
        clientSpan.setTag("result.code", resultCode);
        clientSpan.finish();
    }

    public SofaTracerSpan serverReceive() {
        SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
        SofaTracerSpan serverSpan = sofaTraceContext.pop();
        if (serverSpan == null) {
            serverSpan = new SofaTracerSpan(sofaTracer, System.currentTimeMillis(), null, "",
                SofaTracerSpanContext.rootStart(), null);
        }
        serverSpan.setTag("span.kind", "server");
        sofaTraceContext.push(serverSpan);
        return serverSpan;
    }

    /** finishes the current (server) span and restores its parent */
    public void serverSend(String resultCode) {
        SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
        SofaTracerSpan serverSpan = sofaTraceContext.pop();
        if (serverSpan == null) {
            return;
        }
        serverSpan.setTag("result.code", resultCode);
        serverSpan.finish();
        // This stub makes the parent span current again. SOFATracer's serverSend clears the
        // thread's whole trace context in a finally block, so there no span stays current after a
        // server send, even when none was popped.
        if (serverSpan.getParentSofaTracerSpan() != null) {
            sofaTraceContext.push(serverSpan.getParentSofaTracerSpan());
        }
    }

    protected SofaTracerSpan errorRecover(Map<String, String> bizBaggage,
                                          Map<String, String> sysBaggage) {
        SofaTracerSpanContext ctx = SofaTracerSpanContext.rootStart();
        ctx.addBizBaggage(bizBaggage);
        ctx.addSysBaggage(sysBaggage);
        return new SofaTracerSpan(sofaTracer, System.currentTimeMillis(), null, "", ctx, null);
    }

    public SofaTracer getSofaTracer() {
        return sofaTracer;
    }
}
