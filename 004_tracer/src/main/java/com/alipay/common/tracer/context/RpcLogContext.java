/*
 * Holds the tags of one RPC span, as seen from either the client or the server side, as a
 * SofaTracerSpan subclass. Each property is a tag read from the string, number or boolean tag map;
 * setters write the same key with setTag. The map constructor fills a context from an incoming
 * attribute map, including the caller's app, IDC, zone and IP under the sofaCaller* keys.
 * getStatKey uses the log type to decide which side the span describes and keys the statistics by
 * caller app, callee app, service and method. profile writes a separate line to the RPC profile
 * log through a common tracer.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.utils.TracerUtils;
import com.alipay.common.tracer.util.TracerStringUtils;

import java.util.Map;

/**
 * RpcSpanLog
 **/
public class RpcLogContext extends AbstractLogContext {

    /**
     * 调用方的应用名
     */
    public static final String  CALLER_APP_KEY          = "sofaCallerApp";

    /**
     * 主要用于计算远端调用的IDC和ZONE信息
     *
     * 调用方所在的机房
     */
    public static final String  CALLER_IDC_KEY          = "sofaCallerIdc";

    /**
     * 调用方所在的 ZONE信息
     */
    public static final String  CALLER_ZONE_KEY         = "sofaCallerZone";

    /**
     * 服务端获取客户端的IP
     */
    public static final String  CALLER_IP_KEY           = "sofaCallerIp";

    /**
     * 代理的UID信息
     */
    public static final String  ZPROXY_UID_KEY          = "zproxyUID";

    /**
     * 代理请求的目标ZONE
     */
    public static final String  ZPROXY_TARGET_ZONE_KEY  = "zproxyTargetZone";

    /**
     * 代理请求的超时时间
     */
    public static final String  ZPROXY_TIMEOUT_KEY      = "zproxyTimeout";
    /**
     * 中间件的zone信息
     */
    public static final String  ZPROXY_VIP              = "zproxyVip";

    /**
     * zone代理，rpc日志上的时延信息
     * <p>Q: zppxoy表示？</p>
     * <p>A: zone proxy</p>
     */
    public static final String  ZPROXY_RPC_TIME_DELAY   = "zproxyRpcTimeDelay";

    /**
     * zone代理，rpc日志上的 eid 信息
     */
    public static final String ZPROXY_EID_KEY = "zproxyEID";

    /**
     * 一个标记位：标识请求大盘是否需要检索默认组件的
     */
    public static final String ELASTIC_KEY = "Elastic";

    /**
     * Binds the context to the RPC tracer from TracerFactory, starts it at the current time with
     * an empty operation name and a fresh span context, and passes no tags.
     */
    public RpcLogContext() {
        this(TracerFactory.getRpcTracer().getSofaTracer(), System.currentTimeMillis(), "",
            new SofaTracerSpanContext(), null);
    }

    /**
     * 基础信息构建
     * @see com.alipay.common.tracer.core.context.span.SofaTracerSpanContext
     */
    public RpcLogContext(String traceId, String spanId) {
        // Chaining to the default constructor must come first: it creates the span context that
        // setTraceId and setRpcId then fill.
        this();
        this.setTraceId(traceId);
        this.setRpcId(spanId);
    }

    public RpcLogContext(Map<String, String> ctxMap) {
        this();

        // parseMap runs after the default constructor so that it has a span context to fill. The
        // four caller fields are then copied from ctxMap under the CALLER_*_KEY constants, each
        // read through getEmptyStringIfNull.
        parseMap(ctxMap);
        this.setCallerApp(TracerUtils.getEmptyStringIfNull(ctxMap, CALLER_APP_KEY));
        this.setCallerIdc(TracerUtils.getEmptyStringIfNull(ctxMap, CALLER_IDC_KEY));
        this.setCallerZone(TracerUtils.getEmptyStringIfNull(ctxMap, CALLER_ZONE_KEY));
        this.setCallerIp(TracerUtils.getEmptyStringIfNull(ctxMap, CALLER_IP_KEY));
    }

    public RpcLogContext(SofaTracerSpan sofaTracerSpan) {
        super(sofaTracerSpan);
    }

