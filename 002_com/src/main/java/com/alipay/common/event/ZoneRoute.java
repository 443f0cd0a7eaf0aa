/*
 * Runtime-visible marker for classes or methods, carrying an optional eidGenerator value that
 * reflective readers can inspect.
 */
package com.alipay.common.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ZoneRoute {
    String eidGenerator() default "";
}
