/*
 * Checks that a Price sum is a money amount: 1.25 times 3 prints "3.75", while a price of half a
 * unit fails its sum with ArithmeticException.
 */
package com.alipay.common.domain.common.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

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
}
