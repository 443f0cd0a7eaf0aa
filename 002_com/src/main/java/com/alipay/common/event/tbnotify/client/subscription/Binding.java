/*
 * Holds the settings of one subscription: the topic, the group, whether it is persistent, the
 * cache watermark used when it is persistent, and the object that holds all the subscription's
 * properties. It is a mutable bean whose setters store values without checks.
 */
package com.alipay.common.event.tbnotify.client.subscription;

import com.taobao.hsf.notify.client.SubscriptMsgDetailInfo;

/**
 * Before any setter runs, group is an empty string rather than null, persistence is false,
 * waterMark is -1, and topic and the detail info are null.
 */
public class Binding {
	/**
	 * 订阅的主题.
	 * 
	 */
	private String topic;
	
	/**
	 * 订阅Group.
	 * 
	 */
	private String group = "";

	/**
	 * 是否持久化.
	 * 
	 */
	private boolean persistence = false;

	/**
	 * 持久化时的缓存watermark.
	 * 
	 */
	private int waterMark = -1;
	
	/**
	 * 表示一个订阅的所有属性
	 */
	private SubscriptMsgDetailInfo subscriptMsgDetailInfo;

	public String getTopic() {
		return topic;
	}

	public void setTopic(final String topic) {
		this.topic = topic;
	}
	
	public String getGroup() {
		return group;
	}

	public void setGroup(final String group) {
		this.group = group;
	}

	public boolean isPersistence() {
		return persistence;
	}

	public void setPersistence(boolean persistence) {
		this.persistence = persistence;
	}

	public int getWaterMark() {
		return this.waterMark;
	}

	public void setWaterMark(int waterMark) {
		this.waterMark = waterMark;
	}

	public SubscriptMsgDetailInfo getSubscriptMsgDetailInfo() {
		return subscriptMsgDetailInfo;
	}

	public void setSubscriptMsgDetailInfo(
			final SubscriptMsgDetailInfo subscriptMsgDetailInfo) {
		this.subscriptMsgDetailInfo = subscriptMsgDetailInfo;
	}
	
}
