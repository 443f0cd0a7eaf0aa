/*
 * Declares storage of events split by user. insert stores one event and returns a string, and
 * getByQuery takes a list of user ids, optional filters, a sort direction and a count.
 */
package com.telteza.biz.event.mysql.service;

import com.normerix.biz.dal.extra.dataobject.EventMySQLDO;

import java.util.List;

/**
 * 按用户分表存取事件
 */
public interface EventService {

    public String insert(EventMySQLDO event);

    public List getByQuery(List userIds, String operatorId, String externalId, String clientIp, String clientMac,
            String clientId, String serverId, String moduleId, String eventType, String eventMainTarget,
            String eventMainTargetType, String eventSuppTarget, String eventSuppTargetType, String sessionId,
            List eventNames, String startTime, String endTime, String orderBy, int num);
}