    public RpcLogContext(SofaTracer sofaTracer, long startTime, String operationName, SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
        super(sofaTracer, startTime, null, operationName, sofaTracerSpanContext, tags);
    }

    @Override
    public AbstractLogContext cloneInstance() {
        return new RpcLogContext(this);
    }

    /**
     * 构建大盘统计用到的Key
     * @see StatKey
     */
    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        // The log type decides the point of view. For a client log, from = current app, to =
        // target app, and the zone is the target zone. For any other log type, such as a server
        // log, from = caller app, to = current app, and the zone is the caller zone. For example,
        // app A calling app B is keyed A,B,service,method on A's client log, and the same on B's
        // server log.
        boolean isRpcClient = this.getLogType().equals(String.valueOf(ContextType.TYPE_RPC_CLIENT));
        String fromApp = isRpcClient ? this.getCurrentApp() : this.getCallerApp();
        String toApp = isRpcClient ? this.getTargetApp() : this.getCurrentApp();
        String zone = isRpcClient ? this.getTargetZone(): this.getCallerZone();
        statKey.setKey(buildString(new String[] { fromApp, toApp, this.getServiceName(), this.getMethodName() }));
        statKey.setResult(this.isSuccess() ? "Y" : "N");
        // Unlike the other contexts, the end column carries the zone as well as the load-test
        // mark.
        statKey.setEnd(buildString(new String[] { this.getLoadTestMark(), zone }));
        statKey.setLoadTest(com.alipay.common.tracer.util.TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        // Success means result code "00", or a code that TracerStringUtils.isBlank treats as
        // blank; so a span with no result code is counted as "Y", while a code such as "01" gives
        // "N".
        String resultCode = this.getTagsWithStr().get("result.code");
        return "00".equals(resultCode)
                || TracerStringUtils.isBlank(resultCode);
    }

    public void setPenetrateAttributes() {

    }

    @Override
    public void beforeInvoke() {

    }

    public String getCallerApp() {
        return this.getTagsWithStr().get("caller.app");
    }

    @Override
    public void setCallerApp(String callerApp) {
        this.setTag("caller.app", callerApp);
    }

    public String getCallerIp(){
        return this.getTagsWithStr().get("caller.ip");
    }

    public void setCallerIp(String callerIp){
        this.setTag("caller.ip",callerIp);
    }

    public String getCallerZone(){
        return this.getTagsWithStr().get("caller.zone");
    }

    public void setCallerZone(String callerZone){
        this.setTag("caller.zone",callerZone);
    }

    public String getCallerIdc(){
        // The IDC value is stored under the tag key "caller.ldc", not "caller.idc"; setTargetIdc
        // likewise uses "target.ldc".
        return this.getTagsWithStr().get("caller.ldc");
    }

    public void setCallerIdc(String callerIdc){
        this.setTag("caller.ldc",callerIdc);
    }

    public String getZproxyUid(){
        return this.getTagsWithStr().get("zproxy.uid");
    }

    public void setZproxyUid(String zoneProxyUid){
        this.setTag("zproxy.uid",zoneProxyUid);
    }

    public String getZproxyEid() {
        return this.getTagsWithStr().get("zproxy.eid");
    }

    public void setZproxyEid(String zoneProxyEid) {
        this.setTag("zproxy.eid", zoneProxyEid);
    }

    public String getZproxyTargetZone() {
        return this.getTagsWithStr().get("zproxy.target.zone");
    }

    public void setZproxyTargetZone(String zoneProxyTargetZone) {
        // A null zone is stored as the empty string, so the tag is always written. The other
        // zproxy timeout, VIP and delay setters, and setElastic, do the same.
        this.setTag("zproxy.target.zone", zoneProxyTargetZone == null ? "" : zoneProxyTargetZone);
    }

    public String getZproxyTimeout() {
        return this.getTagsWithStr().get("zproxy.timeout");
    }

    public void setZproxyTimeout(String zoneProxyTimeout) {
        this.setTag("zproxy.timeout", zoneProxyTimeout == null ? "" : zoneProxyTimeout);
    }

