/*
 * Holds one event's fields as a plain bean with a getter and setter for each field, plus a
 * Properties map for named extra values. getProperty and setProperty read and write that map, and
 * toString prints every field by reflection.
 */
package com.telteza.biz.event.domain;

import java.util.Date;
import java.util.Properties;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 事件
 */
public class Event {

    /**
     * Every scalar field stays null until it is set; nothing in this class checks a value or gives
     * it a default.
     */
    private String id;
    private String userId;
    private String operatorId;
    private String externalId;
    private String clientIp;
    private String clientMac;
    private String clientId;
    private String serverId;
    private String moduleId;
    private String eventType;
    private String eventName;
    private String eventMainTarget;
    private String eventMainTargetType;
    private String eventSuppTarget;
    private String eventSuppTargetType;
    private String sessionId;
    private String accountNo;
    /**
     * The setter stores the given Date reference, so changes the caller later makes to that Date
     * object also show up here.
     */
    private Date gmtOccur;

    /**
     * Starts as an empty map, so getProperty and setProperty work without a prior setProperties
     * call. setProperties replaces the map, and passing null there makes both of those calls throw
     * NullPointerException.
     */
    private Properties properties = new Properties();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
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

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventMainTarget() {
        return eventMainTarget;
    }

    public void setEventMainTarget(String eventMainTarget) {
        this.eventMainTarget = eventMainTarget;
    }

    public String getEventMainTargetType() {
        return eventMainTargetType;
    }

    public void setEventMainTargetType(String eventMainTargetType) {
        this.eventMainTargetType = eventMainTargetType;
    }

    public String getEventSuppTarget() {
        return eventSuppTarget;
    }

    public void setEventSuppTarget(String eventSuppTarget) {
        this.eventSuppTarget = eventSuppTarget;
    }

    public String getEventSuppTargetType() {
        return eventSuppTargetType;
    }

    public void setEventSuppTargetType(String eventSuppTargetType) {
        this.eventSuppTargetType = eventSuppTargetType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public Date getGmtOccur() {
        return gmtOccur;
    }

    public void setGmtOccur(Date gmtOccur) {
        this.gmtOccur = gmtOccur;
    }

    /**
     * Returns the live map, so changes made through it are seen by getProperty and setProperty.
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Replaces the map by reference; values set earlier through setProperty are not carried over.
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Returns null when the name is absent. Properties.getProperty also checks any defaults of a
     * map passed to setProperties.
     */
    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    /**
     * Properties is a Hashtable, so a null name or a null value throws NullPointerException here.
     */
    public void setProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    /**
     * reflectionToString lists every field, including the properties map, as
     * ClassName@hash[field=value,...].
     */
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
