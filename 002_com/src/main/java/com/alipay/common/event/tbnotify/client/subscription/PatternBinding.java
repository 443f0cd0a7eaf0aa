/*
 * Binding subtype holding one pattern string, null until setPattern is called.
 */
package com.alipay.common.event.tbnotify.client.subscription;

public class PatternBinding extends Binding {

	private String pattern;

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
