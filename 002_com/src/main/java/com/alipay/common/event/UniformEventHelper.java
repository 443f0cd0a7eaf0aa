/*
 * Static bridge to UniformEvent's package-private local transaction fields, plus a step that moves
 * an event into a shared instance context.
 */
package com.alipay.common.event;

import com.alipay.common.event.shared.InstanceIdWrapper;

/**
 * Description: 对UniformEvent操作的辅助类
 * 
 */
public class UniformEventHelper {

	public static void setLocalTxMode(UniformEvent event, boolean localTxMode) {
		event.setLocalTxMode(localTxMode);
	}

	public static boolean isLocalTxMode(UniformEvent event) {
		return event.isLocalTxMode();
	}

	public static void setLocalDatasourceId(UniformEvent event, String localDatasourceId) {
		event.setLocalDatasourceId(localDatasourceId);
	}

	public static String getLocalDatasourceId(UniformEvent event) {
		return event.getLocalDatasourceId();
	}
	
	/**
	 * Wraps whatever topic the event already holds, so call it after setTopic; the instance id is
	 * also kept under the "^instanceId$" property.
	 */
	public static void setSharedContext(UniformEvent event, String instanceId) {
		String sharedTopic = InstanceIdWrapper.wrapInstanceId(instanceId, event.getTopic());
		event.setTopic(sharedTopic);
		event.setProperty("^instanceId$", instanceId);
	}
}
