/*
 * Helpers for shadow-test traffic: one sets an event's zoneUid to a fixed marker when the tracer
 * reports a shadow test, the other maps two-digit numeric uids to their marked form through
 * ZoneClientUtil.
 */
package com.alipay.common.event.impl;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.tracer.biz.util.TracerBizUtil;
import com.alipay.zoneclient.util.ZoneClientUtil;

import org.apache.commons.lang.StringUtils;

public class ShadowTestHelper {

    private static final String TEST_PROPERTY_VALUE = "0A";

    /**
     * 设置影子链路的ZoneUid，便于识别。
     *
     * @param uniformEvent
     */
    public static void setTestProperty(UniformEvent uniformEvent) {

        // Exceptions, including any from the tracer check, are logged with the event id and
        // swallowed, so event building continues.
        try {
            if (StringUtils.isBlank(uniformEvent.getZoneUid()) && TracerBizUtil.isShadowTest()) {
                uniformEvent.setZoneUid(TEST_PROPERTY_VALUE);
            }
        } catch (Exception e) {
            MsgClientLoggerFactory.getRootLogger().error(
                "Error occurs when setTestProperty, eventId [" + uniformEvent.getId() + "]", e);
        }
    }

    /**
     * 影子链路，将用户的uid转为zc内部标识的uid。
     *
     * @param zoneUid
     * @return 转换后的uid
     */
    public static String getTestUid(String zoneUid) {
        // For example "37" is converted, while "3A", "370" or a blank value are returned
        // unchanged.
        if (StringUtil.isNotBlank(zoneUid) && zoneUid.length() == 2) {
            //只有纯数字，才需要转化的内部uid
            if (zoneUid.charAt(0) >= '0' && zoneUid.charAt(0) <= '9' && zoneUid.charAt(1) >= '0'
                    && zoneUid.charAt(1) <= '9') {
                return ZoneClientUtil.convertToMarkUid(zoneUid);
            }
        }
        return zoneUid;
    }

}