    public String getZproxyVip(){
        return this.getTagsWithStr().get("zproxy.vip");
    }

    public void setZproxyVip(String zproxyVip) {
        this.setTag("zproxy.vip", zproxyVip == null ? "" : zproxyVip);
    }

    public String getZproxyRpcTimeDelay() {
        return this.getTagsWithStr().get("zproxy.rpc.time.delay");
    }

    public void setZproxyRpcTimeDelay(String zproxyRpcTimeDelay) {
        this.setTag("zproxy.rpc.time.delay", zproxyRpcTimeDelay == null ? "" : zproxyRpcTimeDelay);
    }

    public String getTargetUrl(){
        return this.getTagsWithStr().get("target.url");
    }

    public void setTargetUrl(String targetUrl) {
        this.setTag("target.url", targetUrl);
    }

    public String getTargetApp(){
        return this.getTagsWithStr().get("target.app");
    }

    @Override
    public void setTargetApp(String targetApp){
        this.setTag("target.app",targetApp);
    }

    public String getCallerUrl(){
        return this.getTagsWithStr().get("caller.url");
    }

    public void setCallerUrl(String callerUrl){
        this.setTag("caller.url",callerUrl);
    }

    public String getProtocol(){
        return this.getTagsWithStr().get("protocol");
    }

    public void setProtocol(String protocol){
        this.setTag("protocol",protocol);
    }

    public String getInvokeType(){
        return this.getTagsWithStr().get("invoke.type");
    }

    public void setInvokeType(String invokeType){
        this.setTag("invoke.type",invokeType);
    }

    public String getServiceName(){
        return this.getTagsWithStr().get("service.name");
    }

    @Override
    public void setServiceName(String serviceName){
        this.setTag("service.name",serviceName);
    }

    public String getMethodName(){
        return this.getTagsWithStr().get("method.name");
    }

    @Override
    public void setMethodName(String methodName){
        this.setTag("method.name",methodName);
    }

    public String getTargetZone(){
        return this.getTagsWithStr().get("target.zone");
    }

    public void setTargetZone(String targetZone){
        this.setTag("target.zone",targetZone);
    }

    public String getTargetIdc(){
        return this.getTagsWithStr().get("target.ldc");
    }

    public void setTargetIdc(String targetIdc) {
        this.setTag("target.ldc", targetIdc);
    }

    public String getTargetCity(){
        return this.getTagsWithStr().get("target.city");
    }

    public void setTargetCity(String targetCity){
        this.setTag("target.city",targetCity);
    }

    public String getUid() {
        return this.getTagsWithStr().get("uid");
    }

    public void setUid(String uid) {
        this.setTag("uid", uid);
    }

    public String getClinetIP() {
        return this.getTagsWithStr().get("client.ip");
    }

    public void setClinetIP(String clinetIP) {
        this.setTag("client.ip", clinetIP);
    }

    public int getClientPort() {
        // Returns 0 when the port tag was never set, so callers cannot tell an unset port from
        // port 0. The other numeric getters below follow the same pattern, returning 0 when the
        // tag is absent.
        Number clientPort = this.getTagsWithNumber().get("client.port");
        if (clientPort == null) {
            return 0;
        }
        return clientPort.intValue();
    }

    public void setClientPort(int clientPort) {
        this.setTag("client.port", clientPort);
    }

    public long getProcessWaitTime() {
        Number processWaitTime = this.getTagsWithNumber().get("process.wait.time");
        if (processWaitTime == null) {
            return 0;
        }
        return processWaitTime.longValue();
    }

    public void setProcessWaitTime(long processWaitTime) {
        this.setTag("process.wait.time", processWaitTime);
    }

    public String getEid() {
        return this.getTagsWithStr().get("eid");
    }

    public void setEid(String eid) {
        this.setTag("eid", eid);
    }

    public String getElastic() {
        return this.getTagsWithStr().get("elastic.key");
    }

    public void setElastic(String elastic) {
        this.setTag("elastic.key", elastic == null ? "" : elastic);
    }

    public String getBeElastic(){
        return this.getTagsWithStr().get("beelastic");
    }

