/*
 * Holds the trace state of one call traced by the getZdalHbaseTracer tracer, as span tags: table,
 * store name, quorum, znode, method and argument list. Each setter stores one string tag, and each
 * getter returns null when its tag is unset. A context can start fresh, take new ids, load a
 * context map, or wrap a span. getStatKey groups records by app, table, store, quorum, znode and
 * method, leaving the argument list out.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

public class ZdalHbaseLogContext extends AbstractLogContext {

    /**
     * for start
     */
    public ZdalHbaseLogContext() {
        // Starts on the getZdalHbaseTracer tracer with the current time, an empty operation name,
        // a fresh span context and no tags.
        this(TracerFactory.getZdalHbaseTracer().getSofaTracer(), System.currentTimeMillis(),
            "", new SofaTracerSpanContext(), null);
    }

    public ZdalHbaseLogContext(String traceId, String rpcId) {
        this();
        setTraceId(traceId);
        setRpcId(rpcId);
    }

    /**
     * for join
     *
     * @param ctxMap previous context map
     */
    public ZdalHbaseLogContext(Map<String, String> ctxMap) {
        this();
        // Map entries are applied after the defaults, so they override them.
        parseMap(ctxMap);
    }

    /**
     * for extract
     */
    public ZdalHbaseLogContext(SofaTracerSpan sofaTracerSpan) {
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
    public ZdalHbaseLogContext(SofaTracer sofaTracer, long startTimestamp, String operationName,
                               SofaTracerSpanContext spanContext, Map<String, ?> tags) {
        super(sofaTracer, startTimestamp, null, operationName, spanContext, tags);
    }

    @Override
    public AbstractLogContext cloneInstance() {
        return new ZdalHbaseLogContext(this);
    }

    /**
     * Builds the stat key from this context's tags
     * @return stat key
     */
    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        // Six values form the key in this order, and unset tags are passed as null. The argument
        // list is left out, so calls that differ only in their arguments share a key.
        statKey.setKey(buildString(new String[] { getCurrentApp(), getTableName(), getStoreName(),
                getZkQuorum(), getZnode(), getMethod() }));
        statKey.setResult(isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[] { getLoadTestMark() }));
        statKey.setLoadTest(TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        String resultCode = getTagsWithStr().get("result.code");
        // Same rule as the database context: lower-case "success", or "SUCCESSED" in any case.
        // "Success" and a missing tag fail.
        return "success".equals(resultCode) || "SUCCESSED".equalsIgnoreCase(resultCode);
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
     * 获取zkQuorum
     *
     * @return
     */
    public String getZkQuorum() {
        return getTagsWithStr().get("zk.quorum");
    }

    /**
     * 设置zkQuorum
     * @param zkQuorum
     */
    public void setZkQuorum(String zkQuorum) {
        setTag("zk.quorum", zkQuorum);
    }

    /**
     * 获取znode
     * @return
     */
    public String getZnode() {
        return getTagsWithStr().get("znode");
    }

    /**
     * 设置znode
     * @param znode
     */
    public void setZnode(String znode) {
        setTag("znode", znode);
    }

    /**
     * 获取argument
     *
     * @return
     */
    public String getArgumentList() {
        return getTagsWithStr().get("argument.list");
    }

    /**
     * 设置argument
     * @param argumentList
     */
    public void setArgumentList(String argumentList) {
        // Stored as one string; it appears in the tags but not in the stat key.
        setTag("argument.list", argumentList);
    }

    /**
     * 获取store name
     *
     * @return
     */
    public String getStoreName() {
        return getTagsWithStr().get("store.name");
    }

    /**
     * set store name
     *
     * @param storeName
     */
    public void setStoreName(String storeName) {
        setTag("store.name", storeName);
    }

    /**
     * 获取method
     * @return
     */
    public String getMethod() {
        return getTagsWithStr().get("method");
    }

    /**
     * 设置method
     * @param method
     */
    public void setMethod(String method) {
        // Stores the "method" tag that getStatKey uses as the last key value; unlike the MVC
        // context, no method-tracing check runs here.
        setTag("method", method);
    }

}
