package com.alipay.common.event.tbnotify.persistent;

import java.util.Collection;

/**
 * 
 * 创建给定库表名（tableName）和相关字段（ColumnInfo）集合的SQL语句。
 * 
 */
public interface SQLMaker {

    /**
     * 
     * 返回对应的插入sql
     * 
     * @param tableName
     * @param columnInfos
     * @return
     */
    public String createInsertSQL(String tableName, Collection<ColumnInfo> columnInfos);

    /**
     * 创建更新sql
     * 
     * @param tableName
     * @param columnInfos
     * @param whereSql
     * @return
     */
    public String createUpdateSQL(String tableName, Collection<ColumnInfo> columnInfos, String whereSql);

    /**
     * 创建删除sql
     * 
     * @param tableName
     * @param whereSql
     * @return
     */
    public String createDeleteSQL(String tableName, String whereSql);

}
