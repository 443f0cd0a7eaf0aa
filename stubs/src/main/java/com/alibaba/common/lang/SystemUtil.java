/* Stand-in for the maker's com.alibaba.common.lang.SystemUtil: only the local host information the callers read
 * (written from this repository's callers). */
package com.alibaba.common.lang;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SystemUtil {
    private static final HostInfo HOST_INFO = new HostInfo();

    public static HostInfo getHostInfo() {
        return HOST_INFO;
    }

    public static final class HostInfo {
        private final String name;

        private HostInfo() {
            String hostName;
            try {
                hostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                hostName = "localhost";
            }
            this.name = hostName;
        }

        /** local host name. */
        public String getName() {
            return name;
        }
    }
}
