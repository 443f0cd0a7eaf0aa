package com.alipay.common.lang.security;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Serializable holder for the previous and current login IP, province, city, nation, version and
 * date. Every field is a plain string that may be null, and nothing here parses or validates it.
 */
public class LogonInfo implements Serializable {

    /**
     * Fixed serial id. Changing it stops instances serialized under this value from deserializing.
     */
    private static final long   serialVersionUID = 12345678521459658L;

    private String              lastLoginIp;
    private String              loginIp;
    private String              lastLoginProv;
    private String              lastLoginCity;
    private String              loginProv;
    private String              loginCity;
    private String              logonVersion;
    /**
     * Kept as text, unlike OperationPrincipal.lastLoginDate, which is a Date. No format is
     * enforced.
     */
    private String              lastLoginDate;

    /**
     * 上次登录国家
     */
    private String              lastLoginNation;

    /**
     * 本次登录国家
     */
    private String              loginNation;

    /**
     * @return the lastLoginIp
     */
    public String getLastLoginIp() {
        return lastLoginIp;
    }

    /**
     * @param lastLoginIp
     *            the lastLoginIp to set
     */
    public void setLastLoginIp(String lastLoginIp) {
        this.lastLoginIp = lastLoginIp;
    }

    /**
     * @return the loginIp
     */
    public String getLoginIp() {
        return loginIp;
    }

    /**
     * @param loginIp
     *            the loginIp to set
     */
    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    /**
     * @return the lastLoginProv
     */
    public String getLastLoginProv() {
        return lastLoginProv;
    }

    /**
     * @param lastLoginProv
     *            the lastLoginProv to set
     */
    public void setLastLoginProv(String lastLoginProv) {
        this.lastLoginProv = lastLoginProv;
    }

    /**
     * @return the lastLoginCity
     */
    public String getLastLoginCity() {
        return lastLoginCity;
    }

    /**
     * @param lastLoginCity
     *            the lastLoginCity to set
     */
    public void setLastLoginCity(String lastLoginCity) {
        this.lastLoginCity = lastLoginCity;
    }

    /**
     * @return the loginProv
     */
    public String getLoginProv() {
        return loginProv;
    }

    /**
     * @param loginProv
     *            the loginProv to set
     */
    public void setLoginProv(String loginProv) {
        this.loginProv = loginProv;
    }

    /**
     * @return the loginCity
     */
    public String getLoginCity() {
        return loginCity;
    }

    /**
     * @param loginCity
     *            the loginCity to set
     */
    public void setLoginCity(String loginCity) {
        this.loginCity = loginCity;
    }

    public String getLogonVersion() {
        return logonVersion;
    }

    public void setLogonVersion(String logonVersion) {
        this.logonVersion = logonVersion;
    }

    public String getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(String lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    /**
     * @return the lastLoginNation
     */
    public String getLastLoginNation() {
        return lastLoginNation;
    }

    /**
     * @param lastLoginNation
     *            the lastLoginNation to set
     */
    public void setLastLoginNation(String lastLoginNation) {
        this.lastLoginNation = lastLoginNation;
    }

    /**
     * @return the loginNation
     */
    public String getLoginNation() {
        return loginNation;
    }

    /**
     * @param loginNation
     *            the loginNation to set
     */
    public void setLoginNation(String loginNation) {
        this.loginNation = loginNation;
    }

    @Override
    public String toString() {
        // Reflection-based output lists every field, so a new field shows up here and in the
        // OperationContext dump with no extra code.
        return ToStringBuilder.reflectionToString(this);
    }

}
