/*
 * Finds the geographic segment that contains an IPv4 address. Segments sit in a map sorted by
 * their start address, and subclasses fill it when Spring calls afterPropertiesSet. The string
 * lookup packs the dotted form into a long and then reuses the numeric lookup.
 */
package com.alipay.common.lang.ip;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.factory.InitializingBean;

/**
 * IP库基类：子类在 afterPropertiesSet 中把每个IP段按起始IP放入 ipMap 和 starts.
 */
public abstract class AbstractIPRepository implements IPRepository, InitializingBean {

    /** 起始IP -> IP段信息，按起始IP排序 */
    protected TreeMap<Long, IPInfo> ipMap  = new TreeMap<Long, IPInfo>();

    /** 各IP段的起始IP */
    protected List<Long>            starts = new ArrayList<Long>();

    public IPInfo getIPInfo(long ip) {
        Map.Entry<Long, IPInfo> entry = ipMap.floorEntry(ip);
        // The end address is inclusive and must be non-null in every stored entry; with segments
        // 100-199 and 300-399, ip 250 floors to 100 and returns null because 250 > 199.
        if (entry == null || ip > entry.getValue().getIpEnd().longValue()) {
            return null;
        }
        return entry.getValue();
    }

    /**
     * @param ip 点分十进制IP，如 "202.96.128.68"；格式不对时返回null
     */
    public IPInfo getIPInfo(String ip) {
        if (ip == null) {
            return null;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return null;
        }
        long value = 0;
        try {
            for (int i = 0; i < 4; i++) {
                int part = Integer.parseInt(parts[i]);
                if (part < 0 || part > 255) {
                    return null;
                }
                value = (value << 8) | part;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return getIPInfo(value);
    }

    public Map getIpMap() {
        return ipMap;
    }

    public abstract void afterPropertiesSet() throws Exception;
}
