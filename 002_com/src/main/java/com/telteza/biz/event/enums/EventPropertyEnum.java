/*
 * Defines the numeric keys that tag each property carried by an event, such as trade numbers,
 * amounts, user and bank details, coupon and template data, and deduction details. Each key is a
 * static constant built by IntegerEnum.create with an explicit integer, so every key has a fixed
 * number. The numbers in use are 1 to 60, 70 to 82, and 84 to 135 except 122, with each number
 * used once. GOODS_NAME takes 39 even though it is declared after 60, so the order of declaration
 * does not follow the numbers. A new key must take a number not already listed here.
 */
package com.telteza.biz.event.enums;

import com.alibaba.common.lang.enumeration.IntegerEnum;

/**
 * Extends IntegerEnum so that every constant below is an instance of this class. The cast on each
 * line narrows what create returns to this type, which lets callers use the constants without
 * casting.
 */
public class EventPropertyEnum extends IntegerEnum {
    /**
     * Fixed serialization version for the class; changing it stops earlier serialized instances
     * from being read back.
     */
    private static final long serialVersionUID = 5472095063511053978L;

    // 交易单号 必填
    public static final EventPropertyEnum TRADE_NO = (EventPropertyEnum) create(1);

    // 充值或者提现金额 必填
    public static final EventPropertyEnum MONEY = (EventPropertyEnum) create(2);

    // 提现方式，提现类型 必填
    public static final EventPropertyEnum TRADE_TRANSPORT_TYPE = (EventPropertyEnum) create(3);

    // 提现的手续费 保留字段
    public static final EventPropertyEnum TRADE_TRANSPORT_FEE = (EventPropertyEnum) create(4);

    // 用户真实姓名，发生变更时修改主体资料可能需要用到
    public static final EventPropertyEnum USER_REAL_NAME = (EventPropertyEnum) create(5);

    // 用户邮箱，发生变更时修改主体资料可能需要用到
    public static final EventPropertyEnum USER_EMAIL = (EventPropertyEnum) create(6);

    // 用户手机号，发生变更时修改主体资料可能需要用到
    public static final EventPropertyEnum USER_PHONE = (EventPropertyEnum) create(7);

    // 用户联系地址，发生变更时修改主体资料可能需要用到
    public static final EventPropertyEnum USER_ADDRESS = (EventPropertyEnum) create(8);

    // 用户银行提现账号，发生变更时修改主体资料可能需要用到
    public static final EventPropertyEnum BANK_ACCOUNT = (EventPropertyEnum) create(9);

    // 用户银行类型，发生变更时修改主体资料可能需要用到
    public static final EventPropertyEnum BANK_TYPE = (EventPropertyEnum) create(10);

    // 交易类型，交易反向的时候会用到
    public static final EventPropertyEnum TRADE_TYPE = (EventPropertyEnum) create(11);

    // 交易状态，交易反向的时候会用到
    public static final EventPropertyEnum TRADE_STATUS = (EventPropertyEnum) create(12);

    // 交易来源，交易反向的时候会用到
    public static final EventPropertyEnum TRADE_FROM = (EventPropertyEnum) create(13);

    // 退款金额，退款的时候会用到
    public static final EventPropertyEnum RETURN_FEE = (EventPropertyEnum) create(14);

    // 银行的省
    public static final EventPropertyEnum BANK_PROVINCE = (EventPropertyEnum) create(15);

    // 银行的市
    public static final EventPropertyEnum BANK_CITY = (EventPropertyEnum) create(16);

    // 对方用户的真实姓名，充值人、提现人、转账对象对应的真实姓名
    public static final EventPropertyEnum OPPOSING_USER_REAL_NAME = (EventPropertyEnum) create(17);

    // 对方用户的电子邮箱
    public static final EventPropertyEnum OPPOSING_USER_EMAIL = (EventPropertyEnum) create(18);

    // 合作方的id
    public static final EventPropertyEnum PARTNER_ID = (EventPropertyEnum) create(19);

    // 用户的证书绑定状态
    public static final EventPropertyEnum CERT_BINDING = (EventPropertyEnum) create(20);

    // 用户的银行账号
    public static final EventPropertyEnum USER_ACCOUNT_NO = (EventPropertyEnum) create(21);

    // 账户余额
    public static final EventPropertyEnum ACCOUNT_BALANCE = (EventPropertyEnum) create(22);

