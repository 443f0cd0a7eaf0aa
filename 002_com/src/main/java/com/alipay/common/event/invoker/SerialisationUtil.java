/*
 * Turns objects into uppercase hex text and back, using the remoting library's default
 * serialization. The same fixed protocol byte is used in both directions, so data written by
 * serialize can be read by deserialize.
 */
package com.alipay.common.event.invoker;

import com.taobao.remoting.serialize.SerializationUtil;

import java.io.IOException;

/**
 * 序列化工具
 * 
 */
public class SerialisationUtil {
    private final static byte protocol = 4;

    /**
     * 把可序列化对象转成16进制字符串
     *  
     */
    public static String serialize(Object o) throws IOException {
        byte[] bytes = SerializationUtil.getDefaultSerialization().serialize(protocol, o);

        return bytesToString(bytes);
    }

    public static Object deserialize(String s) throws IOException {
        byte[] bytes = stringToBytes(s);

        return SerializationUtil.getDefaultSerialization().deserialize(protocol, bytes, 0);
    }

    private static String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        return bytesToString(bytes, bytes.length);
    }

    private static String bytesToString(byte[] bytes, int limit) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < limit; i++) {
            // Each byte prints as two unsigned hex digits, so -1 becomes "FF" and 31 becomes "1F".
            sb.append(String.format("%02X", bytes[i]));
        }

        return sb.toString();
    }

    private static byte[] stringToBytes(String str) {
        // Trimmed input must be non-null with an even length of at least two; for example "1FFF"
        // yields bytes 31 and -1, and a non-hex pair throws NumberFormatException.
        if (str == null || (str = str.trim()).length() < 2 || str.length() % 2 != 0) {
            throw new RuntimeException("The length of string is wrong, str [" + str + "]");
        }
        int len = str.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i * 2 < len; i++) {
            bytes[i] = (byte) (Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16) & 0xFF);
        }
        return bytes;
    }
}
