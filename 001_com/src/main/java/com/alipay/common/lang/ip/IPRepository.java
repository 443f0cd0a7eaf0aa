/*
 * Contract for looking up IP details by numeric or string address and reloading the data.
 */
package com.alipay.common.lang.ip;

import java.util.Map;

public interface IPRepository {
    public IPInfo getIPInfo(long ip);

    public IPInfo getIPInfo(String ip);

    public void refreshData() throws Exception;

    /**
     * 读取ip库
     * @return Map
     */
    public Map getIpMap();
}
