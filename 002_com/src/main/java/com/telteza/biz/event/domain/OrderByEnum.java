/*
 * Two sort directions, ASC and DESC, as IntegerEnum constants built by create() with no explicit
 * value.
 */
package com.telteza.biz.event.domain;

import com.alibaba.common.lang.enumeration.IntegerEnum;

/**
 * 排序方式,可以指定升序还是降序
 * 
 * 
 */
public class OrderByEnum extends IntegerEnum {

    private static final long serialVersionUID = 1133290317685096327L;

    public static final OrderByEnum ASC        = (OrderByEnum)create();
    public static final OrderByEnum DESC       = (OrderByEnum)create();
}
