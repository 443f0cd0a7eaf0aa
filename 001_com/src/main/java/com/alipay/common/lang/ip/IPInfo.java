/*
 * Serializable bean for one IPv4 address range and its country, province, city, district and
 * address, with plain getters and setters and no validation.
 */
package com.alipay.common.lang.ip;

import java.io.Serializable;

/**
 * 一个IP段的地理信息.
 */
public class IPInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Start of the range as a packed IPv4 number, the same value that subclasses of
     * AbstractIPRepository use as the map key.
     */
    private Long              ipStart;
    /**
     * Inclusive end of the range; AbstractIPRepository unboxes it on every lookup, so an entry
     * stored there without it fails with a NullPointerException.
     */
    private Long              ipEnd;
    private String            country;
    private String            province;
    private String            city;
    private String            district;
    private String            address;

    public Long getIpStart() {
        return ipStart;
    }

    public void setIpStart(Long ipStart) {
        this.ipStart = ipStart;
    }

    public Long getIpEnd() {
        return ipEnd;
    }

    public void setIpEnd(Long ipEnd) {
        this.ipEnd = ipEnd;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
