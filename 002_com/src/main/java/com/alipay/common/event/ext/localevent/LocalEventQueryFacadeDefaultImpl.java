/*
 * Answers local event queries by sending one LocalEventQuery to every data source a locator
 * supplies and combining the per-source DAO results. Each public method first fetches the
 * collection through getDataSourceCollections, which fails fast on a null or empty collection. It
 * then obtains a DAO per source from LocalEventDAOFactory. Counting sums the results, the
 * existence check stops at the first hit, and querying appends the event lists. The locator must
 * be injected through the setter before any call, or the first lookup fails with a
 * NullPointerException.
 */
package com.alipay.common.event.ext.localevent;

import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.ext.localevent.impl.LocalEventDAOFactory;
import com.alipay.common.event.logger.MsgClientLoggerFactory;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class LocalEventQueryFacadeDefaultImpl implements LocalEventQueryFacade {
    private LocalEventDataSourceLocator localEventDataSourceLocator;

    /* (non-Javadoc)
     * @see com.alipay.common.event.ext.localevent.LocalEventQueryFacade#totalCountLocalEvent(com.alipay.common.event.ext.localevent.LocalEventQuery)
     */
    @Override
    public int totalCountLocalEvent(LocalEventQuery localEventQuery) {
        Collection<LocalEventDataSource> dataSources = getDataSourceCollections();

        int totalCount = 0;
        // Negative counts are logged and skipped rather than added, e.g. per-source counts 3, -1
        // and 5 give a total of 8.
        for (LocalEventDataSource dataSource : dataSources) {
            LocalEventDAO localEventDAO = LocalEventDAOFactory.createLocalEventDAO(dataSource);
            int count = localEventDAO.countLocalEvent(dataSource, localEventQuery);
            if (count >= 0) {
                totalCount += count;
            }
            else {
                MsgClientLoggerFactory.getLocalEventLogger().warn(
                    "Count local event with invalid result [{}] dataSource [{}] query [{}]", count,
                    dataSource, localEventQuery);
            }
        }

        return totalCount;
    }

    /* (non-Javadoc)
     * @see com.alipay.common.event.ext.localevent.LocalEventQueryFacade#hasLocalEvent(com.alipay.common.event.ext.localevent.LocalEventQuery)
     */
    @Override
    public boolean hasLocalEvent(LocalEventQuery localEventQuery) {
        Collection<LocalEventDataSource> dataSources = getDataSourceCollections();

        boolean result = false;
        for (LocalEventDataSource dataSource : dataSources) {
            LocalEventDAO localEventDAO = LocalEventDAOFactory.createLocalEventDAO(dataSource);
            int count = localEventDAO.countLocalEvent(dataSource, localEventQuery);
            // Stops querying further sources as soon as one reports a positive count; zero or
            // negative counts leave the result false.
            if (count > 0) {
                result = true;
                break;
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.alipay.common.event.ext.localevent.LocalEventQueryFacade#queryLocalEvent(com.alipay.common.event.ext.localevent.LocalEventQuery)
     */
    @Override
    public Collection<UniformEvent> queryLocalEvent(LocalEventQuery localEventQuery) {
        Collection<LocalEventDataSource> dataSources = getDataSourceCollections();

        // The LinkedList grows by appending without resizing, and events keep the iteration order
        // of the data sources.
        List<UniformEvent> events = new LinkedList<UniformEvent>();
        for (LocalEventDataSource dataSource : dataSources) {
            LocalEventDAO localEventDAO = LocalEventDAOFactory.createLocalEventDAO(dataSource);

            // The same query object, with its offset and rows, goes unchanged to every source;
            // nothing here trims or re-pages the combined list.
            List<UniformEvent> eventsPerDataSource = localEventDAO.queryLocalEvent(dataSource,
                localEventQuery);
            if (!eventsPerDataSource.isEmpty()) {
                events.addAll(eventsPerDataSource);
            }
        }

        return events;
    }

    private Collection<LocalEventDataSource> getDataSourceCollections() {
        Collection<LocalEventDataSource> dataSources = this.localEventDataSourceLocator
            .getDataSourceCollection();

        checkLocalEventDataSource(dataSources);

        return dataSources;
    }

    /**
     * 检查本地事件的数据源信息
     * 
     * @param dataSources
     */
    private void checkLocalEventDataSource(Collection<LocalEventDataSource> dataSources) {
        // Null and empty are both rejected, so a zero count or an empty result never just means
        // that no sources were configured.
        if (dataSources == null || dataSources.isEmpty()) {
            throw new RuntimeException("LocalEventDataSources is invalid [" + dataSources + "]");
        }
    }

    /**
     * @param localEventDataSourceLocator the localEventDataSourceLocator to set
     */
    public void setLocalEventDataSourceLocator(LocalEventDataSourceLocator localEventDataSourceLocator) {
        this.localEventDataSourceLocator = localEventDataSourceLocator;
    }
}
