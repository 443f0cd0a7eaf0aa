/*
 * Base for tests against a MariaDB-backed Spring context. Each test class opens the context once
 * and gets a JdbcTemplate on its dataSource bean. Each test records the user ids it creates, and
 * after the test their rows are deleted from the event table and from the user's shard table.
 */
package com.telteza.biz.event;

import com.telteza.biz.event.mysql.config.MySQLDAOConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** The test context over MariaDB; rows of the users a test makes are deleted after it. */
public abstract class EventContextTestBase {

    protected static ClassPathXmlApplicationContext context;

    protected static JdbcTemplate                   jdbc;

    /**
     * Per instance, and JUnit makes one instance per test method, so the list holds only this
     * test's users.
     */
    private final List<String>                      users  = new ArrayList<String>();

    private static final Random                     RANDOM = new Random();

    @BeforeClass
    public static void openContext() {
        context = new ClassPathXmlApplicationContext("telteza-event-test-context.xml");
        jdbc = new JdbcTemplate((DataSource) context.getBean("dataSource"));
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    @After
    public void deleteRows() throws Exception {
        for (String userId : users) {
            jdbc.update("DELETE FROM event WHERE user_id = ?", userId);
            jdbc.update("DELETE FROM " + shardOf(userId) + " WHERE user_id = ?", userId);
        }
    }

    /** a new numeric user id, its rows deleted after the test */
    protected String newUser() {
        // "2088" plus a number from 10000000 to 99999999, e.g. nextInt 0 gives 208810000000:
        // always twelve digits.
        String userId = "2088" + (10000000 + RANDOM.nextInt(90000000));
        users.add(userId);
        return userId;
    }

    protected static String shardOf(String userId) throws Exception {
        // The DAO config chooses the shard table from the user id, so the test reads and deletes
        // from the same table the code writes.
        return ((MySQLDAOConfig) context.getBean("eventDAOConfig")).getDAOById(userId).getTableName();
    }

    protected static Object bean(String name) {
        return context.getBean(name);
    }
}
