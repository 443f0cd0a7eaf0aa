/*
 * Receives tracer settings as raw strings through its setters, validates and parses them, and
 * pushes the results into the static TracerConfiguration, keeping the accepted raw string in a
 * field so the matching getter reports it back. init registers the instance with DRMClient under
 * appName, and the fields carrying @DAttribute are the settings exposed that way. Digest-log
 * switches are translated through the static digestTypeMap from names such as "rpc-client" to
 * ContextType values, integer settings go through Integer.parseInt, and the three tracing-method
 * lists are parsed by convertKeyValueList into filter chains. Rejected input either leaves the
 * previous configuration in place or throws a RuntimeException, depending on the setter.
 */
package com.alipay.common.tracer.manage;

import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.context.ContextType;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.methodtracing.MethodTracingFilter;
import com.alipay.common.tracer.methodtracing.MethodTracingFilterChain;
import com.alipay.common.tracer.methodtracing.MethodTracingUtil;
import com.alipay.common.tracer.methodtracing.MsgMethodTracingFilter;
import com.alipay.common.tracer.methodtracing.RpcMethodTracingFilter;
import com.alipay.common.tracer.methodtracing.SofaMvcMethodTracingFilter;
import com.alipay.common.tracer.util.TracerStringUtils;
import com.alipay.drm.client.DRMClient;
import com.alipay.drm.client.api.annotation.DAttribute;
import com.alipay.drm.client.api.annotation.DResource;
import com.alipay.drm.client.policy.constants.DrmPolicyEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@DResource(id = "com.alipay.common.tracer.manage.TracerDrm")
public class TracerDrm {
    /**
     * Unlike the other attributes, this one declares a global scope and the ROUTE_CLIENT policy;
     * its setter accepts either one true/false switch for all digests or an &-separated list of
     * per-digest switches.
     */
    @DAttribute(globalScope = "middlewareTracer", policy = DrmPolicyEnum.ROUTE_CLIENT)
    private String  disableMiddlewareDigestLog;
    @DAttribute
    private String  zdalDbDigestLogThreshold;
    @DAttribute
    private String  zdalTairDigestLogThreshold;
    @DAttribute
    private String  zdalOcsDigestLogThreshold;
    @DAttribute
    private String  zdalOssDigestLogThreshold;
    @DAttribute
    private String  zdalOtsDigestLogThreshold;
    @DAttribute
    private String  enableRpc2JvmDigest;
    @DAttribute
    private String  disableMethodTracing;
    @DAttribute
    private String  rpcTracingMethods;
    @DAttribute
    private String  mvcTracingMethods;
    @DAttribute
    private String  msgTracingMethods;
    @DAttribute
    private String  statCycleTime;
    /**
     * Name passed to DRMClient by init; set only by the constructor.
     */
    private String  appName;
    /**
     * Shared by all instances and filled once in the static block; maps the digest names accepted
     * by setDisableMiddlewareDigestLog to the String form of the matching ContextType constant,
     * which becomes the key of the map handed to TracerConfiguration.setDisableDigestLogs.
     */
    private static Map<String, String> digestTypeMap     = new HashMap<String, String>();
    /**
     * Thrown by the three tracing-method setters when a non-blank value arrives and
     * MethodTracingUtil.isSupportMethodTracing reports no support; the check runs before any
     * parsing, so the previous chain stays installed.
     */
    private static final String METHOD_TRACING_ERROR_MSG = "current jdk do not support method tracing, you should use AJDK 8 and add -XX:ZTrace argument.";

    public TracerDrm(String appName) {
        this.appName = appName;
    }

    public void init() {
        // Uses the appName given to the constructor, so the constructor must run first and its
        // argument reaches DRMClient unchanged.
        DRMClient.getInstance().register(this, appName);
    }

