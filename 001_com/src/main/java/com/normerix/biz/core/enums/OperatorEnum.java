/*
 * Defines five fixed operator kinds as integer-coded enumeration constants, each built once
 * through IntegerEnum's create with its own six-digit code.
 */
package com.normerix.biz.core.enums;

import com.alibaba.common.lang.enumeration.IntegerEnum;

/**
 * 操作类型
 */
public class OperatorEnum extends IntegerEnum {

    private static final long serialVersionUID = 3552343288581131L;

    public static final OperatorEnum OPERATOR_VIRTUAL = (OperatorEnum) create(888888);

    public static final OperatorEnum OPERATOR_WEB_SELF = (OperatorEnum) create(999999);

    public static final OperatorEnum OPERATOR_DAEMON = (OperatorEnum) create(777777);

    public static final OperatorEnum OPERATOR_TAOBAO = (OperatorEnum) create(111111);

    public static final OperatorEnum OPERATOR_DEPOSIT_AUTO = (OperatorEnum) create(666666);

}
