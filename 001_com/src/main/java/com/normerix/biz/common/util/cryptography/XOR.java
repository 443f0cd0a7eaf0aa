/*
 * XORs GBK-encoded text with a repeating key and hex-encodes the result. decrypt hex-decodes the
 * input and applies the same XOR, because XOR is its own inverse.
 */
package com.normerix.biz.common.util.cryptography;

public class XOR {
    // 密钥
    private byte[] keyBytes;
    private final String ENCODING = "GBK";

    public XOR(String key) throws java.io.UnsupportedEncodingException {
        keyBytes = key.getBytes(ENCODING);
    }

    public String encrypt(String src) throws java.io.UnsupportedEncodingException {
        // Null or empty input returns null rather than an empty string.
        if (null == src || 0 == src.length()) {
            return null;
        }
        byte[] bytes = src.getBytes(ENCODING);
        int keyLength = keyBytes.length;
        byte[] arr = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The key repeats cyclically, so with a 3-byte key the fourth byte (index 3) uses key
            // byte 0 again.
            arr[i] = (byte) (bytes[i] ^ keyBytes[i % keyLength]);
        }
        return BaseCal.byte2hex(arr);
    }

    public String decrypt(String src) throws java.io.UnsupportedEncodingException {
        if (null == src || 0 == src.length()) {
            return null;
        }
        int keyLength = keyBytes.length;
        try {
            byte[] bytes = BaseCal.hex2byte(src);
            byte[] arr = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                arr[i] = (byte) (bytes[i] ^ keyBytes[i % keyLength]);
            }
            return new String(arr, ENCODING);
        } catch (Exception e) {
            return null;
        }
    }
}