    static {

        // These keys are the names a per-digest switch can resolve; the values are text because
        // each ContextType constant is passed through String.valueOf.
        digestTypeMap.put("rpc-client", String.valueOf(ContextType.TYPE_RPC_CLIENT));
        digestTypeMap.put("rpc-server", String.valueOf(ContextType.TYPE_RPC_SERVER));
        digestTypeMap.put("msg-publisher", String.valueOf(ContextType.TYPE_MSG_PUBLISHER));
        digestTypeMap.put("msg-subscriber", String.valueOf(ContextType.TYPE_MSG_SUBSCRIBER));
        digestTypeMap.put("http-client", String.valueOf(ContextType.TYPE_HTTP_CLIENT));
        digestTypeMap.put("mvc", String.valueOf(ContextType.TYPE_MVC));
        digestTypeMap.put("zdal-db", String.valueOf(ContextType.TYPE_ZDAL_DB));
        digestTypeMap.put("zdal-tair", String.valueOf(ContextType.TYPE_ZDAL_TAIR));
        digestTypeMap.put("zdal-ocs", String.valueOf(ContextType.TYPE_ZDAL_OCS));
        digestTypeMap.put("zdal-oss", String.valueOf(ContextType.TYPE_ZDAL_OSS));
        digestTypeMap.put("zdal-ots", String.valueOf(ContextType.TYPE_ZDAL_OTS));
        digestTypeMap.put("scheduler-send", String.valueOf(ContextType.TYPE_SCHEDULER_SEND));
        digestTypeMap.put("scheduler-receive", String.valueOf(ContextType.TYPE_SCHEDULER_RECEIVE));
        digestTypeMap.put("zqueue-pub", String.valueOf(ContextType.TYPE_ZQUEUE_PUB));
        digestTypeMap.put("zqueue-sub", String.valueOf(ContextType.TYPE_ZQUEUE_SUB));
        digestTypeMap.put("rpc-2-jvm", String.valueOf(ContextType.TYPE_RPC_2_JVM));
        digestTypeMap.put("rest-client", String.valueOf(ContextType.TYPE_SOFA_REST_CLIENT));
        digestTypeMap.put("rest-server", String.valueOf(ContextType.TYPE_SOFA_REST_SERVER));
    }

    public void setDisableMiddlewareDigestLog(String disableMiddlewareDigestLog) {
        SelfLog.info("Receive disableMiddlewareDigestLog switch value:"
                     + (disableMiddlewareDigestLog == null ? "" : disableMiddlewareDigestLog));
        // Whole-switch case: null, empty, or true/false in any case. Only "true" disables all
        // middleware digest logs; null, "" and "false" re-enable them and store "". Either way the
        // per-digest map is replaced by an empty one, so earlier single switches are dropped.
        if (isSwitchAll(disableMiddlewareDigestLog)) {
            if ("true".equalsIgnoreCase(disableMiddlewareDigestLog)) {
                this.disableMiddlewareDigestLog = "true";
                TracerConfiguration.setDisableMiddleDigestLog(true);
            } else {
                this.disableMiddlewareDigestLog = "";
                TracerConfiguration.setDisableMiddleDigestLog(false);
            }
            TracerConfiguration.setDisableDigestLogs(new HashMap<String, String>());
        } else {
            // not all switch but single switch
            String[] pairs = disableMiddlewareDigestLog.split("&");
            if (pairs.length > 0) {
                Map<String, String> disableDigestLog = new HashMap<String, String>();
                for (String disableConf : pairs) {
                    if (disableConf != null) {
                        String[] kv = disableConf.split("=");
                        // A pair such as "mvc" or "mvc=a=b" splits into other than two parts, and
                        // "mvc=" also fails because split drops the trailing empty part; returning
                        // here skips the configuration, the field and the final log even if
                        // earlier pairs were valid.
                        if (kv.length != 2) {
                            // 宁愿保持原样。
                            return;
                        }

                        String key = digestTypeMap.get(kv[0]);
                        // A value such as "yes" is skipped for that pair only, instead of aborting
                        // the whole update.
                        if ("true".equalsIgnoreCase(kv[1]) || "false".equalsIgnoreCase(kv[1])) {
                            disableDigestLog.put(key, kv[1]);
                        }
                    }
                }
                // If no pair survived, e.g. "mvc=yes", nothing is applied and the field keeps its
                // previous value, although the log below still reports the received string.
                if (disableDigestLog.size() > 0) {
                    TracerConfiguration.setDisableDigestLogs(disableDigestLog);
                    // turn off the global switch, only the listed digest logs are disabled
                    TracerConfiguration.setDisableMiddleDigestLog(false);
                    this.disableMiddlewareDigestLog = disableMiddlewareDigestLog;
                }
            }
        }
        // Logs the parameter, not the stored field, so it also runs when the size check skipped
        // the update.
        SelfLog.info("Set disableMiddlewareDigestLog switch value to "
                     + disableMiddlewareDigestLog);
    }

    public String getDisableMiddlewareDigestLog() {
        return disableMiddlewareDigestLog;
    }

