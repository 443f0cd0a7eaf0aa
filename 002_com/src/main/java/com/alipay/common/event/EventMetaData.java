/*
 * Mutable holder for an event's code, name, type and description strings. No field is validated,
 * and each stays null until its setter runs, so readers must allow for missing values.
 */
package com.alipay.common.event;

/**
 * 事件元数据：事件码、名称、类型和描述
 */
public class EventMetaData {

	private String eventCode;

	private String eventName;

	private String eventType;

	private String description;

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
