/*
 * Process-wide singleton that MD5-hashes a fixed host, pid and random prefix with the time and a
 * counter into 32 hex digits.
 */
package com.normerix.biz.common.util;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 唯一ID生成器：主机 + 进程 + 时间 + 计数器的MD5。
 */
public class UniqID {
    private static final UniqID instance = new UniqID();

    private final String       hostPart;
    private final AtomicLong   counter  = new AtomicLong();

    private UniqID() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            host = "127.0.0.1";
        }
        // The random long separates two instances that share a host address and a process id.
        hostPart = host + "-" + ProcessHandle.current().pid() + "-" + new SecureRandom().nextLong();
    }

    public static UniqID getInstance() {
        return instance;
    }

    /**
     * @return 32位十六进制的唯一ID
     */
    public String getUniqIDHash() {
        // The counter differs on each call, so two calls in the same millisecond still hash
        // different input.
        return DigestUtils.md5Hex(hostPart + "-" + System.currentTimeMillis() + "-" + counter.incrementAndGet());
    }
}
