/* Stand-in for the maker's com.taobao.notify client (Notify message broker): unique 16-byte message ids and their hex form (written from this repository's callers). */
package com.taobao.notify.utils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UniqId {

    private static final UniqId instance = new UniqId();

    private static final char[] HEX      = "0123456789ABCDEF".toCharArray();

    public static UniqId getInstance() {
        return instance;
    }

    public byte[] getUniqIDHash() {
        UUID uuid = UUID.randomUUID();
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
            .putLong(uuid.getLeastSignificantBits()).array();
    }

    public String bytes2string(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