    public void setBeElastic(String beElastic) {
        this.setTag("beelastic", beElastic);
    }

    public String getBeElasticServiceName() {
        return this.getTagsWithStr().get("be.elastic.service.name");
    }

    public void setBeElasticServiceName(String beElasticServiceName) {
        this.setTag("be.elastic.service.name", beElasticServiceName);
    }

    public long getRequestSize() {
        Number requestSize = this.getTagsWithNumber().get("request.size");
        if (requestSize == null) {
            return 0L;
        }
        return requestSize.longValue();
    }

    @Override
    public void setRequestSize(long requestSize) {
        this.setTag("request.size", requestSize);
    }

    public long getResponseSize() {
        Number responseSize = this.getTagsWithNumber().get("response.size");
        if (responseSize == null) {
            return 0L;
        }
        return responseSize.longValue();
    }

    @Override
    public void setResponseSize(long responseSize) {
        this.setTag("response.size", responseSize);
    }

    public String getRouteRecord() {
        return this.getTagsWithStr().get("route.record");
    }

    public void setRouteRecord(String routeRecord) {
        this.setTag("route.record", routeRecord);
    }

    public long getConnEstablishedSpan() {
        Number connEstablishedSpan =  this.getTagsWithNumber().get("conn.established.span");
        if (connEstablishedSpan == null) {
            return 0L;
        }
        return connEstablishedSpan.longValue();
    }

    public void setConnEstablishedSpan(long connEstablishedSpan) {
        this.setTag("conn.established.span", connEstablishedSpan);
    }

    public int getServerSerializeSpan() {
        // The server-side serialization time is kept under "response.serialize.time", and the
        // client-side time under "request.serialize.time".
        Number serverSerializeSpan = this.getTagsWithNumber().get("response.serialize.time");
        if (serverSerializeSpan == null) {
            return 0;
        }
        return serverSerializeSpan.intValue();
    }

    public void setServerSerializeSpan(int serverSerializeSpan) {
        this.setTag("response.serialize.time", serverSerializeSpan);
    }

    public int getClientSerializeSpan() {
        Number clientSerializeSpan = this.getTagsWithNumber().get("request.serialize.time");
        if (clientSerializeSpan == null) {
            return 0;
        }
        return clientSerializeSpan.intValue();
    }

    public void setClientSerializeSpan(int clientSerializeSpan) {
        this.setTag("request.serialize.time", clientSerializeSpan);
    }

    @Override
    public String getResultCode() {
        return  this.getTagsWithStr().get("result.code");
    }

    public boolean isTargetIPInCurrentHost() {
        // Reads the boolean tag map; an absent tag gives false rather than a null unboxing.
        return this.getTagsWithBool().get("target.ip.in.current.host") == null ? false : (boolean)this.getTagsWithBool().get("target.ip.in.current.host");
    }

    public void setTargetIPInCurrentHost(boolean targetIPInCurrentHost) {
        this.setTag("target.ip.in.current.host", targetIPInCurrentHost);
    }

    /**
     * 性能打点：在 rpc-profile.log 中打印一行（应用名, traceId, rpcId, 协议, 打点信息）
     */
    public void profile(String app, String protocolType, String profileMessage) {
        // The profile line gets exactly two slots: the protocol type and the profile message with
        // its commas escaped by escapeComma.
        CommonLogContext profileContext = new CommonLogContext();
        profileContext.addSlot(protocolType);
        profileContext.addSlot(TracerStringUtils.escapeComma(profileMessage));
        // Obtains the common tracer for the RPC profile log, named by TracerLogEnum.RPC_PROFILE's
        // default log name and configured with the rolling policy and retention days from
        // TracerConfiguration for that log, then prints the slots.
        TracerFactory.getCommonTracer(TracerLogEnum.RPC_PROFILE.getDefaultLogName(),
            ContextType.TYPE_RPC_PROFILE, TracerConfiguration.getRollingPolicy(TracerLogEnum.RPC_PROFILE),
            TracerConfiguration.getLogReverseDay(TracerLogEnum.RPC_PROFILE)).printCommonLog(profileContext);
    }
}
