/*
 * Drives the macQueueManage and eventQueueManage beans, which are also Thread objects. A MAC index
 * row and an event are put, and the database is polled until the background threads have written
 * each. Both threads are then interrupted and must end within 5 s.
 */
package com.telteza.biz.event.mysql;

import static org.junit.Assert.*;

import com.normerix.biz.common.util.UniqID;
import com.normerix.biz.dal.extra.dataobject.EventMySQLDO;

import org.junit.Test;

public class QueueManageTest extends MySQLContextTestBase {

    /** what is put into the MAC queue and the event queue is written by their daemon threads; interrupted, they stop */
    @Test
    public void queuesWriteWhatIsPut() throws Exception {
        String mac = newMac();
        String user = newUser();
        QueueManage macQueue = (QueueManage) bean("macQueueManage");
        QueueManage eventQueue = (QueueManage) bean("eventQueueManage");
        // Daemon threads do not keep the JVM alive once the tests finish.
        assertTrue(((Thread) macQueue).isDaemon() && ((Thread) eventQueue).isDaemon());

        assertEquals(Boolean.TRUE, macQueue.put(MacIndexServiceTest.macIndex(mac, user, ago(0))));
        EventMySQLDO event = new EventMySQLDO();
        event.setId(UniqID.getInstance().getUniqIDHash());
        event.setUserId(user);
        event.setEventName("login");
        event.setGmtOccur(ago(0));
        assertEquals(Boolean.TRUE, eventQueue.put(event));

        assertEquals(1, waitForRow("SELECT COUNT(*) FROM " + table("macDAOConfig", mac)
                                   + " WHERE client_mac = ? AND user_id = ?", mac, user));
        assertEquals(1, waitForRow("SELECT COUNT(*) FROM " + shardOf(user) + " WHERE id = ?", event.getId()));

        for (Thread queue : new Thread[] { (Thread) macQueue, (Thread) eventQueue }) {
            queue.interrupt();
            // join waits at most 5 s; the assert message is the thread's class name, telling which
            // queue kept running.
            queue.join(5000);
            assertFalse(queue.getClass().getSimpleName(), queue.isAlive());
        }
    }

    /** the count of the query, waiting up to 5 s for it to be 1 */
    static int waitForRow(String sql, Object... args) throws InterruptedException {
        int count = 0;
        // Sleeps before each query and stops at the first nonzero count or after 50 tries; the
        // last count is returned, so a count above 1 also fails the caller's assert.
        for (int i = 0; i < 50 && count == 0; i++) {
            Thread.sleep(100);
            count = jdbc.queryForObject(sql, Integer.class, args).intValue();
        }
        return count;
    }
}
