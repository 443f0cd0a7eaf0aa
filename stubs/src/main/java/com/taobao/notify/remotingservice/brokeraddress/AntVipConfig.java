/* Stand-in for the maker's com.taobao.notify client (Notify message broker): shared-instance (AntVip) settings; set only in shared mode (written from this repository's callers). */
package com.taobao.notify.remotingservice.brokeraddress;

public class AntVipConfig {

    private String instanceId;

    private String zoneName;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
