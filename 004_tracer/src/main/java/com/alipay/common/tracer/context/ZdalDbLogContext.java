/*
 * Holds the trace state of one database call as span tags: data source, logical database, physical
 * and logical table, sql type, sql text, routed logical sql, database type and two timings. Each
 * setter stores one tag and each getter reads it back; the timing getters return 0 when unset. A
 * context can start from the database tracer, take new ids, load a context map, or wrap a span.
 * getStatKey groups records by app, data source, logical database, table and database type.
 * isSuccess accepts only two spellings of a success result code.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZdalDbLogContext extends AbstractLogContext {

    /**
     * for start
     */
    public ZdalDbLogContext() {
        // Starts on the database tracer with the current time, an empty operation name, a fresh
        // span context and no tags; the id and map constructors build on this.
        this(TracerFactory.getZdalDbTracer().getSofaTracer(), System.currentTimeMillis(),
            "", new SofaTracerSpanContext(), null);
    }

    public ZdalDbLogContext(String traceId, String rpcId) {
        this();
        setTraceId(traceId);
        setRpcId(rpcId);
    }

    /**
     * for join
     *
     * @param ctxMap previous context map
     */
    public ZdalDbLogContext(Map<String, String> ctxMap) {
        this();
        // Map entries are applied after the defaults, so they override them.
        parseMap(ctxMap);
    }

    /**
     * for extract
     */
    public ZdalDbLogContext(SofaTracerSpan sofaTracerSpan) {
        super(sofaTracerSpan);
    }

    /**
     * for recover
     * @param sofaTracer sofaTracer
     * @param startTimestamp startTimestamp
     * @param operationName operationName
     * @param spanContext spanContext
     * @param tags tags
     */
    public ZdalDbLogContext(SofaTracer sofaTracer, long startTimestamp, String operationName,
                            SofaTracerSpanContext spanContext,
                            Map<String, ?> tags) {
        super(sofaTracer, startTimestamp, null, operationName, spanContext, tags);
    }

    /**
     * 设置数据源名称
     * @param dataSourceName
     */
    public void setDataSourceName(String dataSourceName) {
        setTag("datasource.name", dataSourceName);
    }

    /**
     * 获取datasource名称
     * @return
     */
    public String getDataSourceName() {
        return getTagsWithStr().get("datasource.name");
    }

    /**
     * 获取逻辑数据库名称
     * @return
     */
    public String getLogicDatabaseName() {
        return getTagsWithStr().get("logic.database.name");
    }

    /**
     * 设置逻辑数据库名称
     * @param logicDBName
     */
    public void setLogicDatabaseName(String logicDBName) {
        setTag("logic.database.name", logicDBName);
    }

    /**
     * 获取表名称
     * @return
     */
    public String getTableName() {
        return getTagsWithStr().get("table.name");
    }

    /**
     * 设置表名
     * @param tableName
     */
    public void setTableName(String tableName) {
        setTag("table.name", tableName);
    }

    /**
     * 获取逻辑表名
     * @return
     */
    public String getLogicTableName() {
        // The key here is "logical.table.name", while the database name and the routed sql use the
        // "logic." prefix, so each key must be matched exactly when these tags are read elsewhere.
        return getTagsWithStr().get("logical.table.name");
    }

    /**
     * 设置逻辑表名
     * @param logicTableName
     */
    public void setLogicTableName(String logicTableName) {
        setTag("logical.table.name", logicTableName);
    }

    /**
     * 获取sql类型
     * @return
     */
    public String getSqlType() {
        return getTagsWithStr().get("sql.type");
    }

    /**
     * 设置sql 类型
     * @param sqlType
     */
    public void setSqlType(String sqlType) {
        setTag("sql.type", sqlType);
    }

    /**
     * 获取真实sql
     * @return
     */
    public String getSql() {
        // Returns the sql stored by setSql; setLogicSql writes a separate "logic.sql" tag.
        return getTagsWithStr().get("sql");
    }

    /**
     * set执行的sql
     * @param sql
     */
    public void setSql(String sql) {
        setTag("sql", sql);
    }

    /**
     * 获取数据库类型
     * @return
     */
    public String getDbType() {
        return getTagsWithStr().get("db.type");
    }

    /**
     * 设置数据库类型
     * @param dbType
     */
    public void setDbType(String dbType) {
        setTag("db.type", dbType);
    }

    /**
     * 获取数据库路由出的逻辑sql
     *
     * @return
     */
    public String getLogicSql() {
        return getTagsWithStr().get("logic.sql");
    }

    /**
     * 设置路由出的逻辑sql
     * @param logicSql
     */
    public void setLogicSql(String logicSql) {
        setTag("logic.sql", logicSql);
    }

    /**
     * 获取sql执行参数
     */
    public List<Object> getSqlParams() {
        return new ArrayList<Object>(1);
    }

    /**
     * 设置sql执行参数
     * @param sqlParams
     */
    public void setSqlParams(List<Object> sqlParams) {
        // 对sql 参数不做替换
        return;
    }

    /**
     * 获取连接建立耗时
     * @return
     */
    public long getConnectionEstablishSpan() {
        Number establishSpan = getTagsWithNumber().get("connection.establish.span");
        // Read from the number tags; returns 0 when the connection time was never set.
        return establishSpan != null ? establishSpan.longValue() : 0;
    }

    /**
     * 设置连接建立耗时
     * @param connectionEstablishSpan
     */
    public void setConnectionEstablishSpan(long connectionEstablishSpan) {
        setTag("connection.establish.span", connectionEstablishSpan);
    }

    /**
     * 获取DB执行耗时
     * @return
     */
    public long getDbExecuteSpan() {
        Number dbExecuteSpan = getTagsWithNumber().get("db.execute.span");
        // Returns 0 when no execution time was stored.
        return dbExecuteSpan != null ? dbExecuteSpan.longValue() : 0;
    }

    /**
     * 设置DB执行耗时
     * @param dbExecuteSpan
     */
    public void setDbExecuteSpan(long dbExecuteSpan) {
        setTag("db.execute.span", dbExecuteSpan);
    }

    /**
     * 获取结果码
     * @return
     */
    @Override
    public String getResultCode() {
        // Reads the "result.code" tag directly; isSuccess checks the same tag.
        return getTagsWithStr().get("result.code");
    }

    @Override
    public AbstractLogContext cloneInstance() {
        // Returns the concrete database type, so the clone keeps this class's stat key and success
        // rules.
        return new ZdalDbLogContext(this);
    }

    /**
     * Builds the stat key from this context's tags
     * @return stat key
     */
    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        // The table in the key is the physical "table.name" tag, not the logical one. For app "a",
        // data source "ds", database "db", table "t_1" and type "x", those five values form the
        // key in that order.
        statKey.setKey(buildString(new String[] { getCurrentApp(), getDataSourceName(),
                getLogicDatabaseName(), getTableName(), getDbType() }));
        statKey.setResult(isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[] { getLoadTestMark() }));
        statKey.setLoadTest(TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        String resultCode = getTagsWithStr().get("result.code");
        // Only lower-case "success", or "SUCCESSED" in any case, counts as success: "success" and
        // "successed" pass, while "Success", "SUCCESS" and a missing tag fail.
        return "success".equals(resultCode) || "SUCCESSED".equalsIgnoreCase(resultCode);
    }

}
