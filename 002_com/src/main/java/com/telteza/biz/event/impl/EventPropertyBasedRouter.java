/*
 * Routes an event to one or more destinations by the value of one configured Event property.
 * Spring calls afterPropertiesSet first; it fails unless the property is set and Event has a
 * public no-argument getter for it. route then reads that property, picks the matching route-map
 * entry or else the "default" entry, and splits it on commas.
 */
package com.telteza.biz.event.impl;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.domain.Event;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.MethodUtils;
import org.springframework.beans.factory.InitializingBean;

public class EventPropertyBasedRouter extends BaseEventRouter implements
		InitializingBean {
	private String property = null;

	public void afterPropertiesSet() throws Exception {
		if (property == null) {
			throw new IllegalArgumentException("没有设置根据哪个属性判断路由路径");
		}
		String getMethodName = "get" + StringUtil.capitalize(property);
		Method method = MethodUtils.getAccessibleMethod(Event.class,
				getMethodName, new Class[] {});
		if (method == null) {
			throw new IllegalArgumentException("Event没有对属性[" + property
					+ "]的读取方法：" + getMethodName);
		}

	}

	/**
	 * Example: property eventType, value LOGIN, map {LOGIN: "a,b", default: "c"} gives [a, b]; a
	 * value absent from the map gives [c].
	 */
	public String[] route(Event event) {
		String[] dests = null;
		Map routeMap = getRouteMap();
		String propertyValue = getPropertyValue(event, property);
		String destStr = (String) routeMap.get("default");
		if (routeMap.containsKey(propertyValue)) {
			destStr = (String) routeMap.get(propertyValue);
		}
        if(MsgClientLoggerFactory.getRootLogger().isInfoEnabled()){
            MsgClientLoggerFactory.getRootLogger().info("事件["+event.getId()+"]的路由路径是："+destStr);
        }
		dests = StringUtil.split(destStr, ",");
		return dests;
	}

	/**
	 * Read failures are logged and return the initial value instead of throwing, so route still
	 * falls back through the map.
	 */
	protected String getPropertyValue(Event event, String propertyName) {
		String value = "";
		try {
			value = BeanUtils.getProperty(event, propertyName);
		} catch (Exception ex) {
			MsgClientLoggerFactory.getRootLogger().error(ex.getMessage(), ex);
		}
		return value;
	}

	public void setProperty(String property) {
		this.property = property;
	}

}
