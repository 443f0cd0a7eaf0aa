package com.alipay.common.lang.security;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 操作环境.
 * 
 */
public class OperationEnvironment implements Serializable {

    /**
     * Fixed serial id. Changing it stops previously serialized environments from deserializing.
     */
    private static final long serialVersionUID = 2066683159811381116L;

    /**
     * Per-request client and server details. Every field is optional: strings and userExplorer
     * start null and controlSupported starts false. Nothing is validated.
     */
    private String            clientIp;

    private String            clientMac;

    private String            clientId;

    private String            serverIp;

    private String            serverName;

    private boolean           controlSupported;

    private String            controlVersion;

    private String            proxyIP;

    /**
     * Held as text, so no numeric range check applies to the port.
     */
    private String            proxyPort;

    private String            sessionId;

    private String            clientPCIDMac;

    private String            clientPCIDHwid;

    private String            clientPCIDGuid;

    /**
     * Null until set. ExplorerType.OTHER is a separate value meaning the browser could not be
     * identified.
     */
    private ExplorerType      userExplorer;

    private String            umidHardVersion;

    private String            umidSysInfo;

    private String            umidHardInfo;

    private String            umidSoftInfo;

    private String            umidSoftVersion;

    private String            umidRID;

    private String            os;

    /**
     * Leaves every field unset. OperationContext's constructor uses this form.
     */
    public OperationEnvironment() {

    }

    /**
     * Sets only the four address fields. Proxy, browser, umid, PCID, session and os fields stay
     * null.
     */
    public OperationEnvironment(String clientIp, String clientMac, String serverIp,
                                String serverName) {
        this.clientIp = clientIp;
        this.clientMac = clientMac;
        this.serverIp = serverIp;
        this.serverName = serverName;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getClientMac() {
        return clientMac;
    }

    public void setClientMac(String clientMac) {
        this.clientMac = clientMac;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public boolean isControlSupported() {
        return controlSupported;
    }

    public void setControlSupported(boolean supportControls) {
        this.controlSupported = supportControls;
    }

    public String getControlVersion() {
        return controlVersion;
    }

    public void setControlVersion(String controlVersion) {
        this.controlVersion = controlVersion;
    }

    @Override
    public String toString() {
        // Reflection output includes every field, among them the umid and PCID values, and it
        // appears in the OperationContext dump.
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * @return the proxyIP
     */
    public String getProxyIP() {
        return proxyIP;
    }

    /**
     * @param proxyIP
     *            the proxyIP to set
     */
    public void setProxyIP(String proxyIP) {
        this.proxyIP = proxyIP;
    }

    /**
     * @return the proxyPort
     */
    public String getProxyPort() {
        return proxyPort;
    }

    /**
     * @param proxyPort
     *            the proxyPort to set
     */
    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * 是否是透明代理
     * 
     * @return boolean
     */
    public boolean useProxy() {
        // True whenever proxyIP is non-null, even if it is empty. proxyPort is not consulted.
        return this.proxyIP != null;
    }

    /**
     * @return the clientId
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * @param clientId
     *            the clientId to set
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * @return the sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * @param sessionId
     *            the sessionId to set
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * @return the clientPCIDMac
     */
    public String getClientPCIDMac() {
        return clientPCIDMac;
    }

    /**
     * @param clientPCIDMac
     *            the clientPCIDMac to set
     */
    public void setClientPCIDMac(String clientPCIDMac) {
        this.clientPCIDMac = clientPCIDMac;
    }

    /**
     * @return the clientPCIDHwid
     */
    public String getClientPCIDHwid() {
        return clientPCIDHwid;
    }

    /**
     * @param clientPCIDHwid
     *            the clientPCIDHwid to set
     */
    public void setClientPCIDHwid(String clientPCIDHwid) {
        this.clientPCIDHwid = clientPCIDHwid;
    }

    /**
     * @return the clientPCIDGuid
     */
    public String getClientPCIDGuid() {
        return clientPCIDGuid;
    }

    /**
     * @param clientPCIDGuid
     *            the clientPCIDGuid to set
     */
    public void setClientPCIDGuid(String clientPCIDGuid) {
        this.clientPCIDGuid = clientPCIDGuid;
    }

    /**
     * @return the userExplorer
     */
    public ExplorerType getUserExplorer() {
        return userExplorer;
    }

    /**
     * @param userExplorer
     *            the userExplorer to set
     */
    public void setUserExplorer(ExplorerType userExplorer) {
        this.userExplorer = userExplorer;
    }

    /**
     * @return the umidSysInfo
     */
    public String getUmidSysInfo() {
        return umidSysInfo;
    }

    /**
     * @param umidSysInfo
     *            the umidSysInfo to set
     */
    public void setUmidSysInfo(String umidSysInfo) {
        this.umidSysInfo = umidSysInfo;
    }

    /**
     * @return the umidHardInfo
     */
    public String getUmidHardInfo() {
        return umidHardInfo;
    }

    /**
     * @param umidHardInfo
     *            the umidHardInfo to set
     */
    public void setUmidHardInfo(String umidHardInfo) {
        this.umidHardInfo = umidHardInfo;
    }

    /**
     * @return the umidSoftInfo
     */
    public String getUmidSoftInfo() {
        return umidSoftInfo;
    }

    /**
     * @param umidSoftInfo
     *            the umidSoftInfo to set
     */
    public void setUmidSoftInfo(String umidSoftInfo) {
        this.umidSoftInfo = umidSoftInfo;
    }

    /**
     * @return the umidHardVersion
     */
    public String getUmidHardVersion() {
        return umidHardVersion;
    }

    /**
     * @param umidHardVersion
     *            the umidHardVersion to set
     */
    public void setUmidHardVersion(String umidHardVersion) {
        this.umidHardVersion = umidHardVersion;
    }

    /**
     * @return the umidSoftVersion
     */
    public String getUmidSoftVersion() {
        return umidSoftVersion;
    }

    /**
     * @param umidSoftVersion
     *            the umidSoftVersion to set
     */
    public void setUmidSoftVersion(String umidSoftVersion) {
        this.umidSoftVersion = umidSoftVersion;
    }

    /**
     * @return the umidRID
     */
    public String getUmidRID() {
        return umidRID;
    }

    /**
     * @param umidRID
     *            the umidRID to set
     */
    public void setUmidRID(String umidRID) {
        this.umidRID = umidRID;
    }

    /**
     * @return the os
     */
    public String getOs() {
        return os;
    }

    /**
     * @param os
     *            the os to set
     */
    public void setOs(String os) {
        this.os = os;
    }

}
