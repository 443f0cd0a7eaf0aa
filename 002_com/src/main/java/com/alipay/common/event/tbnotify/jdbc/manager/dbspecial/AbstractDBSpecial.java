/*
 * Shared dialect helper that appends a SELECT over the given columns of one table, ending at the
 * key column name.
 */
package com.alipay.common.event.tbnotify.jdbc.manager.dbspecial;

import java.util.List;

public abstract class AbstractDBSpecial implements DBSpecial {

    protected void addSelectSQL(StringBuilder sql, List<String> columns, String tableName, String keyColumnName) {

        boolean flag = false;
        sql.append(" Select ");
        for (String col : columns) {
            // flag turns true after the first column, so commas fall only between names: [id,
            // body] yields "id,body".
            if (flag) {
                sql.append(",");
            } else {
                flag = true;
            }
            sql.append(col);
        }
        sql.append(" FROM ");
        sql.append(tableName);
        sql.append(" WHERE ");
        sql.append(keyColumnName);

    }

}
