/*
 * Five event origin codes, each created from a one-letter string: user action, system action,
 * account daemon decision, manual BOPS operation and a catch-all.
 */
package com.telteza.biz.event.enums;

import com.alibaba.common.lang.enumeration.IntegerEnum;

public class EventTypeEnum extends IntegerEnum {
    /**
     * Fixed serialization version; changing it stops earlier serialized instances from being read
     * back.
     */
    private static final long serialVersionUID = 5472095063511053978L;

    // 用户自主操作事件（包括用户点击等行为）
    public static final EventTypeEnum USER = (EventTypeEnum) create("U");
    // 系统自主操作事件（包括系统自动切账等行为）
    public static final EventTypeEnum SYSTEM = (EventTypeEnum) create("S");
    // 账户自主判断操作事件（包括自主冻结等行为）
    public static final EventTypeEnum DAEMON = (EventTypeEnum) create("D");
    // 人工bops操作事件（包括人工调账等行为）
    public static final EventTypeEnum BOPS = (EventTypeEnum) create("B");
    // 杂乱类型
    public static final EventTypeEnum MISC = (EventTypeEnum) create("M");
}
