/*
 * This is the Runnable counterpart of TracerCallable. A clone of the building thread's log context
 * and that thread's id are captured when the object is built. run() installs the clone and logs a
 * started span only on another thread, then calls doRun(). Any throwable is reported to the
 * biz-fail tracer and rethrown as BizRuntimeException. The finally block clears the context and
 * logs the span as stopped.
 */
package com.alipay.common.tracer.concurrent;

import com.alipay.common.tracer.BizRuntimeException;
import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.ContextType;
import com.alipay.common.tracer.core.extensions.SpanExtensionFactory;
import com.alipay.common.tracer.core.reporter.type.TracerSystemLogEnum;
import com.alipay.common.tracer.tracer.CommonTracer;
import com.alipay.common.tracer.tracer.ErrorTracer;
import com.alipay.common.tracer.util.TracerContextUtil;

import java.util.Collections;

public abstract class TracerRunnable implements Runnable {
    private static final CommonTracer commonTracer = TracerFactory.getCommonTracer(
            TracerConfiguration.getLogName(TracerSystemLogEnum.BIZ_FAIL), ContextType.TYPE_BIZ_FAIL,
            TracerConfiguration.getRollingPolicy(TracerSystemLogEnum.BIZ_FAIL),
            TracerConfiguration.getLogReverseDay(TracerSystemLogEnum.BIZ_FAIL));
    private AbstractLogContext    abstractLogContext = TracerContextUtil.cloneLogContext();

    private long                  tid                = Thread.currentThread().getId();

    public abstract void doRun();

    @Override
    public void run() {
        // The context is swapped in only off the building thread, since set() clears the running
        // thread's existing stack.
        if (!isCurrentThreadRunning()) {
            AbstractLogContext.set(abstractLogContext);
            if (abstractLogContext != null) {
                SpanExtensionFactory.logStartedSpan(abstractLogContext);
            }
        }
        try {
            doRun();
        } catch (Throwable throwable) {
            ErrorTracer.reportError(commonTracer, AbstractLogContext.get(),
                    ContextType.TYPE_BIZ_FAIL, "biz_error", Collections.emptyMap(), throwable);
            // Callers see BizRuntimeException even for errors thrown by doRun().
            throw new BizRuntimeException(throwable);
        } finally {
            // Clearing is limited to the case where the context was installed above, so an inline
            // run keeps the caller's context.
            if (!isCurrentThreadRunning()) {
                AbstractLogContext.set(null);
                if (abstractLogContext != null) {
                    SpanExtensionFactory.logStoppedSpanInRunnable(abstractLogContext);
                }
            }
        }
    }

    private boolean isCurrentThreadRunning() {
        return Thread.currentThread().getId() == tid;
    }
}
