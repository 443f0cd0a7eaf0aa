/*
 * Runs a Spring context of local-event beans against a database and checks the local-event
 * features through table contents and a RecordingListener. Published messages are found in
 * notify_bytes_msg_normal by searching user_defined_properties for the event id, and locally
 * stored events in local_event_bytes_normal by EVENT_ID. The tests delete the rows they expect to
 * leave in finally blocks, so reruns start from the same counts. One test stops the broker and
 * restarts it before going on.
 */
package com.alipay.common.event.ext.localevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alipay.common.event.LocalEventStore;
import com.alipay.common.event.RecordingListener;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventPolicy;
import com.alipay.common.event.tbnotify.adapter.UniformEventPublisherAdapter;
import com.alipay.common.lang.security.OperationContext;
import com.alipay.common.lang.security.OperationContextHolder;
import com.taobao.notify.remotingclient.InProcessBroker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Uniform events kept in MariaDB (spring/uniform-event-local.xml with local-event-test.xml): local-transaction publish,
 * local store on a failed send, recovery, query.
 */
public class LocalEventTest {

    private static final String                   TOPIC = "TP_LOCAL_EVENT";
    private static final String                   CODE  = "EC_LOCAL_EVENT";

    private static ClassPathXmlApplicationContext context;
    private static UniformEventPublisherAdapter   publisher;
    private static RecordingListener              recorder;
    private static JdbcTemplate                   jdbc;
    private static TransactionTemplate            tx;

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("local-event-test.xml");
        publisher = context.getBean("localEventPublisher", UniformEventPublisherAdapter.class);
        recorder = context.getBean("localEventRecorder", RecordingListener.class);
        // A separate JdbcTemplate on the context's dataSource, used only for checks and cleanup.
        jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
        // Looked up by type, so the context must hold exactly one PlatformTransactionManager.
        tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    private static int messageRows(UniformEvent event) {
        // LIKE with %id% on both sides matches the id anywhere in the stored properties text.
        return jdbc.queryForObject("SELECT COUNT(*) FROM notify_bytes_msg_normal WHERE user_defined_properties LIKE ?",
            Integer.class, "%" + event.getId() + "%");
    }

