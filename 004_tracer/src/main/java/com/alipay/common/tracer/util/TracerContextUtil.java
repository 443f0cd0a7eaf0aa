/*
 * Static helpers over the context returned by AbstractLogContext.get(). They read request tags,
 * read and write penetrate attributes, manage sampling marks, and move a context across a boundary
 * as text. createChildContextAndGetAsSerializedString writes four comma-separated slots, and
 * restoredSerializedLogContext parses them back into a fresh DummyLogContext, replaying user
 * attributes through putPenetrateAttribute so the same length limit applies. Tag readers return an
 * empty string when no context exists, whereas penetrate-attribute access throws TracerException.
 */
package com.alipay.common.tracer.util;

import com.alipay.common.tracer.TracerException;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.Rpc2JvmLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.utils.StringUtils;
import com.alipay.common.tracer.internal.util.TracerSysContextUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 调用链路上下文 Util 类
 */
public class TracerContextUtil {

    /**
     * 获取 traceId.
     * 
     * @return
     */
    public static String getTraceId() {
        return TracerUtils.getTraceId();
    }

    /**
     * 获取当前调用方的 appName
     * 
     * @return
     * @throws TracerException
     */
    public static String getCallerAppName() throws TracerException {
        // Priority is the remote.app string tag if it is non-blank, then the context's current app
        // but only for an Rpc2JvmLogContext, then "". A plain context with no remote.app tag
        // returns "" even if it has a current app.
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            return "";
        }

        String callerApp = null;

        // 如果存在远程调用方，优先返回远程系统
        callerApp = abstractLogContext.getTagsWithStr().get("remote.app");
        if (StringUtils.isNotBlank(callerApp)) {
            return callerApp;
        }

        // 如果存在本地系统，返回本地系统信息
        if (abstractLogContext instanceof Rpc2JvmLogContext) {
            callerApp = abstractLogContext.getCurrentApp();
        }