    // 对方的银行账号
    public static final EventPropertyEnum OPPOSING_USER_ACCOUNT_NO = (EventPropertyEnum) create(23);

    // 银行编码
    public static final EventPropertyEnum BANK_NO = (EventPropertyEnum) create(24);

    //支付密码类型
    public static final EventPropertyEnum PASSWORD_TYPE = (EventPropertyEnum) create(25);

    //修改密码类型
    public static final EventPropertyEnum RESET_PASWORD_METHOD = (EventPropertyEnum) create(26);

    //修改后的证件类型
    public static final EventPropertyEnum CERTIFICATE_TYPE = (EventPropertyEnum) create(27);

    //变更证件解绑时需要一个对方用户
    public static final EventPropertyEnum CERTIFICATE_OPPOSITE_USER_ID = (EventPropertyEnum) create(28);

    // SBS证书标识
    public static final EventPropertyEnum SBS_CERT_TYPE = (EventPropertyEnum) create(29);

    // 变更手机号途径
    public static final EventPropertyEnum SBS_APPROACH = (EventPropertyEnum) create(30);

    // 充值方式
    public static final EventPropertyEnum GATHERING_TYPE = (EventPropertyEnum) create(31);
    //借款状态
    public static final EventPropertyEnum LOAN_STATUS = (EventPropertyEnum) create(32);
    //签约号
	public static final EventPropertyEnum SIGN_NO = (EventPropertyEnum) create(33);
	//银行卡类型
	public static final EventPropertyEnum BANK_CARD_TYPE = (EventPropertyEnum) create(34);
	//creatorType
	public static final EventPropertyEnum TRADE_CREATOR_TYPE = (EventPropertyEnum) create(35);
	//支付方式
	public static final EventPropertyEnum PAY_TYPE = (EventPropertyEnum) create(36);
	//渠道
     public static final EventPropertyEnum TRADE_PAY_CHANNEL = (EventPropertyEnum) create(37);
     //卡号
     public static final EventPropertyEnum CARD_NO = (EventPropertyEnum) create(38);
     //转出加密用户标识
     public static final EventPropertyEnum SRC_USER_ID = (EventPropertyEnum) create(40);
     //转入加密卡号
 	public static final EventPropertyEnum DEST_ACCOUNT_NO = (EventPropertyEnum) create(41);
 	//转入加密用户标识
 	public static final EventPropertyEnum DEST_USER_ID = (EventPropertyEnum) create(42);
 	//转账加密卡号
 	public static final EventPropertyEnum TRANS_ACCOUNT_NO = (EventPropertyEnum) create(43);
 	//转账加密用户标识
 	public static final EventPropertyEnum TRANS_USER_ID = (EventPropertyEnum) create(44);
 	
 	//状态
 	public static final EventPropertyEnum STATUS = (EventPropertyEnum) create(45);
 	//金额
 	public static final EventPropertyEnum AMOUNT = (EventPropertyEnum) create(46);
 	//业务号
 	public static final EventPropertyEnum BIZ_NO = (EventPropertyEnum) create(47);
 	//支付目的
 	public static final EventPropertyEnum PAY_DEST = (EventPropertyEnum) create(48);
 	//支付是否成功
	public static final EventPropertyEnum IS_BIZ_SUCCESS = (EventPropertyEnum) create(49);
	//支付失败原因
	public static final EventPropertyEnum BIZ_FAILURE_REASON = (EventPropertyEnum) create(50);
	//依赖的第三方支付请求方号
	public static final EventPropertyEnum PARTNER_NO = (EventPropertyEnum) create(51);
	//依赖的第三方支付请求号
	public static final EventPropertyEnum PARTNER_BILL_NO = (EventPropertyEnum) create(52);
	//手机号
	public static final EventPropertyEnum MOBILE = (EventPropertyEnum) create(53);
	//充值流水号
	public static final EventPropertyEnum DEPOSIT_CODE = (EventPropertyEnum) create(54);
	//依赖的第三方支付返回请求来源号
	public static final EventPropertyEnum PARTNER_AGENT_NO = (EventPropertyEnum) create(55);
	//依赖的第三方支付创建时间
	public static final EventPropertyEnum PARTNER_PAY_TIME = (EventPropertyEnum) create(56);
	//gmtCreate
	public static final EventPropertyEnum GMT_CREATE = (EventPropertyEnum) create(57);
	//gmtModified
	public static final EventPropertyEnum GMT_MODIFIED = (EventPropertyEnum) create(58);
	/**
	 * Key 59 has no description. It continues the run from GMT_MODIFIED at 58 and is distinct from
	 * USER_ACCOUNT_NO (21), OPPOSING_USER_ACCOUNT_NO (23) and ACCOUNT_NO (80).
	 */
	public static final EventPropertyEnum SRC_ACCOUNT_NO = (EventPropertyEnum) create(59);
	/**
	 * Key 60 is the top of the block that starts at 1. The next block starts at 70 with PAY_FROM,
	 * and 39 is filled by GOODS_NAME just below.
	 */
	public static final EventPropertyEnum CUSTOMERID = (EventPropertyEnum) create(60);
     //商品名称
     public static final EventPropertyEnum GOODS_NAME = (EventPropertyEnum) create(39);
    
