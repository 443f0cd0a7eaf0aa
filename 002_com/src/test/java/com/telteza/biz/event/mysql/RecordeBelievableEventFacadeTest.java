/*
 * Tests recordEvent of recordeBelievableEventFacade, which keeps per-user rows of IP locations and
 * of MACs. Both DAO services are capped at three rows per user before each test, so five logins
 * show the eldest row giving way and a repeat updating in place. The second test shows that a
 * withdraw event leaves no rows and that an IP with no location gives only a MAC row. Rows are
 * read back with plain SQL against each user's table.
 */
package com.telteza.biz.event.mysql;

import static org.junit.Assert.*;

import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.mysql.facade.RecordeBelievableEventFacade;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class RecordeBelievableEventFacadeTest extends MySQLContextTestBase {

    private final RecordeBelievableEventFacade facade = (RecordeBelievableEventFacade) bean("recordeBelievableEventFacade");

    /**
     * Caps both services at 3 so that a few events are enough to go past the limit.
     */
    @Before
    public void keepThree() {
        ((UserIpsDAOServiceImpl) bean("userIpsDAOService")).setTotalNum(3);
        ((UserMacsDAOServiceImpl) bean("userMacsDAOService")).setTotalNum(3);
    }

    /** a login records the city of its IP (001_com IP data) and its MAC; at most 3 each, the eldest replaced */
    @Test
    public void keepsAtMostTotalNumCitiesAndMacs() throws Exception {
        String user = newUser();
        // Events run from 4 h ago up to now, so each is newer than the one before and the first
        // city and first MAC are the eldest.
        record(user, "login", "218.108.1.1", "MAC1", 4 * 3600); // 杭州
        record(user, "login", "202.96.128.5", "MAC2", 3 * 3600); // 广州
        record(user, "login", "8.8.8.8", "MAC3", 2 * 3600); // 国外
        record(user, "login", "61.135.1.1", "MAC4", 3600); // 北京: no city, country 中国
        // Same city and MAC as the second login: its ip is replaced and MAC2 is refreshed, so no
        // fourth row appears and the sets stay as they were after the fourth login.
        record(user, "login", "202.96.130.1", "MAC2", 0); // 广州 again: the same row

        // After four logins with a cap of 3, the first city and MAC1 were dropped.
        assertEquals(set("广州", "国外", "中国"), column("city", "userIpsDAOConfig", user));
        assertEquals(set("MAC2", "MAC3", "MAC4"), column("mac", "userMacsDAOConfig", user));
        assertEquals("202.96.130.1", jdbc.queryForObject("SELECT ip FROM " + table("userIpsDAOConfig", user)
                                                         + " WHERE user_id = ? AND city = '广州'", String.class, user));
        assertEquals("北京", jdbc.queryForObject("SELECT province FROM " + table("userIpsDAOConfig", user)
                                               + " WHERE user_id = ? AND city = '中国'", String.class, user));
    }

    /** only believable events are recorded; an IP without city or country records only the MAC */
    @Test
    public void recordsOnlyBelievableEventsAndKnownCities() throws Exception {
        String user = newUser();
        record(user, "withdraw", "218.108.1.1", "MAC1", 0);
        assertEquals(set(), column("mac", "userMacsDAOConfig", user));

        record(user, "login", "10.0.0.1", "MAC1", 0);
        assertEquals(set(), column("city", "userIpsDAOConfig", user));
        assertEquals(set("MAC1"), column("mac", "userMacsDAOConfig", user));
    }

    private void record(String user, String eventName, String ip, String mac, long secondsAgo) {
        Event event = new Event();
        event.setUserId(user);
        event.setEventName(eventName);
        event.setClientIp(ip);
        event.setClientMac(mac);
        event.setGmtOccur(ago(secondsAgo));
        facade.recordEvent(event);
    }

    /**
     * The column and table names go into the SQL text; only the user id is bound. Returns an empty
     * set when the user has no rows.
     */
    private static Set<String> column(String column, String daoConfig, String user) throws Exception {
        return new HashSet<String>(jdbc.queryForList("SELECT " + column + " FROM " + table(daoConfig, user)
                                                     + " WHERE user_id = ?", String.class, user));
    }

    private static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }
}
