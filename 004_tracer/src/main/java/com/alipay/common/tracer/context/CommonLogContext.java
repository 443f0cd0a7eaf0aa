/*
 * Builds a generic log record whose extra fields are appended as ordered slot strings. Trace id,
 * rpc id and current app are borrowed from the log context that was current when this one was
 * constructed. It yields no statistics key, never reports success and cannot be cloned.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.mock.MockSofaTracer;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通用的链路日志上下文：
 * 可以根据档位进行设置扩展字段
 *
 */
public class CommonLogContext extends AbstractLogContext {

	/**
	 * Slot values kept in append order, which is the field order of the record.
	 */
	private List<String> slots;
	private AbstractLogContext backupLogContext;

	public CommonLogContext() {
		this(MockSofaTracer.getMockSofaTracer(), System.currentTimeMillis(), "",
            SofaTracerSpanContext.rootStart(), null);
	}

	public CommonLogContext(SofaTracer sofaTracer, long startTime, String operationName,
                            SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
		super(sofaTracer, startTime, null, operationName, sofaTracerSpanContext, tags);
		this.slots = new ArrayList<String>();
		// Captured once here, so a later switch of the current context does not change what the
		// delegating getters return.
		this.backupLogContext = AbstractLogContext.get();
	}

	/**
	 * 设置链路日志的日志类型
	 * @param logType
	 */
	public void setLogType(char logType) {
		// Wraps the char as a one-character string; for example, ContextType.TYPE_COMMON 'd'
		// becomes "d".
		String logTypeStr = new String(new char[] { logType });
		this.setLogType(logTypeStr);
	}

	/**
	 * 存放LOG各个字段的顺序，以及各个字段的类型
	 * @param slot
	 */
	public void addSlot(String slot) {
		if (slot == null) {
			// Null becomes an empty string, so every call still occupies one position and later
			// slots keep their index.
			slot = "";
		}
		this.slots.add(slot);
	}

	/**
	 * 得到LOG中增加的各个字段值
	 * @return slots
	 */
	public List<String> getSlots() {
		// Returns the live list, so a caller that modifies it changes this context's slots.
		return this.slots;
	}

	/**
	 * 获取TraceId
	 * @return TraceId
	 */
	@Override
	public String getTraceId() {
		// Returns an empty string when no context was current at construction; the same holds for
		// rpc id and current app.
		return backupLogContext == null ? "" : backupLogContext.getTraceId();
	}

	/**
	 * 获取RpcId
	 * @return RpcId
	 */
	@Override
	public String getRpcId() {
		return backupLogContext == null ? "" : backupLogContext.getRpcId();
	}

	/**
	 * 获取当前应用名
	 * @return 当前应用名
	 */
	@Override
	public String getCurrentApp() {
		return backupLogContext == null ? "" : backupLogContext.getCurrentApp();
	}

	@Override
	public AbstractLogContext cloneInstance() {
		throw new UnsupportedOperationException("CloneInstance in CommonLogContext");
	}

	@Override
	public boolean isSuccess(){
		return false;
	}

	@Override
	public StatKey getStatKey() {
		return null;
	}
}
