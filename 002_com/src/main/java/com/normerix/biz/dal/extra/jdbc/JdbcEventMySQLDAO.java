/*
 * Reads, counts, inserts and deletes event rows in a table whose name the caller passes in, so one
 * DAO instance can serve any table it is pointed at. The filtered queries share one path: the
 * inherited where(...) fills a fresh argument list and returns a WHERE fragment, then select(...)
 * adds the row limit as the last bind value and runs the query through the inherited JdbcTemplate.
 * Rows come back as EventMySQLDO beans through one shared mapper. The "last event" lookups are the
 * same filtered query with "DESC" and a fixed limit.
 */
package com.normerix.biz.dal.extra.jdbc;

import com.normerix.biz.dal.extra.daointerface.EventMySQLDAO;
import com.normerix.biz.dal.extra.dataobject.EventMySQLDO;
import com.normerix.biz.dal.jdbc.EventJdbcSupport;

import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;

/**
 * EventMySQLDAO的JDBC实现，表名（event_X_Y）来自分表配置
 */
public class JdbcEventMySQLDAO extends EventJdbcSupport implements EventMySQLDAO {

    /**
     * Maps each result column to the EventMySQLDO property of the matching name, so an underscore
     * column such as gmt_occur fills the camel-case property gmtOccur; columns with no matching
     * property are skipped.
     */
    private static final RowMapper MAPPER = new BeanPropertyRowMapper(EventMySQLDO.class);

    public String insert(EventMySQLDO event) throws DataAccessException {
        // The target table comes from the event object itself, so the event must carry its table
        // name before it is inserted.
        return insert(event.getTableName(), event);
    }

    public EventMySQLDO getById(String id, String tableName) throws DataAccessException {
        // The id is bound as a parameter, while the table name is joined into the SQL text as
        // given.
        List list = getJdbcTemplate().query("SELECT * FROM " + tableName + " WHERE id = ?", new Object[] { id },
            MAPPER);
        // No match gives null rather than an exception; if several rows share the id, only the
        // first returned is used.
        return list.isEmpty() ? null : (EventMySQLDO) list.get(0);
    }

    public List getByQuery(String userId, String operatorId, String externalId, String clientIp, String clientMac,
                           String clientId, String serverId, String moduleId, String eventType,
                           String eventMainTarget, String eventMainTargetType, String eventSuppTarget,
                           String eventSuppTargetType, String sessionId, List eventNames, String startTime,
                           String endTime, String orderBy, int num, String tableName) throws DataAccessException {
        // A fresh list per call is needed because where(...) adds one bind value per placeholder
        // it writes, in order, and select(...) then appends the limit to the same list.
        List args = new ArrayList();
        // The fragment is placed directly after the table name, so it must be empty or begin with
        // a space for the SQL to parse.
        String where = where(args, userId, operatorId, externalId, clientIp, clientMac, clientId, serverId,
            moduleId, eventType, eventMainTarget, eventMainTargetType, eventSuppTarget, eventSuppTargetType,
            sessionId, eventNames, startTime, endTime);
        // The caller's order text goes through the inherited orderBy(...) before it follows ORDER
        // BY gmt_occur, and num becomes the LIMIT value.
        return select(tableName, where, args, orderBy(orderBy), num);
    }

    public List getByQuery(List userIds, String operatorId, String externalId, String clientIp, String clientMac,
                           String clientId, String serverId, String moduleId, String eventType,
                           String eventMainTarget, String eventMainTargetType, String eventSuppTarget,
                           String eventSuppTargetType, String sessionId, List eventNames, String startTime,
                           String endTime, String orderBy, int num, String tableName) throws DataAccessException {
        List args = new ArrayList();
        // Same path as the single-user form, except the user filter takes a list of ids; the
        // inherited overload of where decides how that list becomes SQL.
        String where = where(args, userIds, operatorId, externalId, clientIp, clientMac, clientId, serverId,
            moduleId, eventType, eventMainTarget, eventMainTargetType, eventSuppTarget, eventSuppTargetType,
            sessionId, eventNames, startTime, endTime);
        return select(tableName, where, args, orderBy(orderBy), num);
    }

    public long getCountByQuery(String userId, String operatorId, String externalId, String clientIp,
                                String clientMac, String clientId, String serverId, String moduleId,
                                String eventType, String eventMainTarget, String eventMainTargetType,
                                String eventSuppTarget, String eventSuppTargetType, String sessionId,
                                List eventNames, String startTime, String endTime, String tableName)
            throws DataAccessException {
        List args = new ArrayList();
        String where = where(args, userId, operatorId, externalId, clientIp, clientMac, clientId, serverId,
            moduleId, eventType, eventMainTarget, eventMainTargetType, eventSuppTarget, eventSuppTargetType,
            sessionId, eventNames, startTime, endTime);
        // Uses the same fragment and arguments as getByQuery but no limit, so the count and the
        // listed rows agree on which rows match.
        return count(tableName, where, args);
    }

