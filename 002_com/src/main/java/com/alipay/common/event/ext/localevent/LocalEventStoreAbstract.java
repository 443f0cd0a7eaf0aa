/*
 * Implements the LocalEventStore lifecycle of an event kept in a local database. store writes the
 * event to the one source chosen for it, recover reads a batch from every source, and delete
 * removes the event again. Subclasses decide only which data source an event belongs to and which
 * sources exist, and all DAO access goes through LocalEventDAOFactory. recover stamps each
 * returned event with its source id, so a later delete can go straight to that source instead of
 * trying them all. The per-source batch size lives in a LocalEventConfig owned by each store
 * instance.
 */
package com.alipay.common.event.ext.localevent;

import com.alipay.common.event.LocalEventStore;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.ext.localevent.impl.LocalEventDAOFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LocalEventStoreAbstract implements LocalEventStore {

    /** Logger */
    private static final Logger logger         = LoggerFactory.getLogger(LocalEventStoreAbstract.class);

    /** 消息存储配置 */
    private final LocalEventConfig  localEventConfig = new LocalEventConfig();

    @Override
    public boolean store(UniformEvent uniformEvent) throws Exception {
        if (logger.isInfoEnabled()) {
            logger.info("Store a local event, eventId [{}]", uniformEvent.getId());
        }

        // The subclass must return a non-null source, because the validity check dereferences it.
        // An invalid description throws a RuntimeException before any DAO is built, so nothing is
        // inserted.
        LocalEventDataSource dataSource = locateDataSource(uniformEvent);
        checkLocalEventDataSource(dataSource);

        LocalEventDAO localEventDAO = LocalEventDAOFactory.createLocalEventDAO(dataSource);
        // A false result is only logged and returned; exceptions from the DAO propagate to the
        // caller through the throws clause.
        boolean storeSuccess = localEventDAO.insertLocalEvent(dataSource, uniformEvent);
        if (!storeSuccess && logger.isWarnEnabled()) {
            logger.warn("Store a local event failure, eventId [{}]", uniformEvent.getId());
        }

        return storeSuccess;
    }

    @Override
    public void delete(UniformEvent uniformEvent) {
        Collection<LocalEventDataSource> dataSources = getDataSourceCollection();
        // The full collection must be non-empty even when the event names its source, because it
        // serves as the fallback for the loop below.
        checkLocalEventDataSource(dataSources);
        
        String dataSourceId = uniformEvent.getLocalEventDataSourceId();
        LocalEventDataSource localEventDataSource = null;
        // Events returned by recover carry this id. A blank id, or one that matches no source,
        // falls back to trying every source in turn.
        if(StringUtils.isNotBlank(dataSourceId)) {
            localEventDataSource = locateDataSource(dataSourceId);
        }
        
        boolean deleteSuccess = false;
        if(localEventDataSource == null) {
            // Unknown data source: try each one until the delete succeeds
            for (LocalEventDataSource dataSource : dataSources) {
                LocalEventDAO localEventDAO = LocalEventDAOFactory.createLocalEventDAO(dataSource);
                deleteSuccess = localEventDAO.deleteLocalEvent(dataSource, uniformEvent);
                if (deleteSuccess) {
                    break;
                }
            }
        } else {
            LocalEventDAO localEventDAO = LocalEventDAOFactory.createLocalEventDAO(localEventDataSource);
            deleteSuccess = localEventDAO.deleteLocalEvent(localEventDataSource, uniformEvent);
        }

        // A failed delete is logged at error level but not thrown, so callers cannot tell from
        // this method whether the row was removed.
        if (!deleteSuccess) {
            logger.error("Delete the uniform event failure, uniformEvent [{}]", uniformEvent);
        }
    }

    @Override
    public List<UniformEvent> recover() {
        Collection<LocalEventDataSource> dataSources = getDataSourceCollection();
        checkLocalEventDataSource(dataSources);

        final int recoverEventCountPerTask = getRecoverEventCountPerTask();
        if (logger.isDebugEnabled()) {
            logger.debug("LocalEventStoreAbstract#recover.recoverEventCountPerTask [{}]",
                recoverEventCountPerTask);
        }

        // Capacity is the batch size times the number of sources, e.g. 1000 per task and 3 sources
        // reserve 3000 slots; a negative batch size makes this constructor throw
        // IllegalArgumentException.
        List<UniformEvent> result = new ArrayList<UniformEvent>(recoverEventCountPerTask
                                                                * dataSources.size());
        for (LocalEventDataSource dataSource : dataSources) {
            // A fresh query for each source sets only rows, so every source is read from offset 0
            // with no topic, tenant or date filter.
            LocalEventQuery query = new LocalEventQuery();
            query.setRows(recoverEventCountPerTask);

            LocalEventDAO localEventDAO = LocalEventDAOFactory.createLocalEventDAO(dataSource);
            List<UniformEvent> events = localEventDAO.queryLocalEvent(dataSource, query);

            if (logger.isDebugEnabled()) {
                logger.debug("Recover local event, dataSource [{}] count [{}] query [{}]",
                    dataSource, events.size(), query);
            }
            
            // Tagging each event with its source id lets a later delete skip the search loop for
            // it.
            for(UniformEvent event : events) {
                event.setLocalEventDataSourceId(dataSource.getDataSourceId());
            }

            result.addAll(events);
        }

        return result;
    }

    public void setRecoverEventCountPerTask(int recoverEventCountPerTask) {
        this.localEventConfig.setRecoverEventCountPerTask(recoverEventCountPerTask);
    }

    private int getRecoverEventCountPerTask() {
        return this.localEventConfig.getRecoverEventCountPerTask();
    }

    /**
     * 检查本地事件的数据源信息
     * 
     * @param dataSource
     */
    private void checkLocalEventDataSource(LocalEventDataSource dataSource) {
        if (!dataSource.isValid()) {
            throw new RuntimeException("LocalEventDataSource is invalid [" + dataSource + "]");
        }
    }

    /**
     * 检查本地事件的数据源信息
     * 
     * @param dataSources
     */
    private void checkLocalEventDataSource(Collection<LocalEventDataSource> dataSources) {
        if (dataSources == null || dataSources.isEmpty()) {
            throw new RuntimeException("LocalEventDataSources is invalid [" + dataSources + "]");
        }
    }

    /**
     * 根据数据源ID查找对应的数据源
     * 
     * @param dataSourceId
     * @return LocalEventDataSource
     */
    private LocalEventDataSource locateDataSource(String dataSourceId) {
        // Asks the subclass again for the collection and compares ids with equals, returning the
        // first match, or null when none matches. The caller guarantees that dataSourceId is not
        // blank.
        Collection<LocalEventDataSource> dataSources = getDataSourceCollection();
        
        for(LocalEventDataSource dataSource : dataSources) {
            if(dataSourceId.equals(dataSource.getDataSourceId())) {
                return dataSource;
            }
        }
        
        return null;
    }

    /**
     * 获取本地事件数据源信息
     * 
     * @return LocalEventDataSource
     */
    abstract LocalEventDataSource locateDataSource(UniformEvent uniformEvent);

    /**
     * 获取本地事件数据源集合
     * 
     * @return Collection<LocalEventDataSource>
     */
    abstract Collection<LocalEventDataSource> getDataSourceCollection();
}
