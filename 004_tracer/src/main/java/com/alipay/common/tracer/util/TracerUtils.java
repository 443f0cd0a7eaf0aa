/*
 * Extends the core tracer utilities with helpers keyed to AbstractLogContext: penetrate-attribute
 * length checks that forward to the baggage checks, reading and setting the sampling state, and
 * needCommit, which decides whether a context's log line is written. It also offers host helpers
 * for rpc id extension, the first IPv4 address of the machine, and the default time-zone id.
 * sampling() reads the system mark that TracerContextUtil writes through TracerSysContextUtil.
 */
package com.alipay.common.tracer.util;

import com.alipay.common.tracer.PenAttrKeyEnum;
import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerException;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.internal.util.TracerSysContextUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.TimeZone;

/**
 * TracerUtils 工具类
 */
public class TracerUtils extends com.alipay.common.tracer.core.utils.TracerUtils {
    /** 机房编号唯一的字段  **/
    private static final String KEY_OF_CURRENT_ZONE = "com.alipay.ldc.zone";
    /**
     * Read once from the system property when the class loads; null when the property is unset.
     */
    private static final String CURRENT_ZONE        = System.getProperty(KEY_OF_CURRENT_ZONE);

    /**
     * 验证穿透属性长度
     * 
     * @param abstractLogContext
     * @param penAttrKey
     * @param penAttrValue
     * @return true 未超过长度限制；false 超过长度限制
     */
    public static boolean checkPenetrateAttributeLength(SofaTracerSpan abstractLogContext,
                                                        PenAttrKeyEnum penAttrKey,
                                                        String penAttrValue) {
        // Both overloads forward to checkBaggageLength; this one passes the enum's name as the
        // key.
        return checkBaggageLength(abstractLogContext, penAttrKey.getName(), penAttrValue);
    }

    /**
     * 验证穿透属性长度
     * 
     * @param abstractLogContext
     * @param key
     * @param value
     * @return
     */
    public static boolean checkPenetrateAttributeLength(AbstractLogContext abstractLogContext,
                                                        String key, String value) {
        return checkBaggageLength(abstractLogContext, key, value);
    }

    /**
     * 获取穿透属性最大长度
     * 
     * @return
     */
    public static int getPenetrateAttributeMaxLength() {
        return getBaggageMaxLength();
    }

    /**
     * 告知当前tracer是否采样
     * @param sampled true表示链路采样，false表示链路不采样
     */
    public static void markSampled(boolean sampled) throws TracerException {
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            throw new TracerException("No tracer context found in current thread context.");
        }

        // A missing context throws instead of being ignored, which makes TracerContextUtil's
        // sampling mark methods fail when no context is installed.
        abstractLogContext.getSofaTracerSpanContext().setSampled(sampled);
    }

    /**
     * 延长 rpcId. 之后将返回延长后的值.
     * 
     * @param rpcId
     *            待 expand 的 rpc ID.
     * @param host
     *            扩展的 host.
     * @return expand 完毕的 rpc ID.
     */
    @SuppressWarnings("deprecation")
    public static String appendHostToRpcId(String rpcId, String host) {
        // Joins with a dot: rpc id 0.1 becomes 0.1 followed by a dot and the host's hex form.
        return rpcId + "." + hostToHexString(host);
    }

    /**
     * 判断是否是全链路压测
     * 
     * @param abstractLogContext
     * @return
     */
    public static boolean isLoadTest(AbstractLogContext abstractLogContext) {

        return com.alipay.common.tracer.core.utils.TracerUtils.isLoadTest(abstractLogContext);
    }

    /** 
     * 判断是否是唯热点链路
     * 
     * @param abstractLogContext
     * @return true 则唯热点打开 / false则唯热点关闭
     */
    public static boolean isMethodTracing(AbstractLogContext abstractLogContext) {
        if (abstractLogContext == null) {
            return false;
        }

        // Only the exact, case-sensitive value "T" counts; "t", "F" or a missing attribute return
        // false.
        return "T".equals(abstractLogContext.getPenetrateAttribute(PenAttrKeyEnum.METHOD_TRACING_ID
            .getName()));
    }

    /**
     * 判断是否直接记录 metrics 日志
     * 
     * @param abstractLogContext
     *            日志上下文
     * @param thresholdKey
     *            响应时间阈值键
     * @param thresholdDefaultValue
     *            响应时间阈值默认值
     * @return
     */
    public static boolean needCommit(AbstractLogContext abstractLogContext, String thresholdKey,
                                      int thresholdDefaultValue) {
        //判断链路是否进行采样
        if (sampling()) {
            return true;
        }
        //采样 true 输出日志（优先级高）
        //采样 false 大于等于阈值 输出日志
        //采样 false 小于阈值 如果traceId第25位为0则输出日志，否则不输出日志

        if (!abstractLogContext.isSuccess()) {
            // 如果上下文处理失败，直接输出日志
            return true;
        }

        // A sampling mark of true commits, and so does a failed context. A call under the
        // threshold commits only when the trace id's character at index 24 is '0', while a call at
        // or above the threshold always commits. With a threshold of 100, an elapsed time of 40
        // and a '7' at index 24, the line is skipped. abstractLogContext must not be null.
        if (abstractLogContext.getElapsedTime() < TracerConfiguration.getIntegerDefaultIfNull(
            thresholdKey, thresholdDefaultValue)) {
            // A null trace id, or one of 24 characters or fewer, is never committed on this
            // below-threshold path.
            if (abstractLogContext.getTraceId() != null
                && abstractLogContext.getTraceId().length() > 24
                && abstractLogContext.getTraceId().charAt(24) == '0') {

                return true;

            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 获取本机第一个非回环的 IPv4 地址，获取不到时返回 null
     *
     * @return
     */
    public static String getInetAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            InetAddress ip = null;
            while (en.hasMoreElements()) {
                NetworkInterface ni = en.nextElement();
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    ip = addrs.nextElement();
                    // An address whose text contains ':' is treated as IPv6 and skipped, so the
                    // first non-loopback IPv4 address found in interface order is returned.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        return ip.getHostAddress();
                }
            }
        } catch (Throwable t) {
            //ignore
        }
        // Also reached after any Throwable, including the case where the interface enumeration is
        // null.
        return null;
    }

    public static String getDefaultTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        // Returns the ID of the JVM default time zone, such as UTC.
        return timeZone.getID();
    }

    /**
     * 判断当前链路是否标记为采样
     *
     * @return
     */
    public static boolean sampling() {
        try {
            //如果samp标识设置为true，则表示链路进行采样。
            String value = TracerSysContextUtil.getPenetrateAttribute(TracerSysContextUtil.SAMPLING_MARK);

            // Only "true", ignoring case, counts as sampled; the "" written by
            // clearCurrentTracerSamplingMark, or a missing value, gives false.
            return "true".equalsIgnoreCase(value);
        } catch (TracerException e) {
            // A lookup failure is logged, and the method falls through to report not sampled.
            SelfLog.error("Error!", e);
        }
        return false;
    }
}
