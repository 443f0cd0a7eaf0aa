package com.alipay.common.event.invoker;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>标识要托管的方法调用，<div>
 * 标注本注释的方法与配置在serviceInvokers中的方法一样会被委托调用
 * </div>
 * 
 */
@Target( { ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ServiceInvoker {
}
