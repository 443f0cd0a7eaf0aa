/*
 * Reports whether the local host's canonical name contains -99- followed by digits, looking the
 * name up once and caching the answer.
 */
package com.alipay.common.lang.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EnvUtil {

    private volatile static AtomicBoolean isPre               = null;

    private static final Pattern          regexPtn            = Pattern
                                                                  .compile("-99-\\d+");

    public static boolean isPreEvn() throws UnknownHostException {
        // volatile publishes the cached answer. Two first callers may both resolve the host, but
        // they store the same result. For example, host-99-12 matches.
        if (isPre != null) {
            return isPre.get();
        }

        String hostName = getPreHost();
        Matcher matcher = regexPtn.matcher(hostName);
        boolean isMatch = matcher.find();
        isPre = new AtomicBoolean(isMatch);
        return isMatch;

    }

    public static String getPreHost() throws UnknownHostException {
        return InetAddress.getLocalHost().getCanonicalHostName();
    }

}
