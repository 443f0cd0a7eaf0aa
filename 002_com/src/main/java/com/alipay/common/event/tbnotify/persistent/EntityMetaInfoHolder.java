/*
 * Builds and caches mapping metadata for entity classes annotated with Table. getMetaInfo returns
 * a cached result or, under a lock on the class object, builds one: it resolves the superclass
 * through getMetaInfo and copies that mapping in, sets the table name and key comparator, then
 * adds a column for each declared field with a getter and setter and no Ignore mark. Column kind
 * comes from the Column annotation's type or else the Java type; column names default to camelCase
 * turned into underscores. Classes without Table yield null, uncached; dispose empties the cache
 * so later calls rebuild.
 */
package com.alipay.common.event.tbnotify.persistent;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.tbnotify.persistent.annotation.Column;
import com.alipay.common.event.tbnotify.persistent.annotation.Ignore;
import com.alipay.common.event.tbnotify.persistent.annotation.Key;
import com.alipay.common.event.tbnotify.persistent.annotation.Table;
import com.alipay.common.event.tbnotify.persistent.converter.Blob2ByteArrayConverter;
import com.alipay.common.event.tbnotify.persistent.converter.DefaultConverter;
import com.alipay.common.event.tbnotify.persistent.exception.UnknownColumnTypeException;
import com.alipay.common.event.tbnotify.persistent.impl.BinaryStreamColumnInfo;
import com.alipay.common.event.tbnotify.persistent.impl.BooleanColumnInfo;
import com.alipay.common.event.tbnotify.persistent.impl.CharacterStreamColumnInfo;
import com.alipay.common.event.tbnotify.persistent.impl.DoubleColumnInfo;
import com.alipay.common.event.tbnotify.persistent.impl.IntColumnInfo;
import com.alipay.common.event.tbnotify.persistent.impl.LongColumnInfo;
import com.alipay.common.event.tbnotify.persistent.impl.ShortColumnInfo;
import com.alipay.common.event.tbnotify.persistent.impl.StringColumnInfo;
import com.alipay.common.event.tbnotify.persistent.impl.TimestampColumnInfo;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Timestamp;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取和保存实体类的EntityMetaInfo，此类维护实现类和EntityMetaInfo实例的对应关系，<br>
 * 以便从缓存中获取EntityMetaInfo实例，而不是每次都到重新到类文件加载和解析信息，但这需要保证在修改sql
 * schema后，清除缓存（防止缓存的EntityMetaInfo是旧的，与sql schema不一致）。
 * 
 */
public class EntityMetaInfoHolder {

    /**
     * An entry is put only after it is fully built, so readers never see a half-filled mapping.
     */
    private final ConcurrentHashMap<Class<? extends Entity>, EntityMetaInfo> cache = new ConcurrentHashMap<Class<? extends Entity>, EntityMetaInfo>();

    public void dispose() {
        cache.clear();
    }

    public EntityMetaInfo getMetaInfo(Class<? extends Entity> clazz) {

        // Fast path for classes already built, taken without locking.
        if (cache.containsKey(clazz)) {
            return cache.get(clazz);
        }
        // Locking the class object lets different classes build in parallel; the recheck covers a
        // thread that finished building while this one waited.
        synchronized (clazz) {
            if (cache.containsKey(clazz)) {
                return cache.get(clazz);
            }
            if (clazz.isAnnotationPresent(Table.class)) {
                // Building recurses into the superclass through getMetaInfo, taking its lock while
                // this one is held, so locks go from subclass toward superclass.
                EntityMetaInfo entityMetaInfo = createMetaInfo(clazz);
                Table table = clazz.getAnnotation(Table.class);

                setTableName(clazz, entityMetaInfo, table);
                setKeyComparator(entityMetaInfo, table);
                // Runs after the superclass mapping was copied in, so a field mapped under an
                // inherited property or column name replaces that entry in the lookup maps.
                setColumnInfos(clazz, entityMetaInfo);

                cache.put(clazz, entityMetaInfo);
                
                return entityMetaInfo;
            } else {
                // Not cached, so each call for such a class checks the annotation again.
                return null;
            }
        }

    }

