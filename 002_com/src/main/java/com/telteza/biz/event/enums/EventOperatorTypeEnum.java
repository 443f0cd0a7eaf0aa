/*
 * Marks which party performed an operation, seller or buyer, as two MessageEnum constants created
 * from those strings.
 */
package com.telteza.biz.event.enums;

import com.normerix.biz.common.enums.MessageEnum;

/**
 * 操作类型，标识某一特定操作方。
 * 
 * 
 */
public class EventOperatorTypeEnum extends MessageEnum {

    private static final long serialVersionUID = 296100158929354541L;

    public static final EventOperatorTypeEnum SELLER  = (EventOperatorTypeEnum) create("seller");
    public static final EventOperatorTypeEnum BUYER   = (EventOperatorTypeEnum) create("buyer");
}
