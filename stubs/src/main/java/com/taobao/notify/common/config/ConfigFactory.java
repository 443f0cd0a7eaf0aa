/* Stand-in for the maker's com.taobao.notify client (Notify message broker): client configuration; default message priority 5 (written from this repository's callers). */
package com.taobao.notify.common.config;

public class ConfigFactory {

    public static class MessagePriorityConfig {
        public int getDefaultPriority() {
            return 5;
        }
    }

    private static final MessagePriorityConfig messagePriorityConfig = new MessagePriorityConfig();

    public static MessagePriorityConfig getMessagePriorityConfig() {
        return messagePriorityConfig;
    }
}
