/*
 * Builds SQL text for one event table, whose name is passed in as schemaName. Insert and delete
 * statements are formatted once per table name and kept in concurrent maps for reuse. Query and
 * count statements are formatted on every call because they also take a condition from the caller.
 * Values are left as JDBC placeholders, so callers bind them in the column order written in each
 * template.
 */
package com.alipay.common.event.ext.localevent.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Local event DAO utility
 * 
 * 
 */
final class LocalEventDAOUtils {

    final static String SQL_INSERT_TEMPLATE = "INSERT INTO %s (EVENT_ID, GMT_CREATE, TOPIC, EVENTCODE, BYTES_BODY, BUSINESS_ID, TNT_INST_ID) VALUES (?, ?, ?, ?, ?, ?, ?)";

    final static String SQL_DELETE_TEMPLATE = "DELETE FROM %s WHERE EVENT_ID = ?";

    final static String SQL_QUERY_TEMPLATE = "SELECT BYTES_BODY FROM %s %s ORDER BY GMT_CREATE DESC";

    final static String SQL_COUNT_TEMPLATE = "SELECT COUNT(EVENT_ID) AS TOTAL_COUNT FROM %s %s";

    private static Map<String, String> sqlInsertCache = new ConcurrentHashMap<String, String>(3);

    private static Map<String, String> sqlDeleteCache = new ConcurrentHashMap<String, String>(3);

    static String generateSqlInsert(final String schemaName) {
        if (!sqlInsertCache.containsKey(schemaName)) {
            sqlInsertCache.put(schemaName, String.format(SQL_INSERT_TEMPLATE, schemaName));
        }
        return sqlInsertCache.get(schemaName);
    }

    static String generateSqlDelete(final String schemaName) {
        if (!sqlDeleteCache.containsKey(schemaName)) {
            sqlDeleteCache.put(schemaName, String.format(SQL_DELETE_TEMPLATE, schemaName));
        }
        return sqlDeleteCache.get(schemaName);
    }

    /**
     * whereCondition is inserted verbatim after the table name, so it must start with its own
     * WHERE keyword or be empty; for example table T with "WHERE TOPIC = ?" gives SELECT
     * BYTES_BODY FROM T WHERE TOPIC = ? ORDER BY GMT_CREATE DESC.
     */
    static String generateSqlQuery(final String schemaName, final String whereCondition) {
        return String.format(SQL_QUERY_TEMPLATE, schemaName, whereCondition);
    }

    static String generateSqlCount(final String schemaName, final String whereCondition) {
        return String.format(SQL_COUNT_TEMPLATE, schemaName, whereCondition);
    }
}
