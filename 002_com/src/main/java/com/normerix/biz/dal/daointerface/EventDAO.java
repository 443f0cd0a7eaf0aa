/*
 * Data access contract for the event table: insert one EventDO, and list or count events that
 * match the same seventeen filters, where a null filter is left out.
 */
package com.normerix.biz.dal.daointerface;

import com.normerix.biz.dal.dataobject.EventDO;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * event表的DAO
 */
public interface EventDAO {

    /**
     * Returns a String rather than a count, and may throw Spring's unchecked DataAccessException.
     */
    public String insert(EventDO event) throws DataAccessException;

    /** 为null的条件不参与查询，返回EventDO的列表 */
    public List getByQuery(String userId, String operatorId, String externalId, String clientIp, String clientMac,
            String clientId, String serverId, String moduleId, String eventType, String eventMainTarget,
            String eventMainTargetType, String eventSuppTarget, String eventSuppTargetType, String sessionId,
            List eventNames, String startTime, String endTime) throws DataAccessException;

    /**
     * Takes the same parameters in the same order as getByQuery, so a list and its total can share
     * one argument set.
     */
    public long getCountByQuery(String userId, String operatorId, String externalId, String clientIp, String clientMac,
            String clientId, String serverId, String moduleId, String eventType, String eventMainTarget,
            String eventMainTargetType, String eventSuppTarget, String eventSuppTargetType, String sessionId,
            List eventNames, String startTime, String endTime) throws DataAccessException;
}
