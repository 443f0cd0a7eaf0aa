/*
 * Checks that events written through eventProcessFacade can be read back by MAC through
 * eventFinderMySQL. Three login events are stored: two on one MAC for two users, and one on
 * another MAC. The test checks the event table row and the MAC index row, then expects the MAC
 * query to return exactly the two events on that MAC.
 */
package com.telteza.biz.event.mysql;

import static org.junit.Assert.*;

import com.normerix.biz.common.util.UniqID;
import com.telteza.biz.event.EventFinder;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.domain.EventQuery;
import com.telteza.biz.event.mysql.facade.EventProcessFacade;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

public class EventProcessFacadeTest extends MySQLContextTestBase {

    /** storeEvent stores in event and in the user's shard and indexes the MAC; EventFinderMySQL then finds by MAC */
    @Test
    public void storedEventsAreFoundByMac() throws Exception {
        String mac = newMac();
        String user1 = newUser();
        String user2 = newUser();
        String id1 = store(user1, mac, 120);
        String id2 = store(user2, mac, 60);
        // A third event of user1 on another MAC must not come back, so the lookup has to filter by
        // MAC, not by user.
        store(user1, newMac(), 30);

        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM event WHERE id = ?", Integer.class, id1)
            .intValue());
        // queryForObject throws unless exactly one row matches, so this also proves a single index
        // row for (mac, user1).
        assertEquals(user1, jdbc.queryForObject("SELECT user_id FROM " + table("macDAOConfig", mac)
                                                + " WHERE client_mac = ? AND user_id = ?", String.class, mac, user1));

        EventQuery query = new EventQuery();
        query.setClientMac(mac);
        // Only the occur time is set, to now, which is after all three stored events (30 to 120 s
        // ago).
        Event down = new Event();
        down.setGmtOccur(new Date());
        Set<String> ids = new HashSet<String>();
        for (Iterator iter = ((EventFinder) bean("eventFinderMySQL")).getEventChain(down, query).getEvents()
            .iterator(); iter.hasNext();) {
            Event event = (Event) iter.next();
            assertEquals(mac, event.getClientMac());
            ids.add(event.getId());
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList(id1, id2)), ids);
    }

    private String store(String userId, String mac, long secondsAgo) {
        Event event = new Event();
        event.setId(UniqID.getInstance().getUniqIDHash());
        event.setUserId(userId);
        event.setClientMac(mac);
        event.setEventName("login");
        event.setGmtOccur(ago(secondsAgo));
        ((EventProcessFacade) bean("eventProcessFacade")).storeEvent(event);
        return event.getId();
    }
}
