/*
 * Lists the kinds of object an event can point at, such as bank or account numbers, users, trades,
 * transfers, freeze records, bills, coupons, templates, deposits, customers and emails. Unlike
 * EventPropertyEnum, each constant here is created from a string that matches its field name, not
 * from an explicit integer.
 */
package com.telteza.biz.event.enums;

import com.alibaba.common.lang.enumeration.IntegerEnum;

/**
 * Extends IntegerEnum; the cast on each line narrows what create returns to this class.
 */
public class EventTargetTypeEnum extends IntegerEnum {
    /**
     * Fixed serialization version; changing it stops earlier serialized instances from being read
     * back.
     */
    private static final long serialVersionUID = -8771507377236684031L;

    // 充值卡卡号 比如银行卡
    public static final EventTargetTypeEnum BANK_ACCOUNT_NO = (EventTargetTypeEnum) create("BANK_ACCOUNT_NO");
    // 充值帐号 比如支付宝帐号
    public static final EventTargetTypeEnum ALIPAY_ACCOUNT_NO = (EventTargetTypeEnum) create("ALIPAY_ACCOUNT_NO");
    // 充值用户id
    public static final EventTargetTypeEnum ALIPAY_USER_ID = (EventTargetTypeEnum) create("ALIPAY_USER_ID");
    // 交易单号
    public static final EventTargetTypeEnum TRADE_NO = (EventTargetTypeEnum) create("TRADE_NO");
    // 流水号
    public static final EventTargetTypeEnum TRANSFER_NO = (EventTargetTypeEnum) create("TRANSFER_NO");
    // 冻结项流水Id
    public static final EventTargetTypeEnum FREEZE_DETAIL_ID = (EventTargetTypeEnum) create("FREEZE_DETAIL_ID");

    // 充值账单
    public static final EventTargetTypeEnum CHARGET_BILL = (EventTargetTypeEnum) create("CHARGET_BILL");
    
    // 账单
    public static final EventTargetTypeEnum BILL_NO = (EventTargetTypeEnum) create("BILL_NO");
    // 卡券
    public static final EventTargetTypeEnum COUPON_ID = (EventTargetTypeEnum) create("COUPON_ID");
    
    /**
     * Created from its own field name, as is every constant in this class.
     */
    public static final EventTargetTypeEnum TEMPLATE_ID = (EventTargetTypeEnum) create("TEMPLATE_ID");

    /**
     * String "BUSINESS_NO".
     */
    public static final EventTargetTypeEnum BUSINESS_NO = (EventTargetTypeEnum) create("BUSINESS_NO");
    
    /**
     * String "DEPOSIT_ID", distinct from the DEPOSIT_NO property key.
     */
    public static final EventTargetTypeEnum DEPOSIT_ID = (EventTargetTypeEnum) create("DEPOSIT_ID");
    /**
     * String "CUSTOMER_ID".
     */
    public static final EventTargetTypeEnum CUSTOMER_ID = (EventTargetTypeEnum) create("CUSTOMER_ID");
    /**
     * String "USER_EMAIL".
     */
    public static final EventTargetTypeEnum USER_EMAIL = (EventTargetTypeEnum) create("USER_EMAIL");
}
