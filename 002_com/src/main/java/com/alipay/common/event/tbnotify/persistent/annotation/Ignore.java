package com.alipay.common.event.tbnotify.persistent.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 不予以持久化的字段上的注解
 * 
 * 加上这个注解后，该属性不能映射到table中
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD, ElementType.METHOD })
public @interface Ignore {

}