 	/**
     * 渠道
     * 充值时使用
     */
    public static final EventPropertyEnum PAY_FROM = (EventPropertyEnum) create(70);
    
    /**
     * 充值金额
     */
    public static final EventPropertyEnum DEPOSIT_AMOUNT = (EventPropertyEnum) create(71);  
    
    /**
     * 还款金额
     */
    public static final EventPropertyEnum REPAY_AMOUNT = (EventPropertyEnum) create(72);
    
    /**
     * 已获得借款金额
     */
    public static final EventPropertyEnum CREDITMONEY = (EventPropertyEnum) create(73);
    
    /**
     * 总可借款金额
     */
    public static final EventPropertyEnum LOAN_MONEY_ALL = (EventPropertyEnum) create(74); 
    
    /**
     * 产品编码
     */
    public static final EventPropertyEnum PRODUCT_CODE = (EventPropertyEnum) create(75);

    /**
     * 代理IP
     */
    public static final EventPropertyEnum PROXY_IP = (EventPropertyEnum) create(76);
    /**
     * Key 77. The note on MAX_PUBLISH_NUM names this key, TEMPLATE_TYPE and GMT_EXPIRED as the
     * keys that value is built on.
     */
    public static final EventPropertyEnum TEMPLATE_ID = (EventPropertyEnum) create(77);
    /**
     * Key 78, declared next to TEMPLATE_ID (77) and named in the same note on MAX_PUBLISH_NUM.
     */
    public static final EventPropertyEnum TEMPLATE_TYPE = (EventPropertyEnum) create(78);
    
    /**
     * Key 79 is a different key from APPLY_TYPE (86), so a value stored under one is not found by
     * looking up the other.
     */
    public static final EventPropertyEnum COUPON_APPLY_TYPE = (EventPropertyEnum) create(79);
    
    /**
     * Key 80 is separate from USER_ACCOUNT_NO (21), OPPOSING_USER_ACCOUNT_NO (23) and
     * SRC_ACCOUNT_NO (59), so reading one of these never returns another's value.
     */
    public static final EventPropertyEnum ACCOUNT_NO = (EventPropertyEnum) create(80);
    /**
     * Key 81, in the run 79 to 82 that sits between the template keys and MAX_PUBLISH_NUM.
     */
    public static final EventPropertyEnum PAY_RULE = (EventPropertyEnum) create(81);
    /**
     * Key 82. After it, the numbering skips 83 and resumes at 84 with MAX_PUBLISH_NUM.
     */
    public static final EventPropertyEnum COUPON_NAME = (EventPropertyEnum) create(82);
    
    //构建于TEMPLATE_ID  TEMPLATE_TYPE GMT_EXPIRED
    //全部采用字符串形式
    public static final EventPropertyEnum MAX_PUBLISH_NUM = (EventPropertyEnum) create(84);
    
    /**
     * Key 85. Together with TEMPLATE_ID (77) and TEMPLATE_TYPE (78), it is one of the three keys
     * that the note above MAX_PUBLISH_NUM lists as its basis.
     */
    public static final EventPropertyEnum GMT_EXPIRED = (EventPropertyEnum) create(85);
    
    //APPLY_TYPE  ITEM_TYPE COUPON_TYPE构建于Publish
    public static final EventPropertyEnum APPLY_TYPE = (EventPropertyEnum) create(86);
    /**
     * Key 87, one of the three keys that the note above APPLY_TYPE groups together.
     */
    public static final EventPropertyEnum ITEM_TYPE = (EventPropertyEnum) create(87);
    /**
     * Key 88 is the last of the three keys in that group. It is distinct from COUPON_APPLY_TYPE
     * (79), COUPON_ID (89) and COUPON_NAME (82).
     */
    public static final EventPropertyEnum COUPON_TYPE = (EventPropertyEnum) create(88);
    
