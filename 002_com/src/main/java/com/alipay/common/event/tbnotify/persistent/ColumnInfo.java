/*
 * Describes how one entity property maps to one table column. Subclasses read and bind the JDBC
 * value for their type; this base holds the column name, the property's getter and setter, a
 * converter and a sort index. getAttributeValue calls the getter and passes the result through
 * converter.to for binding, while setAttributeValue passes a database value through converter.from
 * and calls the setter. The read method, write method and converter must be set before those two
 * calls.
 */
package com.alipay.common.event.tbnotify.persistent;

import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;
import com.alipay.common.event.tbnotify.persistent.exception.ConvertException;
import com.taobao.notify.utils.LoggerPrefix;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * 说明数据库列的信息
 * 
 * <p>
 * 注意子类实现的线程安全性。目前子类都不需要存储状态，因此可以用作Immutable对象。
 * 换句话说，用户实现自定义的ColumnType，可以放心按照Immutable对象实现，避免同步影响。
 * </p>
 * 
 */
public abstract class ColumnInfo implements Comparable<ColumnInfo> {

    static final Logger log = Logger.getLogger(ColumnInfo.class);
    public static final int DEFAULT_INDEX = 1;
    private static final String LogPrefix = LoggerPrefix.makeLogPrefix(ColumnInfo.class);
    
    protected String columnName;
    protected String fieldName;
    
    protected Method writeMethod;
    protected Method readMethod;
    protected PropertyDescriptor propertyDescriptor;
    protected UserTypeConverter converter;
    /**
     * Columns without an explicit index share 1, and compareTo orders by this value.
     */
    protected int index = DEFAULT_INDEX;

    /**
     * 从ResultSet中获取对应的值
     * 
     * @param rs
     * @param colIndex (从1开始算起)
     * @return
     * @throws SQLException 
     */
    public abstract Object getFromResultSet(ResultSet rs, int colIndex) throws SQLException;

    /**
     * 获取列的类型
     * 
     * @return
     */
    public abstract ColumnType getColumnType();

    /**
     * 设置属性的值
     * 
     * @param stmt
     * @param parameterIndex (从1开始算起)
     * @param toValue
     * @throws SQLException 
     */
    public abstract void setParamValue(PreparedStatement stmt, int parameterIndex, Object toValue) throws SQLException;

    /**
     * 获取列的名字
     * 
     * @return
     */
    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setReadMethod(Method readMethod) {
        this.readMethod = readMethod;
        // setAccessible lets reflection call the getter even where Java access checks would block
        // it; a null argument throws NullPointerException here.
        this.readMethod.setAccessible(true);
    }
    
    public int compareTo(ColumnInfo o) {
        // Negative when this index is smaller: 2 against 5 gives -3, so the index-2 column sorts
        // first; equal indexes compare as 0.
        return this.index - o.index;
    }

    public void setWriteMethod(Method writeMethod) {
        this.writeMethod = writeMethod;
        this.writeMethod.setAccessible(true);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String name) {
        fieldName = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public final void setAttributeValue(Object obj, Object value, DBSpecial dbSpecial){
        try {
            // converter.from turns the database value into what the setter accepts, using the
            // dialect passed in.
            writeMethod.invoke(obj, converter.from(value, dbSpecial));
        } catch (InvocationTargetException e) {
            log.error(LogPrefix + ":setAttributeValue错误 ", e);
            throw new ConvertException(e);
        } catch (IllegalAccessException e) {
            log.error(LogPrefix + ":setAttributeValue错误 ", e);
            throw new ConvertException(e);
        } catch (Exception e) {
            // Any other failure, including one from the converter, is logged with the column name
            // and value and rethrown as ConvertException.
            log.error(LogPrefix + ":setAttributeValue错误,columnName=" + columnName + ",newValue=" + value, e);
            throw new ConvertException(e);
        }
    }

    public final Object getAttributeValue(Object obj, DBSpecial dbSpecial) {
        try {
            // The getter is called with no arguments; only reflection failures are wrapped here,
            // so a converter's runtime exception propagates unchanged.
            return converter.to(readMethod.invoke(obj, (Object[]) null), dbSpecial);
        } catch (InvocationTargetException e) {
            log.error(LogPrefix + ":getAttributeValue调用目标错误 ", e);
            throw new ConvertException(e);
        } catch (IllegalAccessException e) {
            log.error(LogPrefix + ":getAttributeValue非法访问错误 ", e);
            throw new ConvertException(e);
        }
    }

    public void setConverter(UserTypeConverter converter) {
        this.converter = converter;
    }

    public PropertyDescriptor getPropertyDescriptor() {
        return propertyDescriptor;
    }

    public void setPropertyDescriptor(PropertyDescriptor propertyDescriptor) {
        this.propertyDescriptor = propertyDescriptor;
    }

    public UserTypeConverter getConverter() {
        return converter;
    }
}
