/*
 * Reads the tenant id from the tracer utility and never returns null: both a null id and a
 * TracerException yield an empty string, and the exception is logged rather than rethrown.
 */
package com.alipay.common.event.ext;

import com.alipay.common.tracer.TracerException;
import com.alipay.tracer.biz.util.TracerBizUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * util for getting tenantId
 *
 */
public class TenantUtil {
    private static Logger logger = LoggerFactory.getLogger(TenantUtil.class);

    public static String getTenantId() {
        String tenantId = null;
        try {
            tenantId = TracerBizUtil.getTenantId();
            if (logger.isDebugEnabled()) {
                logger.debug("TenantId value from TracerBizUtil [{}]", tenantId);
            }
        } catch (TracerException e) {
            logger.error("Caught an exception when getting tenantId by TracerBizUtil, error [{}]",
                e.getMessage());
        }
        // An empty string, not null, signals that no tenant id could be read.
        return tenantId == null ? "" : tenantId;
    }

}
