package com.alipay.common.domain.common.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

import org.junit.Test;

import com.alibaba.biz.command.result.ResultCode;
import com.alibaba.common.lang.enumeration.EnumUtil;
import com.alipay.acctrans.core.module.enums.AccountTypeEnum;
import com.alipay.common.lang.exception.AlipayExceptionSeverity;
import com.alipay.common.lang.exception.AlipayUserException;
import com.alipay.common.lang.exception.KickoutException;
import com.normerix.biz.common.enums.AlipaySystemResultCode;
import com.normerix.biz.core.enums.OperatorEnum;

public class PriceMoneyEnumTest {

    @Test
    public void priceSumIsMoney() {
        assertEquals("3.75", new Price("1.25").getSum(3).toString());
        try {
            // ROUND_UNNECESSARY refuses fractions of a cent
            new Price(new BigDecimal("0.5")).getSum(1);
            fail();
        } catch (ArithmeticException expected) {
        }
    }

    @Test
    public void enums() throws Exception {
        assertSame(AccountTypeEnum.PRIVATE_ACCOUNT, EnumUtil.getEnumByValue(AccountTypeEnum.class, 2));
        assertEquals("PRIVATE_ACCOUNT", AccountTypeEnum.PRIVATE_ACCOUNT.getName());
        assertNull(EnumUtil.getEnumByValue(AccountTypeEnum.class, 4));
        assertEquals(777777, OperatorEnum.OPERATOR_DAEMON.getValue());
        assertTrue(EnumUtil.isNameDefined(OperatorEnum.class, "OPERATOR_TAOBAO"));
        assertFalse(EnumUtil.isNameDefined(OperatorEnum.class, "OPERATOR_NOBODY"));

        assertEquals("RESOURCE_LIMIT_EXCEED", AlipaySystemResultCode.RESOURCE_LIMIT_EXCEED.getName());
        assertFalse(AlipaySystemResultCode.RESOURCE_LIMIT_EXCEED.equals(ResultCode.SUCCESS));

        // the same constant after serialisation
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(AccountTypeEnum.GENERAL_ACCOUNT);
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertSame(AccountTypeEnum.GENERAL_ACCOUNT, back);
    }

    @Test
    public void exceptionSeverity() {
        assertEquals(AlipayExceptionSeverity.MINOR, new AlipayUserException("bad input").getSeverity());
        assertEquals(AlipayExceptionSeverity.CRITICAL, new KickoutException("kicked out").getSeverity());
    }
}
