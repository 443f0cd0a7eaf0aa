package com.alipay.common.event.ext.localevent.impl;

import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.ext.localevent.LocalEventDAO;
import com.alipay.common.event.ext.localevent.LocalEventDataSource;
import com.alipay.common.event.ext.localevent.LocalEventQuery;
import com.alipay.common.event.ext.localevent.LocalEventUtils;
import com.alipay.common.event.logger.MsgClientLoggerFactory;

import java.io.IOException;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * The LocalEventDAOAbstract.
 * <p>The abstract implementation of the {@link LocalEventDAO}</p>
 */
@SuppressWarnings("unchecked")
abstract class LocalEventDAOAbstract implements LocalEventDAO {

  /**
   * Key under which each mapped row carries its event; the row mapper and the loop that unpacks
   * the query result must use the same key.
   */
  private static final String                 ROW_MAP_KEY_EVENT = "EVENT";

  /**
   * One JdbcTemplate per data source id, shared by every call on this DAO. The key is the id, not
   * the DataSource, so sources with the same id share the first template built.
   */
  private final Map<String, JdbcTemplate> jdbcTemplateCache = new ConcurrentHashMap<String, JdbcTemplate>();

    /**
     * Returns false without touching the database when a required field is blank or the body
     * cannot be serialized. Database errors are logged and rethrown as RuntimeException rather
     * than returned as false.
     */
    public boolean insertLocalEvent(LocalEventDataSource localEventDataSource, UniformEvent uniformEvent) {

    if (MsgClientLoggerFactory.getLocalEventLogger().isDebugEnabled()) {
      MsgClientLoggerFactory.getLocalEventLogger().debug("Insert an uniform event, localEventDataSource [{}] uniformEvent [{}]",
          localEventDataSource, uniformEvent);
    }

    // Validates whether the uniform event is valid or not.
    if(!isValidUniformEvent(uniformEvent)) {
      MsgClientLoggerFactory.getLocalEventLogger().error("The uniform event to insert is invalid, uniformEvent [{}]", uniformEvent);
      return false;
    }

    // Indicates whether the inserting operation succeeds
    boolean insertSuccess = false;

    // Gets the JdbcTemplate object
    JdbcTemplate jdbcTemplate = getJdbcTemplate(localEventDataSource);

    Object[] insertArgs = null;
    try {
      // Builds the arguments to insert
      insertArgs = buildInsertArgs(localEventDataSource, uniformEvent);
    }catch (IOException ex) {
        MsgClientLoggerFactory.getLocalEventLogger().error("Caught an exception when building the insertArgs, localEventDataSource [" + localEventDataSource
            + "] uniformEvent [" + uniformEvent + "]", ex);
        return false;
    }

    // Success means exactly one row changed; zero affected rows returns false.
    try {
      int affectRows = jdbcTemplate.update(LocalEventDAOUtils.generateSqlInsert(localEventDataSource.getLocalEventSchemaName()),
          insertArgs);

      // Only if the affectRows equals 1, we think the insert operation is successful.
      insertSuccess = affectRows == 1;

      return insertSuccess;
    }catch(DataAccessException ex) {
      String errorMsg = String.format("Caught an exception when inserting the uniform event, localEventDataSource [%s] uniformEvent [%s]", localEventDataSource, uniformEvent);
      MsgClientLoggerFactory.getLocalEventLogger().error(errorMsg, ex);
      throw new RuntimeException(errorMsg, ex);
    }

  }

  /**
   * Deletes by event id alone, yet validation still requires topic and event code to be non-blank.
   */
  public boolean deleteLocalEvent(LocalEventDataSource localEventDataSource, UniformEvent uniformEvent) {

    if (MsgClientLoggerFactory.getLocalEventLogger().isDebugEnabled()) {
      MsgClientLoggerFactory.getLocalEventLogger().debug("Delete an uniform event, localEventDataSource [{}] uniformEvent [{}]",
          localEventDataSource, uniformEvent);
    }

    // Validates whether the uniform event is valid or not.
    if(!isValidUniformEvent(uniformEvent)) {
        MsgClientLoggerFactory.getLocalEventLogger().error("The uniform event to delete is invalid, uniformEvent [{}]", uniformEvent);
      return false;
    }

    // Indicates whether the deleting operation succeeds
    boolean deleteSuccess = false;

    // Gets the JdbcTemplate object
    JdbcTemplate jdbcTemplate = getJdbcTemplate(localEventDataSource);
    
    Object[] deleteArgs = new Object[] {uniformEvent.getId()};

    // Deleting an id that is not stored changes zero rows and returns false, not an exception.
    try {
      int affectRows = jdbcTemplate.update(LocalEventDAOUtils.generateSqlDelete(localEventDataSource.getLocalEventSchemaName()),
          deleteArgs);

      // Only if the affectRows equals 1, we think the delete operation is successful.
      deleteSuccess = affectRows == 1;

      return deleteSuccess;
    }catch(DataAccessException ex) {
      String errorMsg = String.format("Caught an exception when deleting the uniform event, localEventDataSource [%s] uniformEvent [%s]", localEventDataSource, uniformEvent);
      MsgClientLoggerFactory.getLocalEventLogger().error(errorMsg, ex);
      throw new RuntimeException(errorMsg, ex);
    }

  }

