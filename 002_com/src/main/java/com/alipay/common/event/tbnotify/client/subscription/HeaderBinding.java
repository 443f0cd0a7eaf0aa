/*
 * Binding subtype holding one expression string, null until setExpression is called.
 */
package com.alipay.common.event.tbnotify.client.subscription;

public class HeaderBinding extends Binding {

	private String expression;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
}