    private static int storedRows(UniformEvent event) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM local_event_bytes_normal WHERE EVENT_ID = ?", Integer.class,
            event.getId());
    }

    /**
     * With rollback true the transaction is marked rollback-only after the checks, so the message
     * row written inside it is undone.
     */
    private static void publishInTx(final UniformEvent event, final boolean rollback) {
        tx.execute(new TransactionCallbackWithoutResult() {
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                publisher.publishUniformEventWithLocalTx(event);
                // Counted while the transaction is still open: the row must already exist before
                // commit.
                assertEquals(1, messageRows(event));
                if (rollback) {
                    status.setRollbackOnly();
                }
            }
        });
    }

    @Test
    public void localTxPublishStoresInTheTransactionAndSendsAfterCommit() throws Exception {
        UniformEvent committed = publisher.constructUniformEvent(CODE, TOPIC);
        UniformEvent rolledBack = publisher.constructUniformEvent(CODE, TOPIC);
        try {
            publishInTx(committed, false);
            // After commit the row stays and the event must reach the recorder.
            assertEquals(1, messageRows(committed));
            assertEquals(1, recorder.await(committed.getId(), 1).size());

            publishInTx(rolledBack, true);
            // Rolled back: no row remains, and none() waits 300 ms to confirm nothing was sent.
            assertEquals(0, messageRows(rolledBack));
            assertTrue(recorder.none(rolledBack.getId()).isEmpty());

            // only inside an active transaction
            try {
                // No transaction is open here, so this call must throw.
                publisher.publishUniformEventWithLocalTx(publisher.constructUniformEvent(CODE, TOPIC));
                fail();
            } catch (RuntimeException expected) {
            }
        } finally {
            // Only the committed event's row needs removing; the rolled-back one was never kept.
            jdbc.update("DELETE FROM notify_bytes_msg_normal WHERE user_defined_properties LIKE ?",
                "%" + committed.getId() + "%");
        }
    }

    @Test
    public void publishExWithoutOperationEnvironment() throws Exception {
        final UniformEvent localTx = publisher.constructUniformEvent(CODE, TOPIC);
        UniformEvent plain = publisher.constructUniformEvent(CODE, TOPIC);
        // The Ex variants must still publish and deliver with this context in place.
        OperationContextHolder.setOperationContext(new OperationContext()); // a context with no environment
        try {
            tx.execute(new TransactionCallbackWithoutResult() {
                protected void doInTransactionWithoutResult(TransactionStatus status) {
                    publisher.publishUniformEventWithLocalTxEx(localTx);
                }
            });
            publisher.publishUniformEventEx(plain);
            assertEquals(1, recorder.await(localTx.getId(), 1).size());
            assertEquals(1, recorder.await(plain.getId(), 1).size());
        } finally {
            // Reset so the context does not carry over to other tests on this thread.
            OperationContextHolder.setOperationContext(null);
            jdbc.update("DELETE FROM notify_bytes_msg_normal WHERE user_defined_properties LIKE ?",
                "%" + localTx.getId() + "%");
        }
    }

    @Test
    public void failedSendIsStoredLocallyThenRecoveredAndDeleted() throws Exception {
        UniformEvent byPolicy = publisher.constructUniformEvent(CODE, TOPIC);
        UniformEvent byRetry = publisher.constructUniformEvent(CODE, TOPIC);
        UniformEvent notRetried = publisher.constructUniformEvent("EC_LOCAL_EVENT_RECOVER", "TP_LOCAL_EVENT_RECOVER");
        // With the broker stopped, every send in this block is expected to fail.
        InProcessBroker.getInstance().stop();
        try {
            // Under this policy a failed send stores the event locally instead of throwing.
            publisher.publishUniformEvent(byPolicy, UniformEventPolicy.PUBLISH_FAILURE_LOCAL_STORE);
            publisher.publishUniformEventWithRetry(byRetry);
            // a topic not among the retry topics fails and is not stored
            try {
                // notRetried uses the recovery topic, which is not among the retry topics, so the
                // call throws and nothing is stored.
                publisher.publishUniformEventWithRetry(notRetried);
                fail();
            } catch (RuntimeException expected) {
                assertEquals(0, storedRows(notRetried));
            }
        } finally {
            // Restarted in the finally so later tests have a broker even if a check above fails.
            InProcessBroker.getInstance().start();
        }
        try {
            assertEquals(1, storedRows(byPolicy));
            assertEquals(1, storedRows(byRetry));
            // Stored events are not resent on their own once the broker is back.
            assertTrue(recorder.none(byPolicy.getId()).isEmpty());

            // any message to the recovery listener runs RecoverTask: republish, then delete
            publisher.publishUniformEvent(publisher.constructUniformEvent("EC_LOCAL_EVENT_RECOVER", "TP_LOCAL_EVENT_RECOVER"));
            assertEquals(1, recorder.await(byPolicy.getId(), 1).size());
            assertEquals(1, recorder.await(byRetry.getId(), 1).size());
            // Deleting a recovered row may lag its delivery, so the check polls every 50 ms for up
            // to 5 s.
            long end = System.currentTimeMillis() + 5000;
            while ((storedRows(byPolicy) + storedRows(byRetry)) > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertEquals(0, storedRows(byPolicy) + storedRows(byRetry));
        } finally {
            // Removes any stored rows left behind if recovery did not finish.
            jdbc.update("DELETE FROM local_event_bytes_normal WHERE EVENT_ID IN (?, ?)", byPolicy.getId(), byRetry.getId());
        }
    }

    @Test
    public void queryFacadeCountsAndQueriesByTopicCodeAndDate() throws Exception {
        LocalEventStore store = context.getBean("localEventStore", LocalEventStore.class);
        LocalEventQueryFacade facade = context.getBean("localEventQueryFacade", LocalEventQueryFacade.class);
        // The nanoTime suffix keeps rows from earlier runs out of these counts.
        String code = "EC_QUERY_" + System.nanoTime();
        List<UniformEvent> events = new ArrayList<UniformEvent>();
        for (int i = 0; i < 3; i++) {
            UniformEvent event = publisher.constructUniformEvent(code, TOPIC);
            event.setEventPayload("payload-" + i);
            events.add(event);
            // Written straight into the store, without the broker, so the facade has three known
            // rows.
            assertTrue(store.store(event));
        }
        try {
            LocalEventQuery query = new LocalEventQuery();
            query.setTopic(TOPIC);
            query.setEventcode(code);
            assertEquals(3, facade.totalCountLocalEvent(query));
            assertTrue(facade.hasLocalEvent(query));
            // rows caps the result: three match, but only two come back.
            query.setRows(2);
            Collection<UniformEvent> found = facade.queryLocalEvent(query);
            assertEquals(2, found.size());
            assertEquals(code, found.iterator().next().getEventCode());

            // A window of one minute on each side of now holds all three stored rows.
            query.setStoreDateBegin(new Date(System.currentTimeMillis() - 60000));
            query.setStoreDateEnd(new Date(System.currentTimeMillis() + 60000));
            assertEquals(3, facade.totalCountLocalEvent(query));
            // A begin time in the future with no end time matches nothing.
            query.setStoreDateBegin(new Date(System.currentTimeMillis() + 60000));
            query.setStoreDateEnd(null);
            assertFalse(facade.hasLocalEvent(query));

            LocalEventQuery otherCode = new LocalEventQuery();
            // No topic is set, and a code with an added suffix matches none of the three stored
            // events.
            otherCode.setEventcode(code + "_OTHER");
            assertEquals(0, facade.totalCountLocalEvent(otherCode));
        } finally {
            for (UniformEvent event : events) {
                store.delete(event);
            }
        }
        // After the deletes, the first event's stored row must be gone.
        assertEquals(0, storedRows(events.get(0)));
    }
}
