package com.alipay.common.event.tbnotify.persistent.annotation;

import com.alipay.common.event.tbnotify.persistent.ColumnType;
import com.alipay.common.event.tbnotify.persistent.UserTypeConverter;
import com.alipay.common.event.tbnotify.persistent.converter.DefaultConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 数据表列注解
 * 
 * 字段上加了该注解才能在ORM中持久化, </br>
 * columnName是列的名字，</br>
 * converter指定数据转换实现类</br>
 * </pre>
 * @param columnName 列名
 * @param converter 数据转换实现类
 * @param type 列类型
 * @param index 索引值,如果一个字段映射到多个数据库字段上，使用index来依次去数据
 * @see UserTypeConverter
 * @see ColumnType
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    public String columnName() default "";

    /**
     * With no converter named, values pass between field and column unchanged, as DefaultConverter
     * does.
     */
    public Class<? extends UserTypeConverter> converter() default DefaultConverter.class;

    public ColumnType type() default ColumnType.Default;
    
    /**
     * Position of this column when one field maps to several columns; counting starts at 1 by
     * default.
     */
    public int index() default 1;
}
