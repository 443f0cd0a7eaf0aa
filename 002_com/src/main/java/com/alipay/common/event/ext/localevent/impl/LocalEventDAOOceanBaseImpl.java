package com.alipay.common.event.ext.localevent.impl;

import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.ext.localevent.LocalEventDataSource;
import com.alipay.common.event.ext.localevent.LocalEventQuery;
import com.alipay.common.event.ext.localevent.LocalEventUtils;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * The LocalEventDAOOceanBaseImpl.
 */
public final class LocalEventDAOOceanBaseImpl extends LocalEventDAOAbstract {

  /** Only instance of this class */
  private static LocalEventDAOOceanBaseImpl instance = new LocalEventDAOOceanBaseImpl();

  /** Private constructor */
  private LocalEventDAOOceanBaseImpl() {
  }

  /** Returns the only instance of this class */
  public static LocalEventDAOOceanBaseImpl getInstance() {
    // One instance shared by every caller; its only state is the template cache in the parent
    // class.
    return instance;
  }

    /**
     * Constructs the following array of args used for insert.
     * <p>
     * <pre>
     * (event_id, gmt_create, topic, eventcode, bytes_body, business_id, tnt_inst_id)
     * </pre>
     * </p>
     *
     * @param uniformEvent the uniform event to insert
     */
    @Override
    protected Object[] buildInsertArgs(LocalEventDataSource localEventDataSource, UniformEvent uniformEvent) throws IOException {
        // Gets the serialized uniform event as a string
        String bytesBody = LocalEventUtils.serializeLocalEventToString(uniformEvent);

        // A missing tenant is stored as an empty string, as in the parent class.
        String tenantId = uniformEvent.getTenantId();
        if(tenantId == null) {
            tenantId = "";
        }

        // Order must match the columns of the generated insert; the body here is a string, not
        // bytes.
        return new Object[]{uniformEvent.getId(), new Date(), uniformEvent.getTopic(), uniformEvent.getEventCode(), bytesBody,
                localEventDataSource.getBusinessId(), tenantId };

    }

    /**
     * Reads BYTES_BODY as a string to mirror buildInsertArgs, so convertBlobToBytes is never
     * called for this type.
     */
    @Override
    protected UniformEvent deserializeUniformEvent(DataSource dataSource, ResultSet rs) throws SQLException {
        String stringBytes = rs.getString("BYTES_BODY");

        UniformEvent event = null;

        try {
            event = LocalEventUtils.deserializeLocalEventFromString(stringBytes);
            return event;
        } catch (IOException ex) {
            throw new RuntimeException("Caught an exception when deserializing the local event.", ex);
        }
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

        // Same LIMIT offset,count form as MySQL: offset 0 and rows 50 give " LIMIT 0,50".
        StringBuilder sb = new StringBuilder(selectSQL);
        sb.append(" LIMIT ");
        sb.append(offset);
        sb.append(",");
        sb.append(rows);

        return sb.toString();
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

        // TIME_TO_USEC turns both sides into microsecond counts. The dates are written into the
        // SQL as literals, so they bind no argument.
        if(localEventQuery.getStoreDateBegin() != null) {
            sb.append(" TIME_TO_USEC(GMT_CREATE) >= TIME_TO_USEC('");
            sb.append(LocalEventUtils.formatDate(localEventQuery.getStoreDateBegin()));
            sb.append("') AND");
        }
        if(localEventQuery.getStoreDateEnd() != null) {
            sb.append(" TIME_TO_USEC(GMT_CREATE) <= TIME_TO_USEC('");
            sb.append(LocalEventUtils.formatDate(localEventQuery.getStoreDateEnd()));
            sb.append("')AND");
        }

        String s = sb.toString();
        // With no conditions the result is "" and there is no WHERE; otherwise the trailing AND is
        // cut before WHERE is prefixed.
        if(StringUtils.isNotBlank(s)) {
            if(s.endsWith("AND")) {
                s = s.substring(0, s.length() - 3);
            }

            s = " WHERE " + s;
        }

        return s;
    }
}