    public String getZdalDbDigestLogThreshold() {
        return zdalDbDigestLogThreshold;
    }

    public void setZdalDbDigestLogThreshold(String zdalDbDigestLogThreshold) {
        SelfLog.info("Receive zdalDbDigestLogThreshold value:"
                     + (zdalDbDigestLogThreshold == null ? "" : zdalDbDigestLogThreshold));
        // Blank input (null or only whitespace) keeps the previous threshold. parseInt does not
        // trim, so " 50" is rejected as well; the catch returns before the success log, leaving
        // TracerConfiguration and the field at their old values.
        if (null != zdalDbDigestLogThreshold && 0 != zdalDbDigestLogThreshold.trim().length()) {
            try {
                Integer value = Integer.parseInt(zdalDbDigestLogThreshold);
                TracerConfiguration.setZdalDbDigestThreshold(value);
                // Assigned only after TracerConfiguration took the parsed value, so the getter
                // reports the last value actually applied.
                this.zdalDbDigestLogThreshold = zdalDbDigestLogThreshold;
            } catch (NumberFormatException e) {
                SelfLog.info("Illegal value(should be an integer): " + zdalDbDigestLogThreshold);
                return;
            }
            SelfLog.info("Set zdalDbDigestLogThreshold value to " + zdalDbDigestLogThreshold);
        } else {
            SelfLog.info("zdalDbDigestLogThreshold value is blank and is ignored.");
        }
    }

    private boolean isSwitchAll(String switcher) {
        // Only the exact empty string counts here; " " goes to the per-digest path in the caller,
        // where it has no "=" and the update is dropped.
        return null == switcher || switcher.equals("") || switcher.equalsIgnoreCase("true")
               || switcher.equalsIgnoreCase("false");
    }

    public String getZdalTairDigestLogThreshold() {
        return zdalTairDigestLogThreshold;
    }

    public void setZdalTairDigestLogThreshold(String zdalTairDigestLogThreshold) {
        SelfLog.info("Receive zdalTairDigestLogThreshold value:"
                     + (zdalTairDigestLogThreshold == null ? "" : zdalTairDigestLogThreshold));
        // Same rules as the database threshold: blank keeps the old value, and a non-integer is
        // logged and leaves configuration and field unchanged.
        if (null != zdalTairDigestLogThreshold && 0 != zdalTairDigestLogThreshold.trim().length()) {
            try {
                Integer value = Integer.parseInt(zdalTairDigestLogThreshold);
                TracerConfiguration.setZdalTairDigestThreshold(value);
                this.zdalTairDigestLogThreshold = zdalTairDigestLogThreshold;
            } catch (NumberFormatException e) {
                SelfLog.info("Illegal value(should be an integer): " + zdalTairDigestLogThreshold);
                return;
            }
            SelfLog.info("Set zdalTairDigestLogThreshold value to " + zdalTairDigestLogThreshold);
        } else {
            SelfLog.info("zdalTairDigestLogThreshold value is blank and is ignored.");
        }
    }

    public String getZdalOcsDigestLogThreshold() {
        return zdalOcsDigestLogThreshold;
    }

    public void setZdalOcsDigestLogThreshold(String zdalOcsDigestLogThreshold) {
        SelfLog.info("Receive zdalOcsDigestLogThreshold value:"
                     + (zdalOcsDigestLogThreshold == null ? "" : zdalOcsDigestLogThreshold));
        if (null != zdalOcsDigestLogThreshold && 0 != zdalOcsDigestLogThreshold.trim().length()) {
            try {
                Integer value = Integer.parseInt(zdalOcsDigestLogThreshold);
                TracerConfiguration.setZdalOcsDigestThreshold(value);
                this.zdalOcsDigestLogThreshold = zdalOcsDigestLogThreshold;
            } catch (NumberFormatException e) {
                // Unlike the db and tair setters, the rejection here is logged at error level; the
                // ignore behaviour is the same.
                SelfLog.error("Illegal value(should be an integer): " + zdalOcsDigestLogThreshold);
                return;
            }
            SelfLog.info("Set zdalOcsDigestLogThreshold value to " + zdalOcsDigestLogThreshold);
        } else {
            SelfLog.info("zdalOcsDigestLogThreshold value is blank and is ignored.");
        }
    }

    public String getZdalOssDigestLogThreshold() {
        return zdalOssDigestLogThreshold;
    }

