/* Stand-in for the maker's com.taobao.notify client (Notify message broker): hash of message ids (written from this repository's callers). */
package com.taobao.notify.utils;

import java.util.Arrays;

public enum HashAlgorithm {
    DEFAULT_HASH;

    public int hash(byte[] key) {
        return Arrays.hashCode(key);
    }
}
