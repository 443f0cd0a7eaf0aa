/* Stand-in for the maker's com.alibaba.common.lang.io.ByteArrayInputStream: the JDK stream under the maker's name
 * (written from this repository's callers). */
package com.alibaba.common.lang.io;

public class ByteArrayInputStream extends java.io.ByteArrayInputStream {
    public ByteArrayInputStream(byte[] buf) {
        super(buf);
    }
}
