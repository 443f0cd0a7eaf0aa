/*
 * Marks a class for database persistence with a class-level annotation kept at runtime. It names
 * the target table and a comparator class that orders objects of different types sharing one
 * primary key.
 */
package com.alipay.common.event.tbnotify.persistent.annotation;

import com.alipay.common.event.tbnotify.persistent.impl.DefaultKeyComparator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Comparator;

/**
 * <pre>
 * 数据表注解
 * 
 * 如果有这个注解，则会将该表持久化到数据库中，否则就不进行持久化。</br>
 * tableName属性很简单就是关联到数据库中的那个表，</br>
 * keyComparator用于确定同一主键的不同对象类型之间的对象排序</br>
 * </pre>
 * @param tableName 表名
 * @param keyComparator 排序器
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    public String tableName() default "";

    /**
     * The comparator is given as a class, not an instance, so whatever reads the annotation has to
     * create it. DefaultKeyComparator is used when none is named.
     */
    public Class<? extends Comparator<?>> keyComparator() default DefaultKeyComparator.class;

}