    public EventMySQLDO getLastEvent(String userId, String operatorId, String externalId, String clientIp,
                                     String clientMac, String clientId, String serverId, String moduleId,
                                     String eventType, String eventMainTarget, String eventMainTargetType,
                                     String eventSuppTarget, String eventSuppTargetType, String sessionId,
                                     List eventNames, String startTime, String endTime, String tableName)
            throws DataAccessException {
        // Runs getByQuery with "DESC" and a limit of 1, giving the single row that sorts first on
        // gmt_occur under that order.
        List list = getByQuery(userId, operatorId, externalId, clientIp, clientMac, clientId, serverId, moduleId,
            eventType, eventMainTarget, eventMainTargetType, eventSuppTarget, eventSuppTargetType, sessionId,
            eventNames, startTime, endTime, "DESC", 1, tableName);
        // null when no row matches the filters.
        return list.isEmpty() ? null : (EventMySQLDO) list.get(0);
    }

    public List getLastEvents(String userId, String operatorId, String externalId, String clientIp,
                              String clientMac, String clientId, String serverId, String moduleId,
                              String eventType, String eventMainTarget, String eventMainTargetType,
                              String eventSuppTarget, String eventSuppTargetType, String sessionId, int rownum,
                              List eventNames, String startTime, String endTime, String tableName)
            throws DataAccessException {
        // rownum comes before eventNames in this signature but is passed as the limit at the end
        // of getByQuery's argument list.
        return getByQuery(userId, operatorId, externalId, clientIp, clientMac, clientId, serverId, moduleId,
            eventType, eventMainTarget, eventMainTargetType, eventSuppTarget, eventSuppTargetType, sessionId,
            eventNames, startTime, endTime, "DESC", rownum, tableName);
    }

    /** pageFristItem、pageLastItem为从1开始的行号范围 */
    public List getAccountActionByDate(String userId, String fromDateStr, String toDateStr, int pageFristItem,
                                       int pageLastItem, String tableName) throws DataAccessException {
        // LIMIT offset, count is derived from the 1-based inclusive range: items 11 to 20 give
        // LIMIT 10, 10, and pageLastItem equal to pageFristItem - 1 gives a count of 0. Both date
        // bounds are inclusive and are bound as strings.
        return getJdbcTemplate().query(
            "SELECT * FROM " + tableName
                    + " WHERE user_id = ? AND gmt_occur >= ? AND gmt_occur <= ? ORDER BY gmt_occur DESC LIMIT ?, ?",
            new Object[] { userId, fromDateStr, toDateStr, Integer.valueOf(pageFristItem - 1),
                    Integer.valueOf(pageLastItem - pageFristItem + 1) }, MAPPER);
    }

    public Integer getAccountActionCount(String userId, String fromDateStr, String toDateStr, String tableName)
            throws DataAccessException {
        // COUNT(*) always returns exactly one row, so queryForObject gets one value; the filters
        // match getAccountActionByDate, so the count fits its pages.
        return getJdbcTemplate().queryForObject(
            "SELECT COUNT(*) FROM " + tableName + " WHERE user_id = ? AND gmt_occur >= ? AND gmt_occur <= ?",
            new Object[] { userId, fromDateStr, toDateStr }, Integer.class);
    }

    public int deleteOverTimeEvent(String startTime, String endTime, String orderBy, String tableName, int num)
            throws DataAccessException {
        // Bind values go in placeholder order: startTime, then endTime only when its clause is
        // added, then the limit.
        List args = new ArrayList();
        args.add(startTime);
        // startTime is the exclusive upper bound on gmt_occur, so rows at or after it are kept.
        String sql = "DELETE FROM " + tableName + " WHERE gmt_occur < ?";
        // With endTime null there is no lower bound, and any row older than startTime can be
        // deleted, up to num rows; for example, num 500 gives the arguments [startTime, 500].
        if (endTime != null) {
            sql += " AND gmt_occur >= ?";
            args.add(endTime);
        }
        args.add(Integer.valueOf(num));
        // ORDER BY with LIMIT picks which num rows go first; the return value is the number of
        // rows deleted, at most num.
        return getJdbcTemplate().update(sql + " ORDER BY gmt_occur " + orderBy(orderBy) + " LIMIT ?",
            args.toArray());
    }

    private List select(String tableName, String where, List args, String orderBy, int num) {
        // This changes the caller's list: the limit must be the last bind value because LIMIT ? is
        // the last placeholder.
        args.add(Integer.valueOf(num));
        return getJdbcTemplate().query(
            "SELECT * FROM " + tableName + where + " ORDER BY gmt_occur " + orderBy + " LIMIT ?", args.toArray(),
            MAPPER);
    }
}
