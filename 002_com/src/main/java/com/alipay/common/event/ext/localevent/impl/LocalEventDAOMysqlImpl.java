package com.alipay.common.event.ext.localevent.impl;

import com.alipay.common.event.ext.localevent.LocalEventQuery;
import com.alipay.common.event.ext.localevent.LocalEventUtils;

import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * The LocalEventDAOMysqlImpl.
 */
public final class LocalEventDAOMysqlImpl extends LocalEventDAOAbstract {

  /** Only instance of this class */
  private static LocalEventDAOMysqlImpl instance = new LocalEventDAOMysqlImpl();

  /** Private constructor */
  private LocalEventDAOMysqlImpl() {
  }

  /** Returns the only instance of this class */
  public static LocalEventDAOMysqlImpl getInstance() {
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
        // Placeholder order must equal buildQueryArgs: topic, event code, tenant. Every condition
        // ends in AND so the last one can be trimmed below.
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

        // Dates are formatted and written into the SQL as literals, so they add no query argument.
        if(localEventQuery.getStoreDateBegin() != null) {
            sb.append(" unix_timestamp(GMT_CREATE) >= unix_timestamp('");
            sb.append(LocalEventUtils.formatDate(localEventQuery.getStoreDateBegin()));
            sb.append("') AND");
        }
        if(localEventQuery.getStoreDateEnd() != null) {
            sb.append(" unix_timestamp(GMT_CREATE) <= unix_timestamp('");
            sb.append(LocalEventUtils.formatDate(localEventQuery.getStoreDateEnd()));
            sb.append("')AND");
        }

        String s = sb.toString();
        // With no conditions the result is "" and the statement has no WHERE. Otherwise the
        // trailing AND is cut: topic only gives " WHERE  TOPIC = ? ".
        if(StringUtils.isNotBlank(s)) {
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

        // MySQL LIMIT offset,count: offset 20 and rows 10 give " LIMIT 20,10", which is rows 21 to
        // 30.
        StringBuilder sb = new StringBuilder(selectSQL);
        sb.append(" LIMIT ");
        sb.append(offset);
        sb.append(",");
        sb.append(rows);

        return sb.toString();
    }

    /**
     * Converts the SQLBlob contains the serialized bytes to bytes in byte array.
     *
     * @param dataSource the data source whose class loader loads the driver blob class
     * @param blob the blob holding the serialized bytes
     * @return the bytes of the blob
     * @throws java.sql.SQLException
     */
    @Override
    protected byte[] convertBlobToBytes(DataSource dataSource, Blob blob) throws SQLException {

        byte[] bytes = null;

        try {
            // The driver class must be visible to the data source's class loader. Any failure,
            // including a blob of another class, becomes a RuntimeException.
            Class<?> clazz = dataSource.getClass().getClassLoader().loadClass("com.mysql.jdbc.Blob");
            Method method = clazz.getMethod("getBytes", long.class, int.class);

            // Blob positions start at 1, and the whole blob is read at once, so its length must
            // fit in an int.
            bytes = (byte[]) method.invoke(blob, 1L, (int)blob.length());

            return bytes;
        } catch (Exception e) {
            throw new RuntimeException("convertBlobToBytes failure.", e);
        }

    }
}
