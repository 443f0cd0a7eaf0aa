/* Stand-in for the maker's com.taobao.notify client logger factory: hands out slf4j loggers (written from this repository's callers). */
package com.taobao.notify.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsgBrokerClientLoggerFactory {

    public static Logger getLogger(String name) {
        return LoggerFactory.getLogger(name);
    }
}
