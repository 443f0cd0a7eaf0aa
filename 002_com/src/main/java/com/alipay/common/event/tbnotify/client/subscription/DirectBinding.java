/*
 * Binding subtype holding one event code string, null until setEventCode runs.
 */
package com.alipay.common.event.tbnotify.client.subscription;

public class DirectBinding extends Binding {

	private String eventCode;

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}
}
