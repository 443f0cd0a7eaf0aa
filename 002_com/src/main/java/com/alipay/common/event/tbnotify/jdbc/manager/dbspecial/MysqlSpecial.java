/*
 * MySQL dialect held as one eagerly built shared instance, supplying MySQL SQL fragments, BLOB
 * reading and duplicate-key detection.
 */
package com.alipay.common.event.tbnotify.jdbc.manager.dbspecial;

import java.sql.Blob;
import java.sql.SQLException;

/**
 * mysql特性
 * 
 * @see OracleSpecial
 * 
 */
public class MysqlSpecial extends AbstractDBSpecial implements DBSpecial {

    private static MysqlSpecial me = new MysqlSpecial();

    public static MysqlSpecial getInstance() {
        return me;
    }

    private MysqlSpecial() {
    }

    public byte[] getBlobData(Blob origBlob) throws SQLException {
        com.mysql.jdbc.Blob blob = (com.mysql.jdbc.Blob) origBlob;
        // JDBC Blob positions start at 1, so this reads the whole value in one call.
        return blob.getBytes(1, (int) blob.length());
    }
    
    public String getCurrentTimestampName() {
        return "now()";
    }
    
    public String getGmtTimeCompareContent() {
        // The ? takes getGmtTimeCompareValue's result: 90500 ms binds 90, so the bound is now()
        // minus 90 seconds.
        return "date_add(now(), interval -? second)";
    }

    public Object getGmtTimeCompareValue(long ms) {
        return ms / 1000;
    }

    public boolean isPrimaryKeyDuplicated(SQLException e) {
        // 1062 is the error code MySQL reports for a duplicate key entry.
        return e.getErrorCode() == 1062;
    }
    
    
    @Override
    public String makePagingSQL(String originSQL, int maxCount) {
        StringBuilder sql = new StringBuilder(originSQL);
        // "select * from t" with 10 gives "select * from t limit 10".
        sql.append(" limit ");
        sql.append(maxCount);
        return sql.toString();
    }

}
