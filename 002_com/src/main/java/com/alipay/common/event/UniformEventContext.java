/*
 * Per-delivery context handed to a listener; it carries a free-text description and a
 * rollback-only mark.
 */
package com.alipay.common.event;

/**
 * 消息监听上下文
 */
public class UniformEventContext {
	private String contextDesc;

	private boolean rollbackOnly = false;

	/**
	 * One-way: no method clears the mark once it is set.
	 */
	public void setRollbackOnly() {
		this.rollbackOnly = true;
	}

	public boolean isRollbackOnly() {
		return rollbackOnly;
	}

	public String getContextDesc() {
		return contextDesc;
	}

	public void setContextDesc(String contextDesc) {
		this.contextDesc = contextDesc;
	}

	public String toString() {
		return "rollbackOnly=" + rollbackOnly + ",contextDesc=" + contextDesc;
	}

}