    private void setColumnInfos(Class<? extends Entity> clazz, EntityMetaInfo entityMetaInfo) {

        // Only this class's own fields; inherited ones arrive through populate.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Ignore.class)) {
                continue;
            }
            try {
                // Throws IntrospectionException when the field lacks a matching getter or setter,
                // and the catch below skips that field.
                PropertyDescriptor propertyDescriptor = new PropertyDescriptor(field.getName(), clazz);
                Method readMethod = propertyDescriptor.getReadMethod();
                Method writeMethod = propertyDescriptor.getWriteMethod();
                if (writeMethod == null || readMethod == null) {
                    continue;
                }

                ColumnInfo columnInfo = extractColumnInfo(entityMetaInfo, propertyDescriptor, field);
                columnInfo.setPropertyDescriptor(propertyDescriptor);
                if (field.isAnnotationPresent(Key.class)) {
                    // A class may hold one Key field; since the superclass key is copied in first,
                    // a Key field in a subclass of a keyed entity also throws.
                    if (entityMetaInfo.getKeyColumnInfo() != null) {
                        throw new IllegalStateException("Duplicated keys");
                    }
                    // 设置keyColumnInfo
                    entityMetaInfo.setKeyColumnInfo(columnInfo);
                }
            } catch (IntrospectionException e) {
                // no getter or setter: not a column
            }
        }

    }

    private EntityMetaInfo createMetaInfo(Class<? extends Entity> clazz) {
        // Recursion stops at the first superclass without Table, which returns null, so nothing
        // above it is inherited even if annotated.
        EntityMetaInfo superEntityMetaInfo = getSuperMetaInfo(clazz);
        EntityMetaInfo entityMetaInfo = new EntityMetaInfo(clazz);
        if (superEntityMetaInfo != null) {
            entityMetaInfo.populate(superEntityMetaInfo);
        }
        return entityMetaInfo;
    }

    private EntityMetaInfo getSuperMetaInfo(Class<? extends Entity> clazz) {

        EntityMetaInfo superEntityMetaInfo = null;
        if (clazz.getSuperclass() != null) {
            Class superClazz = clazz.getSuperclass();
            if (!superClazz.isInterface()) {
                superEntityMetaInfo = getMetaInfo(superClazz);
            }
        }
        return superEntityMetaInfo;
    }

    private void setKeyComparator(EntityMetaInfo entityMetaInfo, Table table) {
        if (table.keyComparator() != null) {
            try {
                // The comparator class needs an accessible no-argument constructor; any failure
                // aborts the build and nothing is cached.
                entityMetaInfo.setKeyComparator(table.keyComparator().newInstance());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private ColumnInfo extractColumnInfo(EntityMetaInfo entityMetaInfo,
    		PropertyDescriptor propertyDescriptor, Field field) {
        Column columnAnnotation = field.getAnnotation(Column.class);
        ColumnInfo columnInfo = null;
        if (columnAnnotation != null) {
            ColumnType columnType = columnAnnotation.type();
            // Default lets the Java type pick the column kind, as for unannotated fields.
            if (columnType == ColumnType.Default) {
                columnInfo = getColumnInfoByClazz(propertyDescriptor.getPropertyType());
            } else {
                columnInfo = getColumnInfoByType(columnType);
            }
            if (StringUtil.isBlank(columnAnnotation.columnName())) {
                columnInfo.setColumnName(generateColumnName(propertyDescriptor.getName()));
            } else {
                columnInfo.setColumnName(columnAnnotation.columnName());
            }

            Class<? extends UserTypeConverter> converterClazz = columnAnnotation.converter();
            try {
                // A converter is created when none is set yet or the annotation names one other
                // than DefaultConverter, so a byte[] field keeps the Blob2ByteArrayConverter set
                // by type unless another is named. A creation failure is only logged and the
                // column keeps its earlier converter, possibly none.
                if (columnInfo.getConverter() == null || converterClazz != DefaultConverter.class) {
                    columnInfo.setConverter(converterClazz.newInstance());
                }
            } catch (Exception e) {
                MsgClientLoggerFactory.getRootLogger().error("New user type converter fail", e);
            }
            // Unannotated fields keep ColumnInfo.DEFAULT_INDEX.
            columnInfo.setIndex(columnAnnotation.index());

        } else {
            columnInfo = getColumnInfoByClazz(propertyDescriptor.getPropertyType());
            columnInfo.setColumnName(generateColumnName(propertyDescriptor.getName()));
            // Only byte[] properties arrive here with a converter already set.
            if (columnInfo.getConverter() == null) {
                columnInfo.setConverter(new DefaultConverter());
            }
        }

        columnInfo.setWriteMethod(propertyDescriptor.getWriteMethod());
        columnInfo.setFieldName(propertyDescriptor.getName());
        columnInfo.setReadMethod(propertyDescriptor.getReadMethod());
        // Registers the column under its property name and its column name, then adds it to the
        // index-sorted list.
        entityMetaInfo.addField2ColumnInfoMapping(propertyDescriptor.getName(), columnInfo);
        entityMetaInfo.addColumn2ColumnInfoMapping(columnInfo.getColumnName(), columnInfo);
        entityMetaInfo.addColumnInfo(columnInfo);
        return columnInfo;
    }

    /**
     * 把property name 的驼峰规则变成 column name 的下划线规则条件是java字段名称满足驼峰规则 <br>
     * 
     * @param fieldName java字段名称
     * @return
     */
    private static String generateColumnName(String fieldName) {

        char[] chars = fieldName.toCharArray();
        // Ten extra slots leave room for added underscores before the builder grows.
        StringBuilder result = new StringBuilder(chars.length + 10);
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            // Each uppercase letter becomes an underscore plus its lowercase: "gmtCreate" gives
            // "gmt_create", and "URL" gives "_u_r_l".
            if (Character.isUpperCase(ch)) {
                result.append("_").append(Character.toLowerCase(ch));
            } else {
                result.append(ch);
            }
        }
        return result.toString();
    }

    private void setTableName(Class<? extends Entity> clazz, EntityMetaInfo entityMetaInfo, Table table) {
        if (StringUtil.isBlank(table.tableName())) {
            // The simple class name is lowercased without underscores: MessageRecord gives
            // "messagerecord".
            entityMetaInfo.setTableName(clazz.getSimpleName().toLowerCase());
        } else {
            entityMetaInfo.setTableName(table.tableName());
        }
    }

    private ColumnInfo getColumnInfoByType(ColumnType columnType) {
    	ColumnInfo columnInfo = null;
        // Default has no case and throws, but extractColumnInfo routes Default to
        // getColumnInfoByClazz first.
        switch (columnType) {
        case Long:
            columnInfo = new LongColumnInfo();
            break;
        case String:
            columnInfo = new StringColumnInfo();
            break;
        case TimeStamp:
            columnInfo = new TimestampColumnInfo();
            break;
        case Blob:
            // No converter is set here; extractColumnInfo adds the annotation's converter.
            columnInfo = new BinaryStreamColumnInfo();
            break;
        case Int:
            columnInfo = new IntColumnInfo();
            break;
        case Double:
            columnInfo = new DoubleColumnInfo();
            break;
        case Boolean:
            columnInfo = new BooleanColumnInfo();
            break;
        case Short:
            columnInfo = new ShortColumnInfo();
            break;
       case Clob:
            columnInfo = new CharacterStreamColumnInfo();
            break;
        default:
            throw new UnknownColumnTypeException(columnType.name());
        }
        return columnInfo;
    }

    private ColumnInfo getColumnInfoByClazz(Class propertyType) {
    	ColumnInfo columnInfo = null;
    	// Primitive and wrapper types map alike; the String, Long and Timestamp checks also accept
    	// subclasses.
    	if ((propertyType == int.class) || (propertyType == Integer.class)) {
    		columnInfo = new IntColumnInfo();
    	} else if (String.class.isAssignableFrom(propertyType)) {
    		columnInfo = new StringColumnInfo();
        } else if (Long.class.isAssignableFrom(propertyType) || (propertyType == long.class)) {
        	columnInfo = new LongColumnInfo();
        } else if (Timestamp.class.isAssignableFrom(propertyType)) {
        	columnInfo = new TimestampColumnInfo();
        } else if (propertyType.equals(byte[].class) || propertyType.equals(Blob.class)) {
            columnInfo = new BinaryStreamColumnInfo();
            if (propertyType.equals(byte[].class)) {
            	columnInfo.setConverter(new Blob2ByteArrayConverter());
            }
        } else if ((propertyType == double.class) || (propertyType == Double.class)) {
        	columnInfo = new DoubleColumnInfo();
        } else if ((propertyType == Boolean.class) || (propertyType == boolean.class)) {
        	columnInfo = new BooleanColumnInfo();
        } else if ((propertyType == short.class) || (propertyType == Short.class)) {
        	columnInfo = new ShortColumnInfo();
        } 
        
        // Any other type, such as float or java.util.Date, throws, which aborts getMetaInfo for
        // the class.
        if (columnInfo == null) {
            throw new UnknownColumnTypeException(propertyType.toString());
        }
        return columnInfo;
    }

    public static BeanInfo getBeanInfo(Class clazz) {
        try {
            // Failure is logged and null is returned instead of an exception.
            return Introspector.getBeanInfo(clazz);
        } catch (IntrospectionException e) {
            MsgClientLoggerFactory.getRootLogger().error("获取BeanInfo出错", e);
        }
        return null;
    }

}
