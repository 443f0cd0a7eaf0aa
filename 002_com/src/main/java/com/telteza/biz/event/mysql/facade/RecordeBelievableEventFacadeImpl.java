/*
 * Records where a user acted from when the event's name is in the configured believable list. The
 * client IP is resolved into city, province and country and stored as a user IP row, and a
 * non-empty client MAC is stored as a user MAC row. getIPInfo normalises the lookup so recordEvent
 * only has to test for empty fields.
 */
package com.telteza.biz.event.mysql.facade;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.lang.ip.IPInfo;
import com.alipay.common.lang.ip.IPRepository;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.mysql.service.UserIpsDAOService;
import com.telteza.biz.event.mysql.service.UserMacsDAOService;
import com.normerix.biz.dal.extra.dataobject.IpDO;
import com.normerix.biz.dal.extra.dataobject.MacDO;

/**
 * 记录可信事件的行为
 * 
 * 
 */
public class RecordeBelievableEventFacadeImpl implements RecordeBelievableEventFacade {
    /**
     * Event names that count as believable. While this is null, recordEvent logs a warning and
     * records nothing, and an empty array matches no event.
     */
    private String[] believableEventName = null;
    private UserIpsDAOService userIpsDAOService;
    private UserMacsDAOService userMacsDAOService;

    private static String DEFAULT_CITY_MEMO = "CTU记录用户可信城市";
    private static String DEFAULT_MAC_MEMO = "CTU记录用户可信MAC";
    private IPRepository ipRepository = null;

    public void setIpRepository(IPRepository ipRepository) {
        this.ipRepository = ipRepository;
    }

    public void setUserIpsDAOService(UserIpsDAOService userIpsDAOService) {
        this.userIpsDAOService = userIpsDAOService;
    }

    public void setUserMacsDAOService(UserMacsDAOService userMacsDAOService) {
        this.userMacsDAOService = userMacsDAOService;
    }

    public void setBelievableEventName(String[] believableEventName) {
        this.believableEventName = believableEventName;
    }

    @Override
    public void recordEvent(Event eventEO) {
        boolean believable = false;
        // Names are compared exactly, and the first match ends the scan.
        if (believableEventName != null) {
            for (int i = 0; i < believableEventName.length; i++) {
                if (StringUtil.equals(eventEO.getEventName(), believableEventName[i])) {
                    believable = true;
                    break;
                }
            }
        } else {
            MsgClientLoggerFactory.getRootLogger().warn("没有设置可信事件");
            return;
        }
        if (believable) {
            // 获得IP信息
            com.alipay.common.lang.ip.IPInfo ipInfo = null;
            ipInfo = this.getIPInfo(eventEO.getClientIp());
            // An IP row is written only if the lookup gives a city or a country. A blank or
            // unknown IP skips the IP row, but the MAC step below still runs.
            if (null == ipInfo
                    || (StringUtil.isEmpty(ipInfo.getCity()) && StringUtil.isEmpty(ipInfo
                            .getCountry()))) {
                //没有得到城市和国家信息,不需要记录
            } else {
                IpDO ipDO = new IpDO();
                // The city column falls back to the country, so an IP resolved only to country X
                // is stored with city X.
                if (StringUtil.isNotEmpty(ipInfo.getCity())) {
                    ipDO.setCity(ipInfo.getCity());
                } else {
                    ipDO.setCity(ipInfo.getCountry());
                }
                // An empty province is replaced by the city, which is null when only the country
                // was found. This changes the ipInfo object itself.
                if (StringUtil.isEmpty(ipInfo.getProvince())) {
                    ipInfo.setProvince(ipInfo.getCity());
                }
                ipDO.setCountry(ipInfo.getCountry());
                ipDO.setProvince(ipInfo.getProvince());
                // The memo is the fixed prefix followed by the event name, and the modify time is
                // the event's occurrence time.
                ipDO.setMemo(DEFAULT_CITY_MEMO + eventEO.getEventName());
                ipDO.setIp(eventEO.getClientIp());
                ipDO.setUserId(eventEO.getUserId());
                ipDO.setGmtModify(eventEO.getGmtOccur());
                userIpsDAOService.insert(ipDO);
            }
            if (StringUtil.isNotEmpty(eventEO.getClientMac())) {
                MacDO macDO = new MacDO();
                macDO.setMac(eventEO.getClientMac());
                macDO.setUserId(eventEO.getUserId());
                macDO.setGmtModify(eventEO.getGmtOccur());
                macDO.setMemo(DEFAULT_MAC_MEMO + eventEO.getEventName());
                userMacsDAOService.insert(macDO);
            }

        }

    }

    /** 查询IP信息,查不到时返回空的IPInfo */

    public IPInfo getIPInfo(String ip) {
        com.alipay.common.lang.ip.IPInfo ipInfo = null;
        // A null or blank IP skips the repository. A null result from either branch becomes an
        // empty IPInfo, so this method never returns null.
        if (StringUtil.trimToNull(ip) == null) {
            ipInfo = null;
        } else {
            ipInfo = ipRepository.getIPInfo(ip);
        }
        if (ipInfo == null) {
            ipInfo = new com.alipay.common.lang.ip.IPInfo();
        }

        // 去除前后空格
        ipInfo.setCity(StringUtil.trimToNull(ipInfo.getCity()));
        ipInfo.setProvince(StringUtil.trimToNull(ipInfo.getProvince()));
        ipInfo.setCountry(StringUtil.trimToNull(ipInfo.getCountry()));
        ipInfo.setDistrict(StringUtil.trimToNull(ipInfo.getDistrict()));
        ipInfo.setAddress(StringUtil.trimToNull(ipInfo.getAddress()));
        return ipInfo;

    }

}