    /**
     * Key 89 belongs to this class. The COUPON_ID constant in EventTargetTypeEnum is a different
     * object of a different class, so the two are not interchangeable.
     */
    public static final EventPropertyEnum COUPON_ID = (EventPropertyEnum) create(89);
    
    /**
     * Key 90 is separate from MONEY (2), AMOUNT (46) and CURRENT_X (91), so each amount-like value
     * keeps its own slot.
     */
    public static final EventPropertyEnum COUPON_MONEY = (EventPropertyEnum) create(90);
    
    //当前消费金额
    public static final EventPropertyEnum CURRENT_X = (EventPropertyEnum) create(91);
    
    //是否担保交易时可以修改收款账号
    public static final EventPropertyEnum FLAG_SELLER_MODIFY = (EventPropertyEnum) create(92);
    
    //从交易系统传入的
    public static final EventPropertyEnum TO_BUYER_FEE = (EventPropertyEnum) create(93);
    /**
     * Key 94 is the seller-side counterpart, by name, of TO_BUYER_FEE at 93.
     */
    public static final EventPropertyEnum TO_SELLER_FEE = (EventPropertyEnum) create(94);
    /**
     * Key 95 starts the run 95 to 98 of sub-goods keys. These are distinct from GOODS_NAME (39).
     */
    public static final EventPropertyEnum SUB_GOODS_ID = (EventPropertyEnum) create(95);
    /**
     * Key 96, the name entry in the sub-goods run.
     */
    public static final EventPropertyEnum SUB_GOODS_NAME = (EventPropertyEnum) create(96);
    /**
     * Key 97, the price entry in the sub-goods run.
     */
    public static final EventPropertyEnum SUB_GOODS_PRICE = (EventPropertyEnum) create(97);
    /**
     * Key 98 is the last entry of the sub-goods run.
     */
    public static final EventPropertyEnum SUB_GOODS_QUANTITY = (EventPropertyEnum) create(98);
    /**
     * Key 99 is distinct from RELATION_LOGIN_ID (106), so the acting user's login and a related
     * user's login are kept apart.
     */
    public static final EventPropertyEnum USER_LOGIN_ID = (EventPropertyEnum) create(99);
    /**
     * Key 100 starts the run 100 to 103 of rule keys. They sit beside TAOBAO_EVENT_NAME (108) and
     * TAOBAO_EVENT_CODE (109) further down.
     */
    public static final EventPropertyEnum TAOBAO_RULE_TYPE = (EventPropertyEnum) create(100);
    /**
     * Key 101, the score entry among the rule keys.
     */
    public static final EventPropertyEnum TAOBAO_RISK_SCORE = (EventPropertyEnum) create(101);
    /**
     * Key 102, the name entry among the rule keys.
     */
    public static final EventPropertyEnum TAOBAO_RULE_NAME = (EventPropertyEnum) create(102);
    /**
     * Key 103 is the last of the rule keys.
     */
    public static final EventPropertyEnum TAOBAO_RULE_ID = (EventPropertyEnum) create(103);
    // 关联用户id们, 用逗号隔开
    public static final EventPropertyEnum RELATION_USER_ID_STR = (EventPropertyEnum) create(104);
    // 关联用户id
    public static final EventPropertyEnum RELATION_USER_ID = (EventPropertyEnum) create(105);
    // 关联用户登录名
    public static final EventPropertyEnum RELATION_LOGIN_ID = (EventPropertyEnum) create(106);
    
    // 监控ID
    public static final EventPropertyEnum MONITOR_ID = (EventPropertyEnum) create(107);
    // 淘宝EVENT NAME
    public static final EventPropertyEnum TAOBAO_EVENT_NAME = (EventPropertyEnum) create(108);
    // 淘宝EVENT CODE
    public static final EventPropertyEnum TAOBAO_EVENT_CODE = (EventPropertyEnum) create(109);
    //监控任务子类型
    public static final EventPropertyEnum TASK_SUB_TYPE = (EventPropertyEnum) create(110);
    /**
     * Key 111 is separate from TRADE_PAY_CHANNEL (37), PAY_CHANNEL_API (113) and CHANNEL_CODE
     * (123).
     */
    public static final EventPropertyEnum TRADE_CHANNEL = (EventPropertyEnum) create(111);
    
