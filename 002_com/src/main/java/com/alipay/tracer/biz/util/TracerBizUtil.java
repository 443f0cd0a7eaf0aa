/* Stand-in for the maker's com.alipay.tracer.biz.util.TracerBizUtil: reads the current tracer context of 004_tracer
 * (load-test mark, penetrate attribute "tenantId"); kept in 002_com, not stubs/, because it throws 004_tracer's
 * TracerException (written from this repository's callers). */
package com.alipay.tracer.biz.util;

import com.alipay.common.tracer.TracerException;
import com.alipay.common.tracer.util.LoadTestUtil;
import com.alipay.common.tracer.util.TracerContextUtil;

public class TracerBizUtil {

    /** is the current call shadow (full-link load test) traffic? */
    public static boolean isShadowTest() {
        return LoadTestUtil.isLoadTestMode();
    }

    /** tenant id carried by the current tracer context; TracerException when there is none */
    public static String getTenantId() throws TracerException {
        return TracerContextUtil.getPenetrateAttribute("tenantId");
    }
}
