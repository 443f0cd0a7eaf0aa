/*
 * Concrete store that gets both the per-event data source and the full source list from an
 * injected LocalEventDataSourceLocator, so all routing rules live in the locator. The setter must
 * run before store, delete or recover. Those methods all call these two overrides, which would
 * otherwise fail with a NullPointerException.
 */
package com.alipay.common.event.ext.localevent;

import com.alipay.common.event.UniformEvent;

import java.util.Collection;

public class LocalEventStoreDefaultImpl extends LocalEventStoreAbstract {

    private LocalEventDataSourceLocator localEventDataSourceLocator;

    /**
     * 获取本地事件数据源信息
     * 
     * @return LocalEventDataSource
     */
    @Override
    public LocalEventDataSource locateDataSource(UniformEvent uniformEvent) {
        return this.localEventDataSourceLocator.locateDataSource(uniformEvent);
    }

    /**
     * 获取本地事件数据源集合
     * 
     * @return Collection<LocalEventDataSource>
     */
    @Override
    public Collection<LocalEventDataSource> getDataSourceCollection() {
        return this.localEventDataSourceLocator.getDataSourceCollection();
    }

    /**
     * @param localEventDataSourceLocator the localEventDataSourceLocator to set
     */
    public void setLocalEventDataSourceLocator(LocalEventDataSourceLocator localEventDataSourceLocator) {
        this.localEventDataSourceLocator = localEventDataSourceLocator;
    }
}
