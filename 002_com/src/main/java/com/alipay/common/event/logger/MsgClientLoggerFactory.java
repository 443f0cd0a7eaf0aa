/*
 * Hands out logger proxies that wrap the broker client's logger of a given name. The root and
 * local-event proxies are built once when the class loads and are then shared; any other name gets
 * a new proxy on each call.
 */
package com.alipay.common.event.logger;

import com.alibaba.common.lang.StringUtil;
import com.taobao.notify.logger.MsgBrokerClientLoggerFactory;

/**
 * Factory of msg client logger
 *
 */
public class MsgClientLoggerFactory {
	private static final String ROOT_LOG_CONFIG = "com.alipay.common.event";
	private static final String LOCALEVENT_LOG_CONFIG = "com.alipay.common.event.ext.localevent";

	private static final MsgClientLoggerProxy rootLogger = getLogger(ROOT_LOG_CONFIG);
	private static final MsgClientLoggerProxy localeventLogger = getLogger(LOCALEVENT_LOG_CONFIG);

	public static MsgClientLoggerProxy getRootLogger() {
		return rootLogger;
	}

	public static MsgClientLoggerProxy getLocalEventLogger() {
		return localeventLogger;
	}

	/**
	 * Returns null instead of a proxy when the name is null or blank.
	 */
	public static MsgClientLoggerProxy getLogger(String name) {
		if (StringUtil.isNotBlank(name)) {
			return new MsgClientLoggerProxy(MsgBrokerClientLoggerFactory.getLogger(name));
		}
		else {
			return null;
		}
	}
}
