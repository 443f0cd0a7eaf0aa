/*
 * Checks the two cleanup jobs of the cleanHistoryScheduler bean end to end. Each test seeds three
 * rows more than 16 days old and one 14 days old, lowers the job's batch size to 2, and fires the
 * job through fire, which also checks the job's cron expression. It then polls with waitForOne
 * until only the fresh row is left. The users and MACs made here are deleted by the base class
 * after the test.
 */
package com.telteza.biz.event.mysql;

import static org.junit.Assert.*;

import com.normerix.biz.common.util.UniqID;
import com.normerix.biz.dal.extra.dataobject.EventMySQLDO;
import com.telteza.biz.event.mysql.service.EventService;
import com.telteza.biz.event.mysql.service.MacIndexService;
import com.telteza.biz.event.mysql.task.CleanHistoryDataImpl;

import java.util.List;

import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;

public class CleanHistoryDataTest extends MySQLContextTestBase {

    /**
     * 86400 seconds; ago counts in seconds, so 16 * DAY + i is 16 days and i seconds back.
     */
    private static final long DAY = 24 * 3600L;

    /** cleanEventJob, fired by Quartz, deletes the shard events older than 15 days, in batches of num */
    @Test
    public void cleanEventJobDeletesOldEvents() throws Exception {
        String user = newUser();
        // Three old rows against a batch size of 2 cannot be cleared by one batch alone; the
        // i-second offsets give each row its own time.
        for (int i = 0; i < 3; i++) {
            insertEvent(user, 16 * DAY + i);
        }
        // 14 days ago is newer than the cutoff, so this row must survive.
        String fresh = insertEvent(user, 14 * DAY);
        ((CleanHistoryDataImpl) bean("cleanHistoryDataEvent")).setNum(2);

        fire("cleanEventJob", "0 0 3 * * ?");

        assertEquals(fresh, waitForOne("SELECT id FROM " + shardOf(user) + " WHERE user_id = ?", user));
    }

    /** cleanMacJob, fired by Quartz, deletes the MAC index rows not updated for 15 days, in batches of num */
    @Test
    public void cleanMacJobDeletesOldMacIndex() throws Exception {
        String mac = newMac();
        MacIndexService service = (MacIndexService) bean("macIndexService");
        for (int i = 0; i < 3; i++) {
            service.processMacUserIndex(MacIndexServiceTest.macIndex(mac, newUser(), ago(16 * DAY + i)));
        }
        String fresh = newUser();
        service.processMacUserIndex(MacIndexServiceTest.macIndex(mac, fresh, ago(14 * DAY)));
        ((CleanHistoryDataImpl) bean("cleanHistoryDataMac")).setNum(2);

        fire("cleanMacJob", "0 30 3 * * ?");

        assertEquals(fresh, waitForOne("SELECT user_id FROM " + table("macDAOConfig", mac) + " WHERE client_mac = ?",
            mac));
    }

    /** the job is scheduled by its cron trigger; fire it now */
    private static void fire(String job, String cron) throws Exception {
        Scheduler scheduler = (Scheduler) bean("cleanHistoryScheduler");
        JobKey key = new JobKey(job);
        assertEquals(cron, ((CronTrigger) scheduler.getTriggersOfJob(key).get(0)).getCronExpression());
        // triggerJob only schedules an immediate run and returns; the delete runs later on a
        // Quartz thread, which is why the callers poll.
        scheduler.triggerJob(key);
    }

    /** waits up to 10 s for the query to give exactly one row, returns it */
    private static String waitForOne(String sql, Object arg) throws InterruptedException {
        List<String> rows = null;
        // 100 tries 100 ms apart make the 10 s limit; the loop breaks before sleeping once one row
        // is seen, and rows keeps the last result for the assert.
        for (int i = 0; i < 100; i++) {
            rows = jdbc.queryForList(sql, String.class, arg);
            if (rows.size() == 1) {
                break;
            }
            Thread.sleep(100);
        }
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private String insertEvent(String user, long secondsAgo) {
        EventMySQLDO event = new EventMySQLDO();
        event.setId(UniqID.getInstance().getUniqIDHash());
        event.setUserId(user);
        event.setEventName("login");
        event.setGmtOccur(ago(secondsAgo));
        ((EventService) bean("eventMySQLDAOService")).insert(event);
        return event.getId();
    }
}
