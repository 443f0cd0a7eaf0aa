package com.alipay.common.event.ext.localevent.impl;

import com.alipay.common.event.ext.localevent.LocalEventQuery;
import com.alipay.common.event.ext.localevent.LocalEventUtils;
import com.alipay.common.event.logger.MsgClientLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * The LocalEventDAOOracleImpl.
 */
public final class LocalEventDAOOracleImpl extends LocalEventDAOAbstract {

  /** Only instance of this class */
  private static LocalEventDAOOracleImpl instance = new LocalEventDAOOracleImpl();

  /** Private constructor */
  private LocalEventDAOOracleImpl() {
  }

  /** Returns the only instance of this class */
  public static LocalEventDAOOracleImpl getInstance() {
    // One instance shared by every caller; its only state is the template cache in the parent
    // class.
    return instance;
  }

    /**
     * Builds the where clause of the SQL based on the LocalEventQuery object.
     * <p>
     * The following query conditions will be build:
     * <pre>
     * 1. topic
     * 2. eventcode
     * 3. tnt_inst_id
     * 4. storeDate
     * </pre>
     * </p>
     *
     * @param localEventQuery the query object
     * @return the where clause
     */
    @Override
    protected String buildWhereClause(LocalEventQuery localEventQuery) {
        // Placeholder order must equal buildQueryArgs: topic, event code, tenant.
        StringBuilder sb = new StringBuilder();

        if(StringUtils.isNotBlank(localEventQuery.getTopic())) {
            sb.append(" TOPIC = ? AND");
        }

        if(StringUtils.isNotBlank(localEventQuery.getEventcode())) {
            sb.append(" EVENTCODE = ? AND");
        }

        if(StringUtils.isNotBlank(localEventQuery.getTenantId())){
            sb.append(" TNT_INST_ID = ? AND");
        }

        // The text from formatDate must fit the 'yyyy-mm-dd hh24:mi:ss' mask, or to_date fails
        // when the statement runs.
        if(localEventQuery.getStoreDateBegin() != null) {
            sb.append(" GMT_CREATE >= to_date('");
            sb.append(LocalEventUtils.formatDate(localEventQuery.getStoreDateBegin()));
            sb.append("', 'yyyy-mm-dd hh24:mi:ss') AND");
        }
        if(localEventQuery.getStoreDateEnd() != null) {
            sb.append(" GMT_CREATE <= to_date('");
            sb.append(LocalEventUtils.formatDate(localEventQuery.getStoreDateEnd()));
            sb.append("', 'yyyy-mm-dd hh24:mi:ss') AND");
        }

        String s = sb.toString();
        if(StringUtils.isNotBlank(s)) {
            // Every condition ends in AND, so the last one is cut before WHERE is prefixed.
            if(s.endsWith("AND")) {
                s = s.substring(0, s.length() - 3);
            }

            s = " WHERE " + s;
        }

        return s;
    }


    /**
     * Builds the sql with paging info
     *
     * @param selectSQL the select sql statement without pagination information
     * @param offset    the offset of the page to query
     * @param rows      the number of rows to query
     * @return the select sql statement with pagination information
     */
    @Override
    protected String buildPagingSQL(final String selectSQL, final int offset, final int rows) {
        // Numbers the inner query's rows with ROWNUM and keeps offset < row_num <= offset + rows.
        // Offset 20 and rows 10 keep rows 21 to 30. Only BYTES_BODY is selected, the one column
        // deserializeUniformEvent reads.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("BYTES_BODY");
        sb.append(" FROM (SELECT ROWNUM AS row_num, m.* FROM (");
        sb.append(selectSQL);
        sb.append(" )m)x WHERE row_num > ");
        sb.append(offset);
        sb.append(" AND row_num <= ");
        sb.append(offset + rows);

        return sb.toString();
    }

    @Override
    protected byte[] convertBlobToBytes(DataSource dataSource, Blob blob) throws SQLException{
        InputStream is = null;

        try {
            // The driver class must be visible to the data source's class loader; any failure
            // becomes a RuntimeException.
            Class<?> clazz = dataSource.getClass().getClassLoader()
                    .loadClass("oracle.sql.BLOB");
            Method method = clazz.getMethod("getBinaryStream");
            is = (InputStream) method.invoke(blob);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Copies in 64 KiB chunks until read returns -1; the whole blob ends up in memory.
        byte[] buf = new byte[64 * 1024];

        try {
            while (true) {
                int n = is.read(buf);
                if (n < 0) {
                    break;
                }
                baos.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            // Closed even when reading fails. A close error is only logged, so it cannot replace
            // the result or an earlier exception.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MsgClientLoggerFactory.getLocalEventLogger().error(
                            "close the input stream in the oracle blob failure.", e);
                }
            }
        }

        return baos.toByteArray();
    }
}
