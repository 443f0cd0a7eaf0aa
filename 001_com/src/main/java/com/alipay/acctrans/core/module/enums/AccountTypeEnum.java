package com.alipay.acctrans.core.module.enums;

import com.normerix.biz.common.enums.MessageEnum;

/**
 * 账户类型
 */
public class AccountTypeEnum extends MessageEnum {

    /**
     * 对公账户
     */
    public static final AccountTypeEnum CORPORATE_ACCOUNT                    = (AccountTypeEnum) create(1);

    /**
     * 对私账户
     */
    public static final AccountTypeEnum PRIVATE_ACCOUNT                      = (AccountTypeEnum) create(2);

    /**
     * 内部对公账户
     */
    public static final AccountTypeEnum INTERNAL_CORPORATE_ACCOUNT           = (AccountTypeEnum) create(3);

    /**
     * 集团商城中间账户
     */
    public static final AccountTypeEnum TAOBAO_MIDDLE_ACCOUNT                = (AccountTypeEnum) create(6);

    /**
     * 通用账户 (集团内)
     */
    public static final AccountTypeEnum GENERAL_ACCOUNT                      = (AccountTypeEnum) create(8);
    

}
