/*
 * Converts byte arrays to uppercase hex text and back, with two characters per byte.
 */
package com.normerix.biz.common.util.cryptography;

/**
 * 字节数组与十六进制字符串的互转.
 */
public class BaseCal {

    public static String byte2hex(byte[] b) {
        StringBuilder hs = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff", and the check below
            // pads 0x0A to "0a".
            String stmp = Integer.toHexString(b[i] & 0xFF);
            if (stmp.length() == 1) {
                hs.append('0');
            }
            hs.append(stmp);
        }
        return hs.toString().toUpperCase();
    }

    public static byte[] hex2byte(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hex string length must be even: " + hex);
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // Pairs parse in either case, so "0AFF" gives {10, -1}; a non-hex pair throws
            // NumberFormatException.
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
