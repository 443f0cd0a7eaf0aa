/*
 * Data access contract for events split over event_X_Y tables. Writes take the table from the
 * EventMySQLDO and reads take it as a parameter. Most queries reuse EventDAO's seventeen filters
 * and add ordering and row caps. The contract also covers a paged account-action listing and a
 * bounded delete of old events.
 */
package com.normerix.biz.dal.extra.daointerface;

import com.normerix.biz.dal.extra.dataobject.EventMySQLDO;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * 按用户分表的event_X_Y表的DAO，表名由调用者根据配置给出
 */
public interface EventMySQLDAO {

    /** 插入event.getTableName()表 */
    public String insert(EventMySQLDO event) throws DataAccessException;

    /**
     * Looks up one event by id in the named table.
     */
    public EventMySQLDO getById(String id, String tableName) throws DataAccessException;

    public List getByQuery(String userId, String operatorId, String externalId, String clientIp, String clientMac,
            String clientId, String serverId, String moduleId, String eventType, String eventMainTarget,
            String eventMainTargetType, String eventSuppTarget, String eventSuppTargetType, String sessionId,
            List eventNames, String startTime, String endTime, String orderBy, int num, String tableName) throws DataAccessException;

    /**
     * The two getByQuery overloads differ only in the first parameter's type, so a bare null there
     * is ambiguous to the compiler and needs a cast.
     */
    public List getByQuery(List userIds, String operatorId, String externalId, String clientIp, String clientMac,
            String clientId, String serverId, String moduleId, String eventType, String eventMainTarget,
            String eventMainTargetType, String eventSuppTarget, String eventSuppTargetType, String sessionId,
            List eventNames, String startTime, String endTime, String orderBy, int num, String tableName) throws DataAccessException;

    /**
     * Takes the filters without orderBy and num and otherwise matches getByQuery.
     */
    public long getCountByQuery(String userId, String operatorId, String externalId, String clientIp, String clientMac,
            String clientId, String serverId, String moduleId, String eventType, String eventMainTarget,
            String eventMainTargetType, String eventSuppTarget, String eventSuppTargetType, String sessionId,
            List eventNames, String startTime, String endTime, String tableName) throws DataAccessException;

    /**
     * Same parameters as getCountByQuery, but returns a single EventMySQLDO.
     */
    public EventMySQLDO getLastEvent(String userId, String operatorId, String externalId, String clientIp, String clientMac,
            String clientId, String serverId, String moduleId, String eventType, String eventMainTarget,
            String eventMainTargetType, String eventSuppTarget, String eventSuppTargetType, String sessionId,
            List eventNames, String startTime, String endTime, String tableName) throws DataAccessException;

    /**
     * Unlike its neighbours, rownum sits between sessionId and eventNames here, so arguments
     * copied from getLastEvent must be reordered.
     */
    public List getLastEvents(String userId, String operatorId, String externalId, String clientIp,
            String clientMac, String clientId, String serverId, String moduleId, String eventType,
            String eventMainTarget, String eventMainTargetType, String eventSuppTarget,
            String eventSuppTargetType, String sessionId, int rownum, List eventNames, String startTime,
            String endTime, String tableName) throws DataAccessException;

    /**
     * Takes only a user, a date range given as strings, and two page bounds.
     */
    public List getAccountActionByDate(String userId, String fromDateStr, String toDateStr, int pageFristItem,
            int pageLastItem, String tableName) throws DataAccessException;

    /**
     * Returns a boxed Integer, unlike the long counts above.
     */
    public Integer getAccountActionCount(String userId, String fromDateStr, String toDateStr, String tableName)
            throws DataAccessException;

    /** 删除startTime之前（且不早于endTime）的事件，最多num条，返回删除的条数 */
    public int deleteOverTimeEvent(String startTime, String endTime, String orderBy, String tableName, int num)
            throws DataAccessException;
}