    public void setZdalOssDigestLogThreshold(String zdalOssDigestLogThreshold) {
        SelfLog.info("Receive zdalOssDigestLogThreshold value:"
                     + (zdalOssDigestLogThreshold == null ? "" : zdalOssDigestLogThreshold));
        if (null != zdalOssDigestLogThreshold && 0 != zdalOssDigestLogThreshold.trim().length()) {
            try {
                Integer value = Integer.parseInt(zdalOssDigestLogThreshold);
                TracerConfiguration.setZdalOssDigestThreshold(value);
                this.zdalOssDigestLogThreshold = zdalOssDigestLogThreshold;
            } catch (NumberFormatException e) {
                SelfLog.error("Illegal value(should be an integer): " + zdalOssDigestLogThreshold);
                return;
            }
            SelfLog.info("Set zdalOssDigestLogThreshold value to " + zdalOssDigestLogThreshold);
        } else {
            SelfLog.info("zdalOssDigestLogThreshold value is blank and is ignored.");
        }
    }

    public String getZdalOtsDigestLogThreshold() {
        return zdalOtsDigestLogThreshold;
    }

    public void setZdalOtsDigestLogThreshold(String zdalOtsDigestLogThreshold) {
        SelfLog.info("Receive zdalOtsDigestLogThreshold value:"
                     + (zdalOtsDigestLogThreshold == null ? "" : zdalOtsDigestLogThreshold));
        if (null != zdalOtsDigestLogThreshold && 0 != zdalOtsDigestLogThreshold.trim().length()) {
            try {
                Integer value = Integer.parseInt(zdalOtsDigestLogThreshold);
                TracerConfiguration.setZdalOtsDigestThreshold(value);
                this.zdalOtsDigestLogThreshold = zdalOtsDigestLogThreshold;
            } catch (NumberFormatException e) {
                SelfLog.error("Illegal value(should be an integer): " + zdalOtsDigestLogThreshold);
                return;
            }
            SelfLog.info("Set zdalOtsDigestLogThreshold value to " + zdalOtsDigestLogThreshold);
        } else {
            SelfLog.info("zdalOtsDigestLogThreshold value is blank and is ignored.");
        }
    }

    public String getEnableRpc2JvmDigest() {
        return enableRpc2JvmDigest;
    }

    public void setEnableRpc2JvmDigest(String enableRpc2JvmDigest) {
        SelfLog.info("Receive enableRpc2JvmDigest value:"
                     + (enableRpc2JvmDigest == null ? "" : enableRpc2JvmDigest));
        // Any value other than "true" ignoring case, including null, "" or "yes", turns the digest
        // off, while the raw string is stored as received, so the getter may return "yes" while
        // the flag is false.
        TracerConfiguration.setEnableRpc2JvmDigestLog("true".equalsIgnoreCase(enableRpc2JvmDigest));
        this.enableRpc2JvmDigest = enableRpc2JvmDigest;
        SelfLog.info("Set enableRpc2JvmDigest value to " + this.enableRpc2JvmDigest);
    }

    public String getDisableMethodTracing() {
        return disableMethodTracing;
    }

    public void setDisableMethodTracing(String disableAllMethodTracing) {
        SelfLog.info("Receive disableAllMethodTracing value:"
                     + (disableAllMethodTracing == null ? "" : disableAllMethodTracing));
        // Same mapping as enableRpc2JvmDigest: only "true" ignoring case disables method tracing;
        // the parameter name differs from the field it fills.
        TracerConfiguration.setDisableMethodTracing("true".equalsIgnoreCase(disableAllMethodTracing));
        this.disableMethodTracing = disableAllMethodTracing;
        SelfLog.info("Set disableAllMethodTracing value to " + this.disableMethodTracing);
    }

    public String getMvcTracingMethods() {
        return mvcTracingMethods;
    }

