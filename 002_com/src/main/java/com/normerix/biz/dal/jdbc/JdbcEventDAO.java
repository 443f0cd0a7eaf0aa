/*
 * Reads and writes the single event table by passing its fixed name to the shared SQL in
 * EventJdbcSupport. Both query methods build the WHERE clause and its args through where with a
 * single user id, so they apply the same filters. getByQuery maps the matching rows to EventDO,
 * and getCountByQuery returns how many rows match.
 */
package com.normerix.biz.dal.jdbc;

import com.normerix.biz.dal.daointerface.EventDAO;
import com.normerix.biz.dal.dataobject.EventDO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;

/**
 * EventDAO的JDBC实现，表event
 */
public class JdbcEventDAO extends EventJdbcSupport implements EventDAO {

    private static final String TABLE = "event";

    /**
     * Returns the id already set on the event, as the inherited insert does.
     */
    public String insert(EventDO event) throws DataAccessException {
        return insert(TABLE, event);
    }

    public List getByQuery(String userId, String operatorId, String externalId, String clientIp, String clientMac,
                           String clientId, String serverId, String moduleId, String eventType,
                           String eventMainTarget, String eventMainTargetType, String eventSuppTarget,
                           String eventSuppTargetType, String sessionId, List eventNames, String startTime,
                           String endTime) throws DataAccessException {
        // A new list for each call, which where fills in the order its placeholders appear.
        List args = new ArrayList();
        String where = where(args, userId, operatorId, externalId, clientIp, clientMac, clientId, serverId,
            moduleId, eventType, eventMainTarget, eventMainTargetType, eventSuppTarget, eventSuppTargetType,
            sessionId, eventNames, startTime, endTime);
        // BeanPropertyRowMapper fills EventDO through setters matched to column names, such as
        // user_id to userId. No ORDER BY or limit is applied, so every matching row is returned.
        return getJdbcTemplate().query("SELECT * FROM " + TABLE + where, args.toArray(),
            new BeanPropertyRowMapper(EventDO.class));
    }

    public long getCountByQuery(String userId, String operatorId, String externalId, String clientIp,
                                String clientMac, String clientId, String serverId, String moduleId,
                                String eventType, String eventMainTarget, String eventMainTargetType,
                                String eventSuppTarget, String eventSuppTargetType, String sessionId,
                                List eventNames, String startTime, String endTime) throws DataAccessException {
        // Built exactly as in getByQuery, so the count equals the number of rows getByQuery would
        // return for the same arguments.
        List args = new ArrayList();
        String where = where(args, userId, operatorId, externalId, clientIp, clientMac, clientId, serverId,
            moduleId, eventType, eventMainTarget, eventMainTargetType, eventSuppTarget, eventSuppTargetType,
            sessionId, eventNames, startTime, endTime);
        // where already begins with " WHERE", which count appends directly after the table name.
        return count(TABLE, where, args);
    }
}
