/*
 * Sends every uniform event to one configured local event data source, and reports a collection
 * holding just that source; before the setter runs, locate gives null and the collection holds one
 * null element.
 */
package com.alipay.common.event.ext.localevent;

import com.alipay.common.event.UniformEvent;

import java.util.Collection;
import java.util.Collections;

/**
 * The caller's locator: every local event goes to one data source.
 */
public class SingleLocalEventDataSourceLocator implements LocalEventDataSourceLocator {

    private LocalEventDataSource localEventDataSource;

    public LocalEventDataSource locateDataSource(UniformEvent uniformEvent) {
        return localEventDataSource;
    }

    public Collection<LocalEventDataSource> getDataSourceCollection() {
        // A one-element list that can't be changed, so callers that walk all data sources see only
        // this one.
        return Collections.singletonList(localEventDataSource);
    }

    public void setLocalEventDataSource(LocalEventDataSource localEventDataSource) {
        this.localEventDataSource = localEventDataSource;
    }
}
