/*
 * Carries one published event as a serializable bean: routing keys (topic, event code), publisher
 * and client identity, a payload object and a Properties bag for extension keys. The zone uid, ts
 * order and tenant id accessors are thin views over that bag, so they share storage with
 * getProperties. Host name and occurrence time are filled in at construction. The local
 * transaction fields are package-visible only and are reached from other packages through
 * UniformEventHelper. Multi-tenant uids live in a separate map that is turned into a string on
 * demand.
 */
package com.alipay.common.event;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.lang.SystemUtil;
import com.alipay.common.event.impl.ShadowTestHelper;
import com.alipay.tracer.biz.util.TracerBizUtil;
import com.taobao.notify.tools.StringTools;

import java.io.Serializable;
import java.security.Principal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.builder.ToStringBuilder;

public class UniformEvent implements Serializable {

	private static final long serialVersionUID = -7892050775365929135L;

	/**
	 * UniformEventFilter warns on every matched event that carries this topic or a blank one.
	 */
	public final static String DEFAULT_TOPIC = "TP_DEFAULT_UNIFORM_EVENT";

	/**
	 * Names for entries in the properties bag; they are plain keys, so setProperty with the same
	 * string replaces whatever is stored under them.
	 */
	public final static String PROPS_DELIVERY_COUNT = "^deliveryCount$";

	public final static String POST_TO_CLIENT_TIMEOUT = "^postTimeout$";

	public final static String SEND_TO_SERVER_TIMEOUT = "^sendTimeout$";

	public final static String TIME_TO_LIVE = "^timeToLive$"; // 事件失效时间（绝对时间）

	public final static String POST_DELAY_TIME = "^postDelayTime$"; // 事件投递延迟时间（相对时间）

	public final static String ZONE_UID = "zoneUid"; // 统一事件单元化标示

	public final static String TS_ORDER = "tsOrder";

	public final static String TENANT_ID = "tenantId";

	public final static String ALLOW_EXTEND_BATCH = "extendBatch";

	public final static String RZONE = "RZONE"; // 代表发的消息在RZONE

	public final static String MRZONE = "MRZONE";

	public final static String UZONE = "UZONE"; // 代表发的消息在UZONE

	public final static String MULTI_TENANT_ZONE_UID = "multiTenantZoneUid"; // 支持多个tenantId使用单元化uid

	/**
	 * Separators handed to StringTools.map2String when multiTenantUidMap is flattened.
	 */
	private static final String EQUAL = "=";

	private static final String AND = "&";

	// 是否是本地事务
	private boolean localTxMode = false;

	/**
	 * Unlike localEventDataSourceId below, this and localTxMode have only package-private
	 * accessors; outside code reaches them through UniformEventHelper.
	 */
	private String localDatasourceId = StringUtil.EMPTY_STRING;

	// 本地DB存储事件时用到的数据源ID
	private String localEventDataSourceId = StringUtil.EMPTY_STRING;

	private String id;

	private String topic;

	private String eventCode;

	private String eventType;

	private String eventName;

	private boolean transactional;

	private String eventTxSynListener;// 事件的实现的UniformEventTxSynListener的类名

	// 事件的发布者
	private String serverId;

	/**
	 * Defaults to the moment the object is constructed, not the moment it is sent; setGmtOccur
	 * overrides it.
	 */
	private Date gmtOccur = new Date();

	private String clientIp;

	private String clientMac;

	private String clientId;

	// PC标识
	private String clientPCIDMac;

	private String clientPCIDHwid;

	private String clientPCIDGuid;

	// 用户机器标识umid
	private String umidHardVersion;

	private String umidSysInfo;

	private String umidHardInfo;

	private String umidSoftInfo;

	private String umidRID;

	private String umidSoftVersion;

	private String sessionId;

	private Object eventPayload;

	private Principal principal;

	/**
	 * Backing store for every string-keyed extension; the zone uid, ts order and tenant id
	 * accessors all read and write here.
	 */
	private Properties properties = new Properties();