        return StringUtils.isBlank(callerApp) ? "" : callerApp;
    }

    /**
     * 获取当前服务名
     * 
     * @return
     * @throws TracerException
     */
    public static String getServiceName() throws TracerException {
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            return "";
        }

        // A blank or missing tag normalizes to "", so callers never receive null.
        String serviceName = abstractLogContext.getTagsWithStr().get("service");
        return StringUtils.isBlank(serviceName) ? "" : serviceName;

    }

    /**
     * 获取当前的方法名
     * 
     * @return
     * @throws TracerException
     */
    public static String getMethodName() throws TracerException {
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            return "";
        }

        // getMethod delegates here, so both return the same value.
        String methodName = abstractLogContext.getTagsWithStr().get("method");
        return StringUtils.isBlank(methodName) ? "" : methodName;

    }

    /**
     * 获取用户访问URL
     * 
     * @return
     * @throws TracerException
     */
    public static String getUrl() throws TracerException {
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            return "";
        }

        // Only the string tag map is consulted; numeric or boolean tags stored under the same key
        // are not seen.
        String url = abstractLogContext.getTagsWithStr().get("request.url");
        return StringUtils.isBlank(url) ? "" : url;
    }

    /**
     * 获取当前方法名，方便用户记录日志
     * 
     * @return
     * @throws TracerException
     */
    public static String getMethod() throws TracerException {

        return getMethodName();
    }

    /**
     * 获取当前调用方 IP
     * 
     * @return
     * @throws TracerException
     */
    public static String getCallerIp() throws TracerException {
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            return "";
        }

        // The remote.ip tag is returned as recorded, with no validation or formatting.
        String callerIp = abstractLogContext.getTagsWithStr().get("remote.ip");
        return StringUtils.isBlank(callerIp) ? "" : callerIp;
    }

    /**
     * 从当前线程中获取穿透消息.
     * 
     * @param key
     *            属性名称
     * @return
     * @throws TracerException
     */
    public static String getPenetrateAttribute(String key) throws TracerException {
        // Unlike the tag readers, a null key or a missing context throws TracerException; an
        // absent attribute still yields "".
        if (key == null) {
            throw new TracerException("Penetrate attribute key should not be null.");
        }

        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            throw new TracerException("No tracer context found in current thread context.");
        }

        String value = abstractLogContext.getPenetrateAttribute(key);
        return value == null ? "" : value;
    }

    /**
     * 向当前线程添加穿透消息.
     * 
     * @param key
     *            属性名称
     * @param value
     *            属性值
     * @throws TracerException
     */
    public static void putPenetrateAttribute(String key, String value) throws TracerException {
        // Key and value are validated before the context is fetched, so a null argument throws
        // even when no context exists.
        if (key == null) {
            throw new TracerException("Penetrate attribute key should not be null.");
        }

        if (value == null) {
            throw new TracerException("Penetrate attribute value should not be null.");
        }

        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            throw new TracerException("No tracer context found in current thread context.");
        }

        // 验证长度
        if (!TracerUtils.checkPenetrateAttributeLength(abstractLogContext, key, value)) {
            String message = "Penetrate attribute exceeds the max length, and the max length is "
                             + TracerUtils.getPenetrateAttributeMaxLength();
            throw new TracerException(message);
        }

        abstractLogContext.addPenetrateAttribute(key, value);

        // 如果长度超过最大长度限制的一半，输出日志
        int currentLength = abstractLogContext.getSerializedPenetrateAttributes().length();
        if (currentLength > TracerUtils.getPenetrateAttributeMaxLength() / 2) {
            SelfLog.infoWithTraceId("Tracer Penetrate Attribute length: " + currentLength);
        }
    }

    /**
     * 获取当前线程中最后一个子上下文的 rpcID.
     * <p>
     * 如果当前上下文不存在，则返回空字符串
     * 
     * @return
     */
    public static String lastChildRpcId() {
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            return "";
        }
        return abstractLogContext.lastChildContextId();
    }

    /**
     * 拷贝当前上下文.
     * 
     * @return
     */
    public static AbstractLogContext cloneLogContext() {
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        // Returns null rather than throwing when no context exists.
        return abstractLogContext == null ? null : abstractLogContext.cloneInstance();
    }

    /**
     * 创建 LogContext 的子上下文且返回字符串.
     * 
     * @return
     */
    public static String createChildContextAndGetAsSerializedString() {
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            return "";
        }

        // The clone's rpc id is replaced by the id the current context gives from
        // nextChildContextId; the current context stays installed.
        AbstractLogContext childLogContext = cloneLogContext();
        childLogContext.setRpcId(abstractLogContext.nextChildContextId());
        // The output is traceId,rpcId,attrs,sysAttrs. The two attribute slots are comma-escaped so
        // that any commas inside them do not add slots to what restoredSerializedLogContext reads
        // in this order.
        return childLogContext.getTraceId() + "," + childLogContext.getRpcId() + ","
               + StringUtils.escapeComma(childLogContext.getSerializedPenetrateAttributes()) + ","
               + StringUtils.escapeComma(childLogContext.getSerializedPenetrateSystemAttrs());
    }

    /**
     * 恢复 TracerContext.
     * 
     * @param serializedLogContext
     *            待恢复的
     * @throws TracerException
     */
    public static void restoredSerializedLogContext(String serializedLogContext)
                                                                                throws TracerException {
        // Restoring requires an empty slot. This TracerException is thrown directly, while errors
        // inside the try below are rewrapped.
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext != null) {
            throw new TracerException("Current thread already has a log context of type "
                                      + abstractLogContext.getClass().getName());
        }

        try {

            // 创建一个 DummyLogContext 作为当前线程的上下文，再将序列化的信息设置进去
            DummyContextUtil.createDummyLogContext();

            if (StringUtils.isBlank(serializedLogContext)) {
                return;
            }

            // split drops trailing empty strings, so "t1,0.1,," gives two slots and leaves both
            // attribute slots empty. Input made only of commas gives zero slots and returns with
            // the bare dummy context.
            String[] serializedSlots = serializedLogContext.split(",");
            if (serializedSlots.length == 0) {
                return;
            }

            String traceId = "";
            String rpcId = "";
            String penetrateAttributes = "";
            String penetrateSystemAttrs = "";

            if (serializedSlots.length >= 1) {
                traceId = serializedSlots[0];
            }

            if (serializedSlots.length >= 2) {
                rpcId = serializedSlots[1];
            }

            if (serializedSlots.length >= 3) {
                penetrateAttributes = serializedSlots[2];
            }

            if (serializedSlots.length >= 4) {
                penetrateSystemAttrs = serializedSlots[3];
            }

            // 获取 SofaTracerSpan 去设置信息
            abstractLogContext = AbstractLogContext.get();

            if (abstractLogContext != null && StringUtils.isNotBlank(traceId)) {
                abstractLogContext.setTraceId(traceId);
                // The rpc id is applied only together with a non-blank trace id; an rpc id paired
                // with a blank trace id is dropped.
                if (StringUtils.isNotBlank(rpcId)) {
                    abstractLogContext.setRpcId(rpcId);
                }
            }

            if (abstractLogContext != null && StringUtils.isNotBlank(penetrateAttributes)) {

                String unescapeCommaPenerateAttr = TracerStringUtils.unescapeComma(penetrateAttributes);
                // The limit is checked on the whole unescaped string before parsing, and again for
                // each entry by putPenetrateAttribute below.
                if (unescapeCommaPenerateAttr.length() > TracerUtils
                    .getPenetrateAttributeMaxLength()) {
                    throw new TracerException(
                        "Penetrate attribute exceeds the max length, and the max length is "
                                + TracerUtils.getPenetrateAttributeMaxLength());
                }

                Map<String, String> penetrates = new HashMap<String, String>();
                StringUtils.stringToMap(unescapeCommaPenerateAttr, penetrates);

                Iterator<Map.Entry<String, String>> iterator = penetrates.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // Goes through the public putter, so each entry is length-checked against what
                    // is already stored and may log the half-limit line; HashMap iteration gives
                    // no set order.
                    putPenetrateAttribute(entry.getKey(), entry.getValue());
                }

            }

            if (abstractLogContext != null && StringUtils.isNotBlank(penetrateSystemAttrs)) {
                String unescapeCommaSystemAttr = TracerStringUtils.unescapeComma(penetrateSystemAttrs);

                if (unescapeCommaSystemAttr.length() > TracerUtils.getPenetrateAttributeMaxLength()) {
                    throw new TracerException(
                        "Penetrate system attribute exceeds the max length, and the max length is "
                                + TracerUtils.getPenetrateAttributeMaxLength());
                }

                Map<String, String> penetrates = new HashMap<String, String>();
                StringUtils.stringToMap(unescapeCommaSystemAttr, penetrates);

                Iterator<Map.Entry<String, String>> iterator = penetrates.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // System attributes are added directly, with only the whole-string check above
                    // and no per-entry check.
                    abstractLogContext.addPenetrateSystemAttr(entry.getKey(), entry.getValue());
                }
            }
        } catch (Throwable e) {
            // Catches Throwable, so even the length-limit TracerExceptions above surface as a new
            // TracerException with the message Unknown error and the original as its cause.
            throw new TracerException("Unknown error", e);
        }
    }

    /**
     * 添加 customTags，必须在请求结束之前才会记录
     * 
     * @param key
     * @param val
     * @return
     * @throws TracerException
     */
    public static boolean putTags(String key, Object val) throws TracerException {
        // Routes the value by runtime type into the string, number or boolean tag map. Any other
        // type, a blank key, a null value or a missing context returns false without writing.
        boolean isPutSuccess = false;
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            return isPutSuccess;
        }

        if (StringUtils.isBlank(key) || val == null) {
            return isPutSuccess;
        }

        if (val instanceof String) {
            abstractLogContext.getTagsWithStr().put(key, (String) val);
            isPutSuccess = true;
        } else if (val instanceof Number) {
            abstractLogContext.getTagsWithNumber().put(key, (Number) val);
            isPutSuccess = true;
        } else if (val instanceof Boolean) {
            abstractLogContext.getTagsWithBool().put(key, (Boolean) val);
            isPutSuccess = true;
        }

        return isPutSuccess;

    }

    /**
     * 标记当前 trace 采样记录.
     * 
     * @throws TracerException
     */
    public static void markCurrentTracerAsSampling() throws TracerException {

        //全局标识当前tracer为采样
        TracerSysContextUtil.putPenetrateAttribute(TracerSysContextUtil.SAMPLING_MARK, "true");

        // Also sets the flag on the span context; this step throws TracerException when no context
        // is installed.
        TracerUtils.markSampled(true);
        SelfLog.info("Mark current tracer as sampling, traceId is " + getTraceId());
    }

    /**
     * 清除当前 trace 采样记录标记
     * 
     * @throws TracerException
     */
    public static void clearCurrentTracerSamplingMark() throws TracerException {
        //清除全局标识当前tracer为采样
        TracerSysContextUtil.putPenetrateAttribute(TracerSysContextUtil.SAMPLING_MARK, "");

        // The system mark is overwritten with "" rather than removed, which sampling() reads as
        // not sampled; the span context flag is also set to false.
        TracerUtils.markSampled(false);
        SelfLog.info("Clear current tracer's sampling mark, traceId is " + getTraceId());
    }

    /**
     * 判断链路采样信息是否为true，即需要采样.
     * @return true表示链路采样，false表示链路不采样
     */
    public static boolean isSampled(SofaTracerSpanContext spanContext) {
        // Only a sampling mark equal to "false", ignoring case, returns false. Null or empty
        // system baggage, a missing mark, or any other value returns true. spanContext itself must
        // not be null.
        Map<String, String> sysBaggage = spanContext.getSysBaggage();
        if (sysBaggage != null && !sysBaggage.isEmpty()) {
            String samp = sysBaggage.get(TracerSysContextUtil.SAMPLING_MARK);
            if (StringUtils.isNotBlank(samp) && "false".equalsIgnoreCase(samp)) {
                return false;
            }
        }
        return true;
    }
}
