package com.alipay.common.event.ext.localevent;

import com.alipay.common.event.UniformEvent;

import java.util.Collection;

/**
 * 本地事件数据源定位器
 * 
 *
 */
public interface LocalEventDataSourceLocator {

    /**
     * 获取本地事件数据源信息
     * 
     * @return LocalEventDataSource
     */
    LocalEventDataSource locateDataSource(UniformEvent uniformEvent);

    /**
     * 获取本地事件数据源集合
     * 
     * @return Collection<LocalEventDataSource>
     */
    Collection<LocalEventDataSource> getDataSourceCollection();
}