    /**
     * Key 112 belongs to this class. The BILL_NO constant in EventTargetTypeEnum is a different
     * constant of a different class.
     */
    public static final EventPropertyEnum BILL_NO = (EventPropertyEnum) create(112);
    /**
     * Key 113, declared next to TRADE_CHANNEL (111) and BILL_NO (112).
     */
    public static final EventPropertyEnum PAY_CHANNEL_API = (EventPropertyEnum) create(113);
    /**
     * Key 114 is distinct from DEPOSIT_CODE (54) and from the DEPOSIT_ID target type in
     * EventTargetTypeEnum.
     */
    public static final EventPropertyEnum DEPOSIT_NO = (EventPropertyEnum) create(114);
    /**
     * Key 115.
     */
    public static final EventPropertyEnum CURRENCY = (EventPropertyEnum) create(115);
    /**
     * Key 116.
     */
    public static final EventPropertyEnum CUSTOMER_TYPE = (EventPropertyEnum) create(116);
    /**
     * Key 117 is separate from CERTIFICATE_TYPE (27) and SBS_CERT_TYPE (29).
     */
    public static final EventPropertyEnum CERT_TYPE = (EventPropertyEnum) create(117);
    /**
     * Key 118, declared next to CERT_TYPE (117).
     */
    public static final EventPropertyEnum CERT_NO = (EventPropertyEnum) create(118);
    /**
     * Key 119.
     */
    public static final EventPropertyEnum BUSINESS_TYPE = (EventPropertyEnum) create(119);
    /**
     * Key 120, declared next to BUSINESS_TYPE (119) and distinct from BIZ_NO (47).
     */
    public static final EventPropertyEnum BUSINESS_ID = (EventPropertyEnum) create(120);
    /**
     * Key 121. The number 122 is not used, and the numbering resumes at 123.
     */
    public static final EventPropertyEnum RESULT = (EventPropertyEnum) create(121);
    
    /**
     * Key 123 is separate from TRADE_CHANNEL (111) and TRADE_PAY_CHANNEL (37).
     */
    public static final EventPropertyEnum CHANNEL_CODE = (EventPropertyEnum) create(123);
    /**
     * Key 124 is distinct from DEPOSIT_AMOUNT (71).
     */
    public static final EventPropertyEnum DEPOSIT_REAL_AMOUNT = (EventPropertyEnum) create(124);
    /**
     * Key 125, the last key before CACHE_KEY (126).
     */
    public static final EventPropertyEnum CARD_AMOUNT = (EventPropertyEnum) create(125);
    
    /**
     * 流水号
     */
    public static final EventPropertyEnum CACHE_KEY = (EventPropertyEnum) create(126);
    
    /**
     * 代付卡号
     */
    public static final EventPropertyEnum PEER_PAY_CARD_NO = (EventPropertyEnum) create(127);
    
    /**
     * 代付人姓名
     */
    public static final EventPropertyEnum PEER_PAY_REAL_NAME = (EventPropertyEnum) create(128);
    

    /**
     * Key 129 is separate from PEER_PAY_CARD_NO (127) and CARD_NO (38).
     */
    public static final EventPropertyEnum SUCCESS_PAYER_CARD_NO = (EventPropertyEnum) create(129);
    

    /**
     * Key 130 pairs with SUCCESS_PAYER_CARD_NO (129) in the same way that PEER_PAY_REAL_NAME (128)
     * pairs with PEER_PAY_CARD_NO (127).
     */
    public static final EventPropertyEnum SUCCESS_PAYER_REAL_NAME = (EventPropertyEnum) create(130);
    
    /**
     * 扣款渠道
     */
    public static final EventPropertyEnum DEDUCT_CHANNEL = (EventPropertyEnum) create(131);
    
    /**
     * 扣款产品
     */
    public static final EventPropertyEnum DEDUCT_PRODUCT = (EventPropertyEnum) create(132);
    
    /**
     * 扣款时间
     */
    public static final EventPropertyEnum DEDUCT_TIME = (EventPropertyEnum) create(133);
    
    /**
     * 扣款请求来源
     */
    public static final EventPropertyEnum REQUEST_FROM = (EventPropertyEnum) create(134);
    
    
    /**
     * Key 135 is the highest number in this class. The next free numbers are 136 and up, or one of
     * the unused numbers 61 to 69, 83 and 122.
     */
    public static final EventPropertyEnum TB_GOODS_CATEGORY = (EventPropertyEnum) create(135);
    
}
