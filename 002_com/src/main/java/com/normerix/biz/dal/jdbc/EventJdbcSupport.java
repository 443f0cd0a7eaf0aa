/*
 * Holds SQL shared by the DAOs of the event table and of its split event tables, with each method
 * taking the table name from the caller. where turns a set of optional filters into a WHERE clause
 * and fills the caller's args list with the values in placeholder order. The caller must therefore
 * pass that same list to the query, as count expects. Null filters and null or empty lists add no
 * condition. orderBy narrows any sort direction to ASC or DESC.
 */
package com.normerix.biz.dal.jdbc;

import com.normerix.biz.dal.dataobject.EventDO;

import java.util.Iterator;
import java.util.List;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * event表和event_X_Y分表共用的SQL：表名由调用者给出，为null的查询条件不参与查询
 */
public abstract class EventJdbcSupport extends JdbcDaoSupport {

    /**
     * Eighteen columns, listed in the order insert binds them; the VALUES list has one placeholder
     * for each column.
     */
    protected static final String COLUMNS = "id, user_id, operator_id, external_id, client_ip, client_mac, client_id, "
                                            + "server_id, module_id, event_type, event_name, event_main_target, "
                                            + "event_main_target_type, event_supp_target, event_supp_target_type, "
                                            + "session_id, event_property, gmt_occur";

    /**
     * Writes one row using the event's own id and returns that same id, so the caller must set the
     * id before calling.
     */
    protected String insert(String tableName, EventDO event) {
        getJdbcTemplate().update(
            "INSERT INTO " + tableName + " (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            new Object[] { event.getId(), event.getUserId(), event.getOperatorId(), event.getExternalId(),
                    event.getClientIp(), event.getClientMac(), event.getClientId(), event.getServerId(),
                    event.getModuleId(), event.getEventType(), event.getEventName(), event.getEventMainTarget(),
                    event.getEventMainTargetType(), event.getEventSuppTarget(), event.getEventSuppTargetType(),
                    event.getSessionId(), event.getEventProperty(), event.getGmtOccur() });
        return event.getId();
    }

    /**
     * where must start with a space, as the string built by where does, because it is appended
     * straight after the table name. args must hold its values in placeholder order.
     */
    protected long count(String tableName, String where, List args) {
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM " + tableName + where, args.toArray(),
            Long.class).longValue();
    }

    /**
     * 拼出WHERE子句，参数加入args；userId为String（user_id=?）或List（user_id IN (..)）
     */
    protected static String where(List args, Object userId, String operatorId, String externalId, String clientIp,
                                  String clientMac, String clientId, String serverId, String moduleId,
                                  String eventType, String eventMainTarget, String eventMainTargetType,
                                  String eventSuppTarget, String eventSuppTargetType, String sessionId,
                                  List eventNames, String startTime, String endTime) {
        // 1=1 lets every later condition begin with AND, whether or not earlier filters were
        // added.
        StringBuffer sql = new StringBuffer(" WHERE 1=1");
        // A List user id becomes an IN clause. Any other value, including null, goes to eq, which
        // skips null.
        if (userId instanceof List) {
            in(sql, args, "user_id", (List) userId);
        } else {
            eq(sql, args, "user_id", userId);
        }
        eq(sql, args, "operator_id", operatorId);
        eq(sql, args, "external_id", externalId);
        eq(sql, args, "client_ip", clientIp);
        eq(sql, args, "client_mac", clientMac);
        eq(sql, args, "client_id", clientId);
        eq(sql, args, "server_id", serverId);
        eq(sql, args, "module_id", moduleId);
        eq(sql, args, "event_type", eventType);
        eq(sql, args, "event_main_target", eventMainTarget);
        eq(sql, args, "event_main_target_type", eventMainTargetType);
        eq(sql, args, "event_supp_target", eventSuppTarget);
        eq(sql, args, "event_supp_target_type", eventSuppTargetType);
        eq(sql, args, "session_id", sessionId);
        in(sql, args, "event_name", eventNames);
        // Times are bound as the given strings, and both bounds are inclusive. For example, userId
        // "u1" with only a startTime gives " WHERE 1=1 AND user_id = ? AND gmt_occur >= ?" and
        // args [u1, startTime].
        if (startTime != null) {
            sql.append(" AND gmt_occur >= ?");
            args.add(startTime);
        }
        if (endTime != null) {
            sql.append(" AND gmt_occur <= ?");
            args.add(endTime);
        }
        return sql.toString();
    }

    /** 只允许ASC或DESC，默认DESC */
    protected static String orderBy(String orderBy) {
        // Any value other than ASC in any letter case, including null, becomes DESC, so only these
        // two words can reach the SQL.
        return "ASC".equalsIgnoreCase(orderBy) ? "ASC" : "DESC";
    }

    /**
     * Adds an equality condition only for a non-null value, so a null filter matches all rows
     * rather than rows where the column IS NULL.
     */
    private static void eq(StringBuffer sql, List args, String column, Object value) {
        if (value != null) {
            sql.append(" AND ").append(column).append(" = ?");
            args.add(value);
        }
    }

    /**
     * Adds one placeholder per element and closes the list after the last one. For example, [a, b,
     * c] appends " AND event_name IN (?,?,?)" and adds a, b and c to args. A null or empty list
     * adds nothing, which keeps an empty "IN ()" out of the SQL.
     */
    private static void in(StringBuffer sql, List args, String column, List values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        sql.append(" AND ").append(column).append(" IN (");
        for (Iterator iter = values.iterator(); iter.hasNext();) {
            args.add(iter.next());
            sql.append(iter.hasNext() ? "?," : "?)");
        }
    }
}
