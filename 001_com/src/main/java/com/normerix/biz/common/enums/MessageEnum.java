package com.normerix.biz.common.enums;

import com.alibaba.common.lang.enumeration.IntegerEnum;

/**
 * 消息类枚举的基类：常量由子类以 create(int) 或 create(String) 定义。
 */
public class MessageEnum extends IntegerEnum {
    private static final long serialVersionUID = 1L;
}
