/*
 * Converts between sixteen-digit user ids and twenty-digit account numbers that append four
 * digits, trims input, accepts either form, and returns null for blank, wrong-length or
 * wrong-suffix numbers.
 */
package com.normerix.biz.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AccountNoUtilTest {

    @Test
    public void userIdAndAccountNo() {
        // "2088000000000001" becomes "20880000000000010156": the id followed by "0156".
        assertEquals("20880000000000010156", AccountNoUtil.switchUserIdToAccountNo("2088000000000001"));
        assertEquals("2088000000000001", AccountNoUtil.switchAccountNoToUserId("20880000000000010156"));
        assertEquals("20880000000000010156", AccountNoUtil.getIwAccountNo(" 2088000000000001 "));
        assertEquals("20880000000000010156", AccountNoUtil.getIwAccountNo("20880000000000010156"));
        assertEquals("2088000000000001", AccountNoUtil.getIwUserId("20880000000000010156"));
        assertEquals("2088000000000001", AccountNoUtil.getIwUserId("2088000000000001"));
    }

    @Test
    public void rejectedNumbers() {
        // The same id with suffix "0157" is refused.
        assertNull(AccountNoUtil.getIwAccountNo("20880000000000010157"));
        assertNull(AccountNoUtil.getIwAccountNo(" "));
        // Twelve digits is neither form, so null.
        assertNull(AccountNoUtil.getIwUserId("208800000000"));
        assertTrue(AccountNoUtil.isCardNo("2088000000000001"));
        // Sixteen digits with a leading 1 instead of 2 is not a card number, and null is refused
        // too.
        assertFalse(AccountNoUtil.isCardNo("1088000000000001"));
        assertFalse(AccountNoUtil.isCardNo(null));
    }
}
