package com.telteza.biz.event.mysql;

import com.telteza.biz.event.EventContextTestBase;
import com.telteza.biz.event.mysql.config.MySQLDAOConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.junit.After;

/** The test context; MAC index, user IP and user MAC rows of the MACs and users a test makes are deleted after it. */
public abstract class MySQLContextTestBase extends EventContextTestBase {

    /**
     * One generator for all tests, so MACs from one run rarely repeat.
     */
    private static final Random RANDOM = new Random();

    private final List<String>  macs   = new ArrayList<String>();

    private final List<String>  users  = new ArrayList<String>();

    @After
    public void deleteMySQLRows() throws Exception {
        for (String mac : macs) {
            // Only MACs made by newMac are cleaned; rows indexed under other MAC strings stay.
            jdbc.update("DELETE FROM " + table("macDAOConfig", mac) + " WHERE client_mac = ?", mac);
        }
        for (String userId : users) {
            // Each user's rows sit in the shard its id maps to, so the table is looked up per
            // user.
            jdbc.update("DELETE FROM " + table("userIpsDAOConfig", userId) + " WHERE user_id = ?", userId);
            jdbc.update("DELETE FROM " + table("userMacsDAOConfig", userId) + " WHERE user_id = ?", userId);
        }
    }

    /** a new user whose events, trusted cities and MACs are deleted after the test */
    @Override
    protected String newUser() {
        String userId = super.newUser();
        users.add(userId);
        return userId;
    }

    /** a new MAC (hex digits, no separators), its index rows deleted after the test */
    protected String newMac() {
        // Masking keeps the low 48 bits, so %012X always gives 12 hex digits, e.g. 0x1A2B gives
        // 000000001A2B.
        String mac = String.format("%012X", RANDOM.nextLong() & 0xFFFFFFFFFFFFL);
        macs.add(mac);
        return mac;
    }

    protected static String table(String daoConfig, String id) throws Exception {
        return ((MySQLDAOConfig) bean(daoConfig)).getDAOById(id).getTableName();
    }

    /** now minus the given seconds, to the second (DATETIME keeps no fraction) */
    protected static Date ago(long seconds) {
        // Dividing before subtracting drops the milliseconds, e.g. 12345678 ms minus 10 s gives
        // 12335000, so stored and read times compare equal.
        return new Date((System.currentTimeMillis() / 1000 - seconds) * 1000);
    }
}
