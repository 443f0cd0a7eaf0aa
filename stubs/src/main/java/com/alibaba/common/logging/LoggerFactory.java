/* Stand-in for the maker's com.alibaba.common.logging.LoggerFactory: Loggers over commons-logging
 * (written from this repository's callers). */
package com.alibaba.common.logging;

import org.apache.commons.logging.LogFactory;

public class LoggerFactory {
    public static Logger getLogger(Class clazz) {
        return new Logger(LogFactory.getLog(clazz));
    }
}
