/*
 * Wraps a task so that the log context of the thread that builds it is used on whichever thread
 * later runs it. The current log context is cloned and the builder's thread id stored when the
 * object is built. call() installs the clone only when it runs on a different thread, then
 * delegates to doCall(). Any throwable is reported to a shared biz-fail tracer and rethrown. The
 * finally block clears the thread's context only in the same foreign-thread case.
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
import java.util.concurrent.Callable;

public abstract class TracerCallable<V> implements Callable<V> {
    private static final CommonTracer commonTracer = TracerFactory.getCommonTracer(
            TracerConfiguration.getLogName(TracerSystemLogEnum.BIZ_FAIL), ContextType.TYPE_BIZ_FAIL,
            TracerConfiguration.getRollingPolicy(TracerSystemLogEnum.BIZ_FAIL),
            TracerConfiguration.getLogReverseDay(TracerSystemLogEnum.BIZ_FAIL));
    /**
     * The clone is taken when the task is built, so it reflects the builder's context, not the
     * runner's.
     */
    private AbstractLogContext abstractLogContext = TracerContextUtil.cloneLogContext();
    private long                  tid             = Thread.currentThread().getId();

    @Override
    public V call() throws Exception {
        // On the builder's own thread (for example when the executor runs the task inline), set()
        // is skipped, because it would clear that thread's whole span stack.
        if (!isCurrentThreadRunning()) {
            AbstractLogContext.set(abstractLogContext);
            if (abstractLogContext != null) {
                SpanExtensionFactory.logStartedSpan(abstractLogContext);
            }
        }
        try {
            return doCall();
        } catch (Throwable throwable) {
            ErrorTracer.reportError(commonTracer, AbstractLogContext.get(),
                    ContextType.TYPE_BIZ_FAIL, "biz_error", Collections.emptyMap(), throwable);
            // Checked exceptions and errors alike reach the caller wrapped in BizRuntimeException.
            throw new BizRuntimeException(throwable);
        } finally {
            // This repeats the entry check so that only a context installed by this call is
            // cleared.
            if (!isCurrentThreadRunning()) {
                AbstractLogContext.set(null);
                if (abstractLogContext != null) {
                    SpanExtensionFactory.logStoppedSpanInRunnable(abstractLogContext);
                }
            }
        }
    }

    public abstract V doCall() throws Exception;

    private boolean isCurrentThreadRunning() {
        return Thread.currentThread().getId() == tid;
    }
}