  public List<UniformEvent> queryLocalEvent(final LocalEventDataSource localEventDataSource, LocalEventQuery localEventQuery) {

    if (MsgClientLoggerFactory.getLocalEventLogger().isDebugEnabled()) {
      MsgClientLoggerFactory.getLocalEventLogger().debug("Query the uniform event, localEventDataSource [{}] localEventQuery [{}]",
          localEventDataSource, localEventQuery);
    }

    // Pre-sized to the page size; a negative getRows() makes the ArrayList constructor throw
    // IllegalArgumentException.
    List<UniformEvent> uniformEventList = new ArrayList<UniformEvent>(localEventQuery.getRows());

    String selectSql = LocalEventDAOUtils.generateSqlQuery(localEventDataSource.getLocalEventSchemaName(), buildWhereClause(localEventQuery));
    selectSql = buildPagingSQL(selectSql, localEventQuery.getOffset(), localEventQuery.getRows());

    JdbcTemplate jdbcTemplate = getJdbcTemplate(localEventDataSource);
    // Values here and placeholders in the where clause come from the same non-blank checks, in the
    // order topic, event code, tenant. Date bounds are written into the SQL and add no argument.
    Object[] queryArgs = buildQueryArgs(localEventQuery);
    if (MsgClientLoggerFactory.getLocalEventLogger().isDebugEnabled()) {
      MsgClientLoggerFactory.getLocalEventLogger().debug("Execute SQL [{}] Query args [{}]", selectSql,
          ToStringBuilder.reflectionToString(queryArgs, ToStringStyle.SHORT_PREFIX_STYLE));
    }
    List queryResult = null;
    try {
      // Deserialization failures inside the mapper surface as RuntimeException, not
      // DataAccessException, so they are not logged here.
      queryResult = jdbcTemplate.query(selectSql, queryArgs, new RowMapper() {
          public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
              Map results = new HashMap();
              UniformEvent event = deserializeUniformEvent(localEventDataSource.getDataSource(), rs);
              results.put(ROW_MAP_KEY_EVENT, event);
              return results;
          }
      });
    }catch (DataAccessException ex) {
      String errorMsg = String.format("Caught an exception when querying the uniform event, localEventDataSource [%s] localEventQuery [%s]", localEventDataSource, localEventQuery);
      MsgClientLoggerFactory.getLocalEventLogger().error(errorMsg, ex);
      throw new RuntimeException(errorMsg, ex);
    }
    