    public void setMvcTracingMethods(String mvcTracingMethods) {
        SelfLog.info("Receive mvcTracingMethods value:"
                     + (mvcTracingMethods == null ? "" : mvcTracingMethods));
        // A blank value clears the MVC chain by setting it to null. A non-blank value is checked
        // for JVM support, then parsed; both checks throw before anything changes, so the previous
        // chain survives a bad update.
        if (!TracerStringUtils.isBlank(mvcTracingMethods)) {
            if (!MethodTracingUtil.isSupportMethodTracing()) {
                throw new RuntimeException(METHOD_TRACING_ERROR_MSG);
            }
            // Each entry must contain "url"; "method" and "times" are optional and read as null
            // when absent.
            ConvertResult convertResult = convertKeyValueList(mvcTracingMethods, "url");
            if (!convertResult.success) {
                String errorMsg = "the value of mvcTracingMethods is invalid: " + mvcTracingMethods;
                SelfLog.error(errorMsg);
                throw new RuntimeException(errorMsg);
            }

            // A new list replaces the old chain as a whole rather than editing it in place.
            List<MethodTracingFilter> sofaMvcMethodTracingFilters = new CopyOnWriteArrayList<MethodTracingFilter>();
            for (Map<String, String> keyValue : convertResult.keyValueList) {
                // For "url=/a,method=GET,times=5;url=/b" this builds two filters, ("/a", "GET", 5)
                // and ("/b", null, 100), 100 being the default when times is absent. parseInt
                // cannot fail here because convertKeyValueList already checked every times value.
                sofaMvcMethodTracingFilters.add(new SofaMvcMethodTracingFilter(keyValue.get("url"),
                    keyValue.get("method"), keyValue.get("times") == null ? 100 : Integer
                        .parseInt(keyValue.get("times"))));
            }
            // Both the field and the chain change only after every entry parsed; on the blank
            // branch below the field is set to the blank value as received.
            this.mvcTracingMethods = mvcTracingMethods;
            TracerConfiguration.setMvcMethodTracingFilterChain(new MethodTracingFilterChain(
                sofaMvcMethodTracingFilters));
        } else {
            this.mvcTracingMethods = mvcTracingMethods;
            TracerConfiguration.setMvcMethodTracingFilterChain(null);
        }
        SelfLog.info("Set mvcTracingMethods value to " + this.mvcTracingMethods);
    }

    public String getRpcTracingMethods() {
        return rpcTracingMethods;
    }

    public void setRpcTracingMethods(String rpcTracingMethods) {
        SelfLog.info("Receive rpcTracingMethods value:"
                     + (rpcTracingMethods == null ? "" : rpcTracingMethods));
        if (!TracerStringUtils.isBlank(rpcTracingMethods)) {
            if (!MethodTracingUtil.isSupportMethodTracing()) {
                throw new RuntimeException(METHOD_TRACING_ERROR_MSG);
            }
            // Only serviceName is required; methodName and uniqueId become null when missing, and
            // times defaults to 100.
            ConvertResult convertResult = convertKeyValueList(rpcTracingMethods, "serviceName");
            if (!convertResult.success) {
                String errorMsg = "the value of rpcTracingMethods is invalid: "
                                  + rpcTracingMethods;
                SelfLog.error(errorMsg);
                throw new RuntimeException(errorMsg);
            }

            List<MethodTracingFilter> rpcMethodTracingFilters = new CopyOnWriteArrayList<MethodTracingFilter>();
            for (Map<String, String> keyValue : convertResult.keyValueList) {
                // E.g. "serviceName=Foo,methodName=bar" gives one filter for that service and
                // method, with a null uniqueId and times 100.
                rpcMethodTracingFilters.add(new RpcMethodTracingFilter(keyValue
                    .get("serviceName"), keyValue.get("methodName"), keyValue.get("uniqueId"),
                    keyValue.get("times") == null ? 100 : Integer.parseInt(keyValue.get("times"))));
            }
            this.rpcTracingMethods = rpcTracingMethods;
            TracerConfiguration.setRpcMethodTracingFilterChain(new MethodTracingFilterChain(
                rpcMethodTracingFilters));
        } else {
            this.rpcTracingMethods = rpcTracingMethods;
            // Blank input removes RPC method tracing entirely.
            TracerConfiguration.setRpcMethodTracingFilterChain(null);
        }
        SelfLog.info("Set rpcTracingMethods value to " + this.rpcTracingMethods);
    }

    public String getMsgTracingMethods() {
        return msgTracingMethods;
    }