	// 发布事件的事务id
	private String txId;

	/**
	 * The default lies inside the 1 to 10 range that setPriority enforces.
	 */
	private int priority = 5;
	
	private boolean sendOnceMessage = false;
	
	private boolean crossIDC = false;
	
	private String hostName;

	private boolean throwExceptionOnFailed = false;

	/**
	 * Keyed by tenant id; a second setMultiTenantUid with the same key replaces the earlier uid.
	 */
	private Map<String, String> multiTenantUidMap = new HashMap<String, String>();

	/**
	 * 标准UniformEvent事件类型的构造方法。
	 */
	public UniformEvent() {
		// Resolves the local host name once per instance; Java deserialization does not run this
		// constructor, so a received event keeps the sender's value.
		initHostName();
	}

	private void initHostName() {
		this.hostName = SystemUtil.getHostInfo().getName();
	}

	public String getTxId() {
		return this.txId;
	}

	public void setTxId(String txId) {
		this.txId = txId;
	}

	/**
	 * Blank names and null values are silently skipped instead of reaching Properties, which
	 * rejects null; so setZoneUid(null) or setTenantId(null) leaves any earlier value in place.
	 */
	public void setProperty(String name, String value) {
		if (StringUtil.trimToNull(name) == null || value == null) {
			return;
		}
		properties.setProperty(name, value);
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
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

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public Object getEventPayload() {
		return eventPayload;
	}

	public void setEventPayload(Object eventPayload) {
		this.eventPayload = eventPayload;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public Date getGmtOccur() {
		return gmtOccur;
	}

	public void setGmtOccur(Date gmtOccur) {
		this.gmtOccur = gmtOccur;
	}

	public String getId() {

		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the live bag, not a copy; changes made to it are seen by getProperty, getZoneUid and
	 * the other views.
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Replaces the bag by reference: keys set earlier through setZoneUid, setTenantId and the like
	 * are dropped, and later writes land in the caller's object.
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Principal getPrincipal() {
		return this.principal;
	}

	public void setPrincipal(Principal principal) {
		this.principal = principal;
	}

	public String getClientPCIDMac() {
		return clientPCIDMac;
	}

	public void setClientPCIDMac(String clientPCIDMac) {
		this.clientPCIDMac = clientPCIDMac;
	}

	public String getClientPCIDHwid() {
		return clientPCIDHwid;
	}

	public void setClientPCIDHwid(String clientPCIDHwid) {
		this.clientPCIDHwid = clientPCIDHwid;
	}

	public String getClientPCIDGuid() {
		return clientPCIDGuid;
	}

	public void setClientPCIDGuid(String clientPCIDGuid) {
		this.clientPCIDGuid = clientPCIDGuid;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public boolean isTransactional() {
		return transactional;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Accepts 1 to 10 inclusive: 1 and 10 are stored, while 0 or 11 throws
	 * IllegalArgumentException and keeps the previous value.
	 */
	public void setPriority(int priority) {
		if (priority < 1 || priority > 10) {
			throw new IllegalArgumentException("The priority of uniform event must between 1 and 10.");
		}

		this.priority = priority;
	}

	public boolean isSendOnceMessage() {
		return sendOnceMessage;
	}

	public void setSendOnceMessage(boolean sendOnceMessage) {
		this.sendOnceMessage = sendOnceMessage;
	}

	public void setTransactional(boolean transactional) {
		this.transactional = transactional;
	}

	public String getEventTxSynListener() {
		return eventTxSynListener;
	}

	public void setEventTxSynListener(String eventTxSynListener) {
		this.eventTxSynListener = eventTxSynListener;
	}

	public String getUmidHardVersion() {
		return umidHardVersion;
	}

	public void setUmidHardVersion(String umidHardVersion) {
		this.umidHardVersion = umidHardVersion;
	}

	public String getUmidSysInfo() {
		return umidSysInfo;
	}

	public void setUmidSysInfo(String umidSysInfo) {
		this.umidSysInfo = umidSysInfo;
	}

	public String getUmidHardInfo() {
		return umidHardInfo;
	}

	public void setUmidHardInfo(String umidHardInfo) {
		this.umidHardInfo = umidHardInfo;
	}

	public String getUmidSoftInfo() {
		return umidSoftInfo;
	}

	public void setUmidSoftInfo(String umidSoftInfo) {
		this.umidSoftInfo = umidSoftInfo;
	}

	public String getUmidRID() {
		return umidRID;
	}

	public void setUmidRID(String umidRID) {
		this.umidRID = umidRID;
	}

	public String getUmidSoftVersion() {
		return umidSoftVersion;
	}

	public void setUmidSoftVersion(String umidSoftVersion) {
		this.umidSoftVersion = umidSoftVersion;
	}

	void setLocalTxMode(boolean localTxMode) {
		this.localTxMode = localTxMode;
	}

	boolean isLocalTxMode() {
		return localTxMode;
	}

	void setLocalDatasourceId(String localDatasourceId) {
		this.localDatasourceId = localDatasourceId;
	}

	String getLocalDatasourceId() {
		return localDatasourceId;
	}

	public void setLocalEventDataSourceId(String localEventDataSourceId) {
		this.localEventDataSourceId = localEventDataSourceId;
	}

	public String getLocalEventDataSourceId() {
		return localEventDataSourceId;
	}
	
	public boolean isCrossIDC() {
		return crossIDC;
	}

	public void setCrossIDC(boolean crossIDC) {
		this.crossIDC = crossIDC;
	}

	public String getHostName() {
		return this.hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public boolean isThrowExceptionOnFailed() {
		return throwExceptionOnFailed;
	}

	public void setThrowExceptionOnFailed(boolean throwExceptionOnFailed) {
		this.throwExceptionOnFailed = throwExceptionOnFailed;
	}

	/**
	 * Under a shadow test, as reported by TracerBizUtil, the uid is first mapped through
	 * ShadowTestHelper.getTestUid; otherwise it is stored as given. Both branches store through
	 * setProperty, so a null value is never written.
	 */
	public void setZoneUid(String zoneUid) {
		if (TracerBizUtil.isShadowTest()) {
			setProperty(ZONE_UID, ShadowTestHelper.getTestUid(zoneUid));
		} else {
			setProperty(ZONE_UID, zoneUid);
		}
	}

	public String getZoneUid() {
		return getProperty(ZONE_UID);
	}

	public void setTsOrder(String tsOrder) {
		setProperty(TS_ORDER, tsOrder);
	}

	public String getTsOrder() {
		return getProperty(TS_ORDER);
	}

	public void setTenantId(String tenantId) {
		setProperty(TENANT_ID, tenantId);
	}

	public String getTenantId() {
		return getProperty(TENANT_ID);
	}

	/**
	 * 
	 * 设置多租户ZoneUid
	 * @param key 租户ID（multiTenantZoneUid中的key）
	 * @param uid 租户ID对应的ZoneUid
	 */
	public void setMultiTenantUid(String key, String uid) {
		multiTenantUidMap.put(key, uid);
	}

	/**
	 * 自动将multiTenantUidMap转化为符合要求的String
	 */
	public String convertMultiTenantUidMapToString() {
		// Returns null rather than an empty string when no tenant uid was set; otherwise the
		// entries are joined with the "&" and "=" separators in HashMap iteration order, which
		// need not match insertion order.
		if (!multiTenantUidMap.isEmpty()) {
			return StringTools.map2String(multiTenantUidMap, AND, EQUAL);
		}
		return null;
	}

	public String toString() {
		// Reflection-based, so it prints every instance field, including the payload, the
		// principal and the client identifiers.
		return ToStringBuilder.reflectionToString(this, ToStringBuilder.getDefaultStyle());
	}

}
