/*
 * Holds an injected route map for router subclasses to read; it stays null until the setter runs.
 */
package com.telteza.biz.event.impl;

import com.telteza.biz.event.EventRouter;

import java.util.Map;

/**
 * 封装路由表信息
 * <p> 路由表信息可以通过setter进行注入
 *
 */
public abstract class BaseEventRouter implements EventRouter{

	private Map routeMap = null;
	
	public Map getRouteMap() {
		return routeMap;
	}

	public void setRouteMap(Map routeMap) {
		this.routeMap = routeMap;
	}
}
