/*
 * Exercises macIndexService: processMacUserIndex keeps one row per MAC and user, and
 * selectMacIndex reads it back. getUserIdByMac and getUserCountByMac list and count a MAC's users,
 * with two optional time bounds. A second test shows that a MAC with separators is ignored by each
 * call.
 */
package com.telteza.biz.event.mysql;

import static org.junit.Assert.*;

import com.normerix.biz.dal.extra.dataobject.MacIndexDO;
import com.telteza.biz.event.mysql.service.MacIndexService;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

public class MacIndexServiceTest extends MySQLContextTestBase {

    private static final long DAY = 24 * 3600L;

    private final MacIndexService service = (MacIndexService) bean("macIndexService");

    /** inserted once; updated only when the last update is before today; users and user counts by MAC */
    @Test
    public void indexesMacOfUsers() throws Exception {
        String mac = newMac();
        String user = newUser();
        String other = newUser();

        Date twoDaysAgo = ago(2 * DAY);
        service.processMacUserIndex(macIndex(mac, user, twoDaysAgo));
        assertEquals(twoDaysAgo.getTime(), updateTime(mac, user));

        // ago truncates to whole seconds, so the stored DATETIME can equal now exactly.
        Date now = ago(0);
        service.processMacUserIndex(macIndex(mac, user, now));
        assertEquals(now.getTime(), updateTime(mac, user));

        // now + 1 s is newer, but the stored time is already today, so updateTime stays at now.
        service.processMacUserIndex(macIndex(mac, user, new Date(now.getTime() + 1000)));
        assertEquals(now.getTime(), updateTime(mac, user));

        service.processMacUserIndex(macIndex(mac, other, ago(3 * DAY)));
        assertEquals(new HashSet<String>(Arrays.asList(user, other)),
            new HashSet<String>(service.getUserIdByMac(mac, null, null)));
        // user was updated now and other 3 days ago; with the first bound one day ago only user is
        // left, so it acts as a lower bound, and the second as an upper one.
        assertEquals(Arrays.asList(user), service.getUserIdByMac(mac, ago(DAY), null));
        assertEquals(Arrays.asList(other), service.getUserIdByMac(mac, null, ago(DAY)));
        assertEquals(2, service.getUserCountByMac(mac, null, null));
    }

    /** a MAC with separators has no table: nothing is indexed or found */
    @Test
    public void macWithSeparatorsIsNotIndexed() throws Exception {
        String user = newUser();
        service.processMacUserIndex(macIndex("00:1A:2B:3C:4D:5E", user, ago(0)));
        assertNull(service.selectMacIndex("00:1A:2B:3C:4D:5E", user));
        // Such a MAC gives null here, not an empty list.
        assertNull(service.getUserIdByMac("00:1A:2B:3C:4D:5E", null, null));
        assertEquals(0, service.getUserCountByMac("00:1A:2B:3C:4D:5E", null, null));
    }

    private long updateTime(String mac, String user) throws Exception {
        // With no row, selectMacIndex gives null and getUpdateTime fails the test.
        return service.selectMacIndex(mac, user).getUpdateTime().getTime();
    }

    static MacIndexDO macIndex(String mac, String user, Date updateTime) {
        MacIndexDO macIndex = new MacIndexDO();
        macIndex.setClientMac(mac);
        macIndex.setUserId(user);
        macIndex.setUpdateTime(updateTime);
        return macIndex;
    }
}