    // No rows gives an immutable empty list, not the pre-sized list.
    if ((queryResult != null) && (!queryResult.isEmpty())) {
        for (Object o : queryResult) {
          Map rowMap = (Map) o;
          UniformEvent event = (UniformEvent) rowMap.get(ROW_MAP_KEY_EVENT);
          uniformEventList.add(event);
        }

        return uniformEventList;
    }else {
      return Collections.emptyList();
    }
  }

  /**
   * Counts rows matching the same filter as queryLocalEvent, without paging.
   */
  public int countLocalEvent(LocalEventDataSource localEventDataSource, LocalEventQuery localEventQuery) {
    if (MsgClientLoggerFactory.getLocalEventLogger().isDebugEnabled()) {
      MsgClientLoggerFactory.getLocalEventLogger().debug("Count the uniform event, localEventDataSource [{}] localEventQuery [{}]",
          localEventDataSource, localEventQuery);
    }

    int totalCount = -1;

    String selectSql = LocalEventDAOUtils.generateSqlCount(localEventDataSource.getLocalEventSchemaName(), buildWhereClause(localEventQuery));

    JdbcTemplate jdbcTemplate = getJdbcTemplate(localEventDataSource);
    Object[] queryArgs = buildQueryArgs(localEventQuery);
    if (MsgClientLoggerFactory.getLocalEventLogger().isDebugEnabled()) {
      MsgClientLoggerFactory.getLocalEventLogger().debug("Execute SQL [{}] Query args [{}]", selectSql,
          ToStringBuilder.reflectionToString(queryArgs, ToStringStyle.SHORT_PREFIX_STYLE));
    }

    try {
      totalCount = jdbcTemplate.queryForObject(selectSql, queryArgs, Integer.class);
      return totalCount;
    }catch (DataAccessException ex){
      String errorMsg = String.format("Caught an exception when counting the uniform event, localEventDataSource [%s] localEventQuery [%s]", localEventDataSource, localEventQuery);
      MsgClientLoggerFactory.getLocalEventLogger().error(errorMsg, ex);
      throw new RuntimeException(errorMsg, ex);
    }
  }

    /**
     * Constructs the following array of args used for insert.
     * <p>
     * <pre>
     * (event_id, gmt_create, topic, eventcode, bytes_body, business_id, tnt_inst_id)
     * </pre>
     * </p>
     * @param uniformEvent the uniform event to insert
     */
    protected Object[] buildInsertArgs(LocalEventDataSource localEventDataSource, UniformEvent uniformEvent) throws IOException {
        // Stored as serialized bytes; OceanBase overrides this to store a string.
        byte[] bytesBody = LocalEventUtils.serializeLocalEvent(uniformEvent);
        
        String tenantId = uniformEvent.getTenantId();
        // A missing tenant is stored as an empty string. A blank tenant in a query adds no filter,
        // so such rows are found only by queries without a tenant.
        if(tenantId == null){
            tenantId = "";
        }
        
        // Order must match the columns of the generated insert. Create time comes from this host's
        // clock at insert.
        return new Object[]{uniformEvent.getId(), new Date(), uniformEvent.getTopic(), uniformEvent.getEventCode(), bytesBody,
                localEventDataSource.getBusinessId(), tenantId };
        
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
     * @param localEventQuery the query object
     * @return the where clause
     */
    abstract String buildWhereClause(LocalEventQuery localEventQuery);

    /**
     * Builds the sql with paging info
     *
     * @param selectSQL the select sql statement without pagination information
     * @param offset    the offset of the page to query
     * @param rows      the number of rows to query
     * @return the select sql statement with pagination information
     */
    abstract String buildPagingSQL(final String selectSQL, final int offset, final int rows);

    /**
     * Constructs the following array of args used for query.
     * <p>
     * <pre>
     * (topic, eventcode, tnt_inst_id)
     * </pre>
     * </p>
     * @param query the uniform event query
     * @return the args array to query
     */
    protected Object[] buildQueryArgs(LocalEventQuery query) {
        // These checks must stay in the same order as in every buildWhereClause, because arguments
        // bind to placeholders by position.
        List<Object> queryArgs = new ArrayList<Object>(4);
        if(StringUtils.isNotBlank(query.getTopic())) {
            queryArgs.add(query.getTopic());
        }
        if(StringUtils.isNotBlank(query.getEventcode())) {
            queryArgs.add(query.getEventcode());
        }

        if(StringUtils.isNotBlank(query.getTenantId())) {
            queryArgs.add(query.getTenantId());
        }

        return queryArgs.toArray(new Object[queryArgs.size()]);
    }

    /**
     * Converts the SQLBlob contains the serialized bytes to bytes in byte array.
     * @param dataSource the data source
     * @param blob the blob holding the serialized bytes
     * @return the bytes, empty by default
     * @throws SQLException
     */
    protected byte[] convertBlobToBytes(DataSource dataSource, Blob blob) throws SQLException {
        // MySQL and Oracle override this; OceanBase overrides deserializeUniformEvent instead and
        // never calls it.
        return new byte[0];
    }

    /**
     * Deserializes the serialized uniformEvent.
     * @param dataSource the data source
     * @param rs   the result set
     * @return uniform event
     * @throws SQLException
     */
    protected UniformEvent deserializeUniformEvent(DataSource dataSource, ResultSet rs) throws SQLException {
        // Reads the body column by name, so every paged query must still select BYTES_BODY.
        byte[] blobBytes = convertBlobToBytes(dataSource, rs.getBlob("BYTES_BODY"));

        UniformEvent event = null;

        try {
            event = LocalEventUtils.deserializeLocalEvent(blobBytes);
            return event;
        }catch (IOException ex) {
            throw new RuntimeException("Caught an exception when deserializing the local event.", ex);
        }
    }

  /**
   * Only required fields are not blank can the uniform event valid.
   *
   * @param uniformEvent the uniformEvent to validate
   * @return whether the uniform event is valid or not
   */
  private boolean isValidUniformEvent(UniformEvent uniformEvent) {
    // Tenant is optional; id, topic and event code must each hold a non-whitespace character.
    return StringUtils.isNotBlank(uniformEvent.getId())
            && StringUtils.isNotBlank(uniformEvent.getTopic())
            && StringUtils.isNotBlank(uniformEvent.getEventCode());
  }

  /**
   * Gets the JdbcTemplate object of the given dataSource's id.
   * @param localEventDataSource the local event data source
   * @return the jdbcTemplate object
   */
  private JdbcTemplate getJdbcTemplate(LocalEventDataSource localEventDataSource) {
    // Check and put are separate steps; concurrent first calls for one id may each build a
    // template, and the last one stored is kept.
    JdbcTemplate jdbcTemplate = jdbcTemplateCache.get(localEventDataSource.getDataSourceId());
    if(jdbcTemplate == null) {
      jdbcTemplate = new JdbcTemplate(localEventDataSource.getDataSource());
      jdbcTemplateCache.put(localEventDataSource.getDataSourceId(), jdbcTemplate);
    }

    return jdbcTemplate;
  }
}
