/*
 * Oracle dialect held as one eagerly built shared instance; it reads BLOB contents through a
 * stream, expresses time offsets in days and pages by wrapping the query in a ROWNUM filter.
 */
package com.alipay.common.event.tbnotify.jdbc.manager.dbspecial;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

import oracle.sql.BLOB;

/**
 * oracle特性
 * 
 * <p>
 * 主要是一些SQL的特殊性
 * </p>
 * 
 * @see MysqlSpecial
 * 
 */
public class OracleSpecial extends AbstractDBSpecial implements DBSpecial {

    private static OracleSpecial me = new OracleSpecial();

    public static OracleSpecial getInstance() {
        return me;
    }

    private OracleSpecial() {
    }

    public byte[] getBlobData(Blob origBlob) throws SQLException {
        // Only Oracle's own BLOB type is accepted; any other Blob fails the cast with
        // ClassCastException.
        BLOB blob = (BLOB) origBlob;
        InputStream is = blob.getBinaryStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        try {
            while (true) {
                int n = 0;
                try {
                    // read gives -1 only at the end of the stream; a 0 writes nothing and the loop
                    // reads again.
                    n = is.read(buf);
                } catch (IOException e) {
                    // Only the IOException's message is carried into the SQLException.
                    throw new SQLException(e.getLocalizedMessage());
                }
                if (n >= 0) {
                    baos.write(buf, 0, n);
                } else {
                    break;
                }
            }
        } finally {
            // Closing runs even when a read failed; a close failure is dropped so it cannot
            // replace the result or the earlier exception.
            try {
                is.close();
            } catch (IOException e) {
                // ignored: closing only
            }
        }
        return baos.toByteArray();
    }

    public String getCurrentTimestampName() {
        return "sysdate";
    }
    
    /**
     * The bound value is seconds from getGmtTimeCompareValue: 3600 gives sysdate minus 3600/86400,
     * one twenty-fourth of a day.
     */
    public String getGmtTimeCompareContent() {
        // oracle的sysdate是以天为单位，因此减少天为单位
        return "sysdate-?/86400";
    }

    public Object getGmtTimeCompareValue(long ms) {
        return ms / 1000;
    }

    public boolean isPrimaryKeyDuplicated(SQLException e) {
        // Error code 1 is Oracle's unique constraint violation.
        return e.getErrorCode() == 1;
    }

    public String makePagingSQL(String originSQL, int maxCount)
    {
        StringBuilder sql = new StringBuilder();
        // "select * from t" with 10 gives "SELECT A.*, ROWNUM RN FROM (select * from t ) A WHERE
        // ROWNUM <=10".
        sql.append("SELECT A.*, ROWNUM RN FROM (");
        sql.append(originSQL);
        sql.append(" ) A WHERE ROWNUM <=");
        sql.append(maxCount);
        return sql.toString();
    }
}
