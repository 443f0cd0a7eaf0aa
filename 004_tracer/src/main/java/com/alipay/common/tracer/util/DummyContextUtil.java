/*
 * Builds placeholder spans of type DummyLogContext and installs or removes one as the context
 * returned by AbstractLogContext.get(). createDummyLogContext only runs when no context is
 * installed, and clearDummyLogContext undoes it. Both refuse to touch a context of any other type,
 * so a real context already in place is left alone. Every DummyLogContext made by the no-arg
 * constructor shares one tracer built when the nested class loads, and each reports no stat key
 * and a failed outcome.
 */
package com.alipay.common.tracer.util;

import com.alipay.common.tracer.PenAttrKeyEnum;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

/**
 * DummyContextUtil 工具类，用于在当前线程中创建和清除模拟的日志上下文.
 */
public class DummyContextUtil {
    /**
     * DummyLogContext 模拟的日志上下文.
     */
    public static class DummyLogContext extends AbstractLogContext {

        private static final String  DUMMY_TRACER_TYPE = "dummy";
        /**
         * Shared by every instance built through the no-arg constructor; it is assigned once in
         * the static block below.
         */
        private static SofaTracer    dummySofaTracer   = null;

        static {
            dummySofaTracer = new SofaTracer.Builder(DUMMY_TRACER_TYPE).build();
        }

        /**
         * Constructor.
         * @param span 根span
         */
        protected DummyLogContext(SofaTracerSpan span) {
            super(span);
        }

        /**
         * Starts a new root span context stamped with the current time under the shared dummy
         * tracer, so each call yields an independent root.
         */
        public DummyLogContext() {
            super(dummySofaTracer, System.currentTimeMillis(), null, DUMMY_TRACER_TYPE,
                SofaTracerSpanContext.rootStart(true), null);
        }

        @Override
        public AbstractLogContext cloneInstance() {
            // Copies through the protected span constructor, so the clone is still a
            // DummyLogContext and passes the instanceof checks in this class.
            return new DummyLogContext(this);
        }

        @Override
        public StatKey getStatKey() {
            return null;
        }

        @Override
        public boolean isSuccess() {
            // Always false, so TracerUtils.needCommit returns true for a dummy context whenever
            // sampling() has not already returned true.
            return false;
        }
    }

    /**
     * 在当前线程中创建 DummyLogContext，如果当前线程已存在上下文则抛出异常.
     * 
     * @throws Exception
     */
    public static void createDummyLogContext() throws Exception {

        // Any existing context, dummy or not, blocks creation, so a dummy can only be installed
        // into an empty slot.
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext != null) {
            throw new Exception(
                "Current tracer thread local is not null, and the tracer context type is: "
                        + abstractLogContext.getClass());
        }

        DummyLogContext dummyLogContext = new DummyLogContext();
        AbstractLogContext.set(dummyLogContext);
    }

    /**
     * 创建 span.
     * @return
     */
    public static SofaTracerSpan generateAndGetSpan() {
        return new DummyLogContext();
    }

    /**
     * 清除当前线程中的 DummyLogContext，如果当前上下文不是 DummyLogContext 则抛出异常.
     * 
     * @throws Exception
     */
    public static void clearDummyLogContext() throws Exception {

        // Clearing an empty slot has no effect, so a second call returns quietly.
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            return;
        }

        if (abstractLogContext instanceof DummyLogContext) {
            // Closes the dummy span first, then empties the slot so a later createDummyLogContext
            // succeeds.
            abstractLogContext.close();

            // 清空
            AbstractLogContext.set(null);
        } else {
            throw new Exception(
                "Current tracer context in thread local is not an instance of DummyLogContext, the actual type is "
                        + abstractLogContext.getClass());
        }
    }

    /**
     * 向当前线程中的 DummyLogContext 添加穿透属性.
     * 
     * @param penAttrKeyEnum
     *            penAttrKeyEnum.getName()作为键
     * @param value
     *            值
     * @throws Exception
     */
    @Deprecated
    public static void addPenetrateAttribute(PenAttrKeyEnum penAttrKeyEnum, String value)
                                                                                         throws Exception {

        // Writes the attribute straight into the dummy context without the
        // checkPenetrateAttributeLength step used by LoadTestUtil and TracerContextUtil; a missing
        // or non-dummy context throws.
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            throw new Exception("There is no tracer context in current thread local.");
        }

        if (abstractLogContext instanceof DummyLogContext) {
            abstractLogContext.addPenetrateAttribute(penAttrKeyEnum.getName(), value);
        } else {
            throw new Exception(
                "The tracer context in current thread local is not an instance of DummyLogContext, it's type is "
                        + abstractLogContext.getClass());
        }
    }
}
