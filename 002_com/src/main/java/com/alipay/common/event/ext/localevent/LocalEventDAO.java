package com.alipay.common.event.ext.localevent;

import com.alipay.common.event.UniformEvent;

import java.util.List;

/**
 * Every operation takes the target data source as a parameter, and callers in this package get an
 * implementation per source from LocalEventDAOFactory. Callers treat a false result from insert or
 * delete as failure and log it.
 */
public interface LocalEventDAO {

    /**
     * 插入本地事件信息
     * 
     * @param localEventDataSource
     * @param uniformEvent
     * @return
     */
    boolean insertLocalEvent(LocalEventDataSource localEventDataSource, UniformEvent uniformEvent);

    /**
     * 删除本地事件信息
     * 
     * @param localEventDataSource
     * @param uniformEvent
     * @return
     */
    boolean deleteLocalEvent(LocalEventDataSource localEventDataSource, UniformEvent uniformEvent);

    /**
     * 根据条件查询本地事件
     * 
     * @param localEventDataSource
     * @param query
     * @return
     */
    List<UniformEvent> queryLocalEvent(LocalEventDataSource localEventDataSource,
                                       LocalEventQuery query);

    /**
     * 根据条件统计本地事件
     * 
     * @param localEventDataSource
     * @param query
     * @return
     */
    int countLocalEvent(LocalEventDataSource localEventDataSource, LocalEventQuery query);
}
