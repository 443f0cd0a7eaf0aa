/*
 * Holds one entity class's mapping: table name, key column, key comparator, and column
 * descriptions found both by property name and by column name, plus a list ordered by index.
 * EntityMetaInfoHolder fills it while scanning fields, after populate has copied in the
 * superclass's mapping.
 */
package com.alipay.common.event.tbnotify.persistent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 
 * 实体类的元数据，比如实体类对应的表名，每个字段对应数据库表中的字段的元数据：数据类型等。
 * 
 */
public class EntityMetaInfo {

    private Class<? extends Entity> source;
    private ColumnInfo keyColumnInfo;
    private Comparator keyComparator;
    private String tableName;
    private final Map<String, ColumnInfo> field2Column = new HashMap<String, ColumnInfo>();
    private final Map<String, ColumnInfo> column2Column = new HashMap<String, ColumnInfo>();
    /**
     * Sorted by ColumnInfo index after every addColumnInfo call.
     */
    private List<ColumnInfo> columnInfos = new ArrayList<ColumnInfo>();

    /**
     * 构造函数
     * 
     * @param source
     */
    public EntityMetaInfo(Class<? extends Entity> source) {
        this.source = source;
    }

    public Class<? extends Entity> getSource() {
        return source;
    }

    public void setSource(Class<? extends Entity> source) {
        this.source = source;
    }

    public ColumnInfo getKeyColumnInfo() {
        return keyColumnInfo;
    }

    public void setKeyColumnInfo(ColumnInfo keyColumnInfo) {
        this.keyColumnInfo = keyColumnInfo;
    }

    public Comparator getKeyComparator() {
        return keyComparator;
    }

    public void setKeyComparator(Comparator keyComparator) {
        this.keyComparator = keyComparator;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void addField2ColumnInfoMapping(String key, ColumnInfo columnInfo) {
        field2Column.put(key, columnInfo);
    }

    public void addColumn2ColumnInfoMapping(String key, ColumnInfo columnInfo) {
        column2Column.put(key, columnInfo);
    }

    public ColumnInfo getColumnInfo(String fieldName) {
        return field2Column.get(fieldName);
    }

    public void addColumnInfo(ColumnInfo columnInfo) {
        this.columnInfos.add(columnInfo);
        // Collections.sort is stable, so columns with the same index keep the order they were
        // added in.
        Collections.sort(this.columnInfos);
    }

    public final Collection<ColumnInfo> getColumnInfos() {
        // Returns the live list, not a copy.
        return columnInfos;
    }

    public Collection<String> getFieldNames() {
        // Read-only view backed by the map, so later mappings show through.
        return Collections.unmodifiableSet(field2Column.keySet());
    }
    
    /**
     * 把指定的EntityMetaInfo内容合并当前
     * 
     * @param entityMetaInfo
     */
    public void populate(EntityMetaInfo entityMetaInfo) {
        // The other info's key and comparator replace the current ones, null included.
        this.keyComparator = entityMetaInfo.getKeyComparator();
        this.keyColumnInfo = entityMetaInfo.getKeyColumnInfo();
        this.field2Column.putAll(entityMetaInfo.field2Column);
        this.column2Column.putAll(entityMetaInfo.column2Column);

        // The set drops any ColumnInfo present in both lists, but the rebuilt list is in hash
        // order until the next addColumnInfo re-sorts it.
        Set<ColumnInfo> columnInfoSet = new HashSet<ColumnInfo>();
        columnInfoSet.addAll(this.columnInfos);
        columnInfoSet.addAll(entityMetaInfo.columnInfos);
        this.columnInfos = new ArrayList<ColumnInfo>(columnInfoSet);
    }
}
