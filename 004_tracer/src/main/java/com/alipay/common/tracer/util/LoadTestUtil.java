/*
 * Reads and writes the load-test flag and the load-test UID as penetrate attributes on the context
 * returned by AbstractLogContext.get(). The setters check the added length with
 * TracerUtils.checkPenetrateAttributeLength before writing. They throw a plain Exception when no
 * context exists or the limit would be exceeded, while the getters do not throw.
 */
package com.alipay.common.tracer.util;

import com.alipay.common.tracer.PenAttrKeyEnum;
import com.alipay.common.tracer.context.AbstractLogContext;

/**
 * 压测标识工具类
 */
public class LoadTestUtil {

    /**
     * 判断当前请求是否是全链路压测流量
     * @return
     */
    public static boolean isLoadTestMode() {
        // The context is passed through even when it is null; the core isLoadTest decides the
        // result in that case.
        return com.alipay.common.tracer.core.utils.TracerUtils.isLoadTest(AbstractLogContext.get());
    }

    /**
     * 设置当前是否为全链路压测模式
     * 
     * @param isLoadTestMode
     *            true 设置压测标识为 T，false 设置为 F
     * @exception Exception 当前上下文为空或穿透数据超过最大长度时抛出
     */
    public static void setLoadTestMode(boolean isLoadTestMode) throws Exception {
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            throw new Exception("当前日志上下文为空，无法设置全链路压测模式");
        }

        // Both values are written, so false overwrites an earlier "T" with "F" rather than
        // removing the key.
        String value = isLoadTestMode ? "T" : "F";

        if (!TracerUtils.checkPenetrateAttributeLength(abstractLogContext, PenAttrKeyEnum.LOAD_TEST_MARK,
            value)) {
            String message = "Tracer 穿透数据已经超过最大长度限制，无法添加";
            throw new Exception(message);
        }

        abstractLogContext.addPenetrateAttribute(PenAttrKeyEnum.LOAD_TEST_MARK.getName(), value);
    }

    /**
     * 业务在压测中如果存在需要记录压测内容的场景（譬如：短信），可以将UUID设置入上下文
     * 获取uid
     * @return
     */
    public static String getLoadTestUid() {
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            // No context yields an empty string; with a context, the stored attribute value is
            // returned as it is.
            return "";
        }

        return abstractLogContext.getPenetrateAttribute(PenAttrKeyEnum.LOAD_TEST_UID);
    }

    /**
     * 业务在压测中如果存在需要记录压测内容的场景（譬如：短信），可以将UUID设置入上下文
     * 设置uid
     * @param uid
     * @throws Exception
     */
    public static void setLoadTestUid(String uid) throws Exception {
        // A null UID returns at once, before the context is checked, so it neither writes nor
        // throws.
        if (uid == null) {
            return;
        }

        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            throw new Exception("当前日志上下文为空，无法设置 UID");
        }

        if (!TracerUtils.checkPenetrateAttributeLength(abstractLogContext, PenAttrKeyEnum.LOAD_TEST_UID,
            uid)) {
            String message = "Tracer 穿透数据已经超过最大长度限制，无法添加";
            throw new Exception(message);
        }

        abstractLogContext.addPenetrateAttribute(PenAttrKeyEnum.LOAD_TEST_UID.getName(), uid);
    }

}
