/*
 * Names the source system of an event or instant message as IntegerEnum constants, each created
 * from its name string. Six modules are declared: trade, account, member, sbs, paycore and
 * settleprod.
 */
package com.telteza.biz.event.enums;

import com.alibaba.common.lang.enumeration.IntegerEnum;

/**
 * 事件模块，标识即时消息和事件是属于哪个系统的。
 * 
 * 
 */
public class EventModuleEnum extends IntegerEnum {

    private static final long serialVersionUID = 7693935263078937792L;

    // 交易
    public static final EventModuleEnum TRADE      = (EventModuleEnum) create("trade");

    // 账户
    public static final EventModuleEnum ACCOUNT    = (EventModuleEnum) create("account");

    // 用户
    public static final EventModuleEnum MEMBER     = (EventModuleEnum) create("member");

    // 安全支付
    public static final EventModuleEnum SBS        = (EventModuleEnum) create("sbs");

    // 核心
    public static final EventModuleEnum PAYCORE    = (EventModuleEnum) create("paycore");

    // 清算商品
    public static final EventModuleEnum SETTLEPROD = (EventModuleEnum) create("settleprod");
}