    public void setMsgTracingMethods(String msgTracingMethods) {
        SelfLog.info("Receive msgTracingMethods value:"
                     + (msgTracingMethods == null ? "" : msgTracingMethods));
        if (!TracerStringUtils.isBlank(msgTracingMethods)) {
            if (!MethodTracingUtil.isSupportMethodTracing()) {
                throw new RuntimeException(METHOD_TRACING_ERROR_MSG);
            }
            // Message entries need all three of topic, eventCode and groupId; only times is
            // optional.
            ConvertResult convertResult = convertKeyValueList(msgTracingMethods, "topic",
                "eventCode", "groupId");
            if (!convertResult.success) {
                String errorMsg = "the value of msgTracingMethods is invalid: " + msgTracingMethods;
                SelfLog.error(errorMsg);
                throw new RuntimeException(errorMsg);
            }

            List<MethodTracingFilter> msgMethodTracingFilters = new CopyOnWriteArrayList<MethodTracingFilter>();
            for (Map<String, String> keyValue : convertResult.keyValueList) {
                // times falls back to 100, as in the other two tracing setters.
                msgMethodTracingFilters.add(new MsgMethodTracingFilter(keyValue.get("topic"),
                    keyValue.get("eventCode"), keyValue.get("groupId"), keyValue.get("times") == null ? 100
                        : Integer.parseInt(keyValue.get("times"))));
            }
            this.msgTracingMethods = msgTracingMethods;
            TracerConfiguration.setMsgMethodTracingFilterChain(new MethodTracingFilterChain(
                msgMethodTracingFilters));
        } else {
            this.msgTracingMethods = msgTracingMethods;
            TracerConfiguration.setMsgMethodTracingFilterChain(null);
        }
        SelfLog.info("Set msgTracingMethods value to " + this.msgTracingMethods);
    }

    public String getStatCycleTime() {
        return statCycleTime;
    }

    public void setStatCycleTime(String statCycleTime) {
        SelfLog
            .info("Receive statCycleTime value:" + (null == statCycleTime ? "" : statCycleTime));
        // Blank input keeps the old interval. A non-integer such as "60s" is logged and ignored,
        // with no change to TracerConfiguration or the field; the parsed value is passed on
        // without a range check.
        if (null != statCycleTime && 0 != statCycleTime.trim().length()) {
            try {
                Integer value = Integer.parseInt(statCycleTime);
                TracerConfiguration.setStatLogInterval(value);
                this.statCycleTime = statCycleTime;
            } catch (NumberFormatException e) {
                SelfLog.info("Illegal statCycleTime value(should be an integer): " + statCycleTime);
                return;
            }
            SelfLog.info("Set statCycleTime value to " + statCycleTime);
        } else {
            SelfLog.info("statCycleTime value is blank and is ignored.");
        }
    }

    /**
     * convert drm value like url=***,method=GET;url=***,method=GET to List<Map<String, String>>
     * @param drmValue
     * @param mustPresentKeys the key of element in List<Map<String, String>> must present
     * @return ConvertResult.success if is valid
     */
    private ConvertResult convertKeyValueList(String drmValue, String... mustPresentKeys) {
        // success starts true and is only ever set to false; keyValueList is assigned only at the
        // end, so it stays null in a failed result and callers must test success first.
        ConvertResult convertResult = new ConvertResult();
        List<Map<String, String>> keyValueList = new ArrayList<Map<String, String>>();
        // String.split drops trailing empty parts: "url=/a;" gives one entry, but "url=/a;;url=/b"
        // has an empty middle entry that splits to a single part and fails the whole value.
        String[] stringArray = drmValue.split(";");
        for (String value : stringArray) {
            String[] parameters = value.split(",");
            Map<String, String> map = new HashMap<String, String>();
            for (String parameter : parameters) {
                String[] keyAndValue = parameter.split("=");
                // Any malformed parameter, such as "method" or "url=a=b", rejects the whole value,
                // not just that entry.
                if (keyAndValue.length != 2) {
                    convertResult.success = false;
                    return convertResult;
                }
                // A repeated key within one entry keeps its last value, e.g. "url=/a,url=/b"
                // yields url=/b.
                map.put(keyAndValue[0], keyAndValue[1]);
            }

            // Required keys are checked per entry, so one entry lacking any of them fails the
            // whole value.
            for (String mustPresentKey : mustPresentKeys) {
                if (!map.containsKey(mustPresentKey)) {
                    convertResult.success = false;
                    return convertResult;
                }
            }

            // Validating times here is what lets the setters parse it again without a try block.
            if (map.get("times") != null) {
                try {
                    Integer.parseInt(map.get("times"));
                } catch (NumberFormatException e) {
                    convertResult.success = false;
                    return convertResult;
                }
            }

            keyValueList.add(map);
        }
        convertResult.keyValueList = keyValueList;
        return convertResult;
    }

    /**
     * Result holder for convertKeyValueList: the success flag plus, when successful, one map per
     * ;-separated entry in input order.
     */
    private static class ConvertResult {
        public boolean               success = true;
        public List<Map<String, String>> keyValueList;
    }
}
