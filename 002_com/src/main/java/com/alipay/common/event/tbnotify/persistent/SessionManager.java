package com.alipay.common.event.tbnotify.persistent;

/**
 * 
 * 创建session
 * <p>
 * 这个接口起到的类似beanFactory的作用
 * </p>
 */
public interface SessionManager {

    /**
     * 根据dbName创建session
     *
     * @param dbName
     * @return
     */
    public Session createSession(String dbName);
}
