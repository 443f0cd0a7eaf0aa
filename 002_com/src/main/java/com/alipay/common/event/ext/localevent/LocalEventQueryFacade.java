package com.alipay.common.event.ext.localevent;

import com.alipay.common.event.UniformEvent;

import java.util.Collection;

/**
 * 本地事件查询接口
 * 
 */
public interface LocalEventQueryFacade {

    /**
     * 查询并统计满足条件的本地事件总量
     * 
     * @param localEventQuery
     * @return
     */
    int totalCountLocalEvent(LocalEventQuery localEventQuery);

    /**
     * 判断是否存在本地事件，即查询是否存在符合条件的本地事件
     * 
     * @param localEventQuery
     * @return
     */
    boolean hasLocalEvent(LocalEventQuery localEventQuery);

    /**
     * 根据条件查询本地事件
     * 
     * @param localEventQuery
     * @return
     */
    Collection<UniformEvent> queryLocalEvent(LocalEventQuery localEventQuery);
}
