/* Stand-in for the maker's SOFATracer core TracerUtils: trace ids, baggage limits, load-test mark, zone
   (written from this repository's callers). */
package com.alipay.common.tracer.core.utils;

import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TracerUtils {

    public static final String        LOAD_TEST_MARK_KEY          = "mark";
    public static final String        BAGGAGE_MAX_LENGTH_KEY      = "tracer_penetrate_attribute_max_length";
    public static final String        SYS_BAGGAGE_MAX_LENGTH_KEY  = "tracer_system_penetrate_attribute_max_length";
    private static final int          DEFAULT_BAGGAGE_MAX_LENGTH  = 1024;

    private static final AtomicInteger COUNT                      = new AtomicInteger(1000);
    private static volatile String     IP_HEX;
    private static volatile String     PID;

    /** the trace id of the thread's current span, "" when there is none */
    public static String getTraceId() {
        SofaTracerSpan span = SofaTraceContextHolder.getSofaTraceContext().getCurrentSpan();
        return span == null ? StringUtils.EMPTY_STRING : span.getSofaTracerSpanContext().getTraceId();
    }

    /** a new trace id: ip(8 hex) + time(13) + sequence(4, 1000-9000) + pid */
    public static String generateTraceId() {
        if (IP_HEX == null) {
            String ip = localIp();
            IP_HEX = hostToHexString(ip == null ? "127.0.0.1" : ip);
            String name = ManagementFactory.getRuntimeMXBean().getName();
            PID = name.indexOf('@') > 0 ? name.substring(0, name.indexOf('@')) : "";
        }
        int seq = COUNT.getAndIncrement();
        if (seq > 9000) {
            COUNT.set(1000);
            seq = COUNT.getAndIncrement();
        }
        return IP_HEX + System.currentTimeMillis() + seq + PID;
    }

    private static String localIp() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en != null && en.hasMoreElements()) {
                Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress ip = addrs.nextElement();
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(':') == -1) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (Throwable t) {
            // fall back to loopback
        }
        return null;
    }

    public static String hostToHexString(String ip) {
        if (!ip.matches("[0-9. ]+")) { // a host name: its IPv4 address (loopback when it has none)
            String name = ip;
            ip = "127.0.0.1";
            try {
                for (java.net.InetAddress address : java.net.InetAddress.getAllByName(name)) {
                    if (address instanceof java.net.Inet4Address) {
                        ip = address.getHostAddress();
                        break;
                    }
                }
            } catch (java.net.UnknownHostException e) {
                // keep the loopback
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String part : ip.split("\\.")) {
            String hex = Integer.toHexString(Integer.parseInt(part.trim()));
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static boolean checkBaggageLength(SofaTracerSpan span, String key, String value) {
        int length = span.getSofaTracerSpanContext().getBizSerializedBaggage().length()
                     + span.getSofaTracerSpanContext().getSysSerializedBaggage().length();
        length += (key == null ? 0 : key.length()) + (value == null ? 0 : value.length()) + 2;
        if (length > getBaggageMaxLength()) {
            SelfLog.errorWithTraceId("Baggage is over the max length " + getBaggageMaxLength()
                                     + ", the key " + key + " is not added");
            return false;
        }
        return true;
    }

    public static int getBaggageMaxLength() {
        Integer length = SofaTracerConfiguration.getInteger(BAGGAGE_MAX_LENGTH_KEY);
        return length == null ? DEFAULT_BAGGAGE_MAX_LENGTH : length;
    }

    public static int getSysBaggageMaxLength() {
        Integer length = SofaTracerConfiguration.getInteger(SYS_BAGGAGE_MAX_LENGTH_KEY);
        return length == null ? DEFAULT_BAGGAGE_MAX_LENGTH : length;
    }

    public static String getCurrentZone() {
        return System.getProperty("com.alipay.ldc.zone");
    }

    public static String getEmptyStringIfNull(Map<String, String> map, String key) {
        if (map == null) {
            return "";
        }
        String value = map.get(key);
        return value == null ? "" : value;
    }

    public static boolean isLoadTest(SofaTracerSpan span) {
        return span != null
               && "T".equals(span.getSofaTracerSpanContext().getBizBaggageItem(LOAD_TEST_MARK_KEY));
    }

    public static String getLoadTestMark(SofaTracerSpan span) {
        return isLoadTest(span) ? "T" : "F";
    }

    public static String removeJSessionIdFromUrl(String url) {
        if (url == null) {
            return null;
        }
        int index = url.toLowerCase().indexOf(";jsessionid=");
        return index < 0 ? url : url.substring(0, index);
    }
}
