/*
 * Loads the event Spring context on its own, takes eventDAOConfig, and checks how user ids map to
 * shard tables, how ids are grouped by table suffix, and that an id with a non-digit is rejected.
 * The context is closed in finally.
 */
package com.telteza.biz.event.mysql.config;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MySQLDAOConfigEventImplTest {

    /** user id -> sum of its 2-digit chunks mod 100 -> event_X_Y of mysql-event-config.xml, grouped by table */
    @Test
    public void mapsUserIdsToShardTables() throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("telteza-event-context.xml");
        try {
            MySQLDAOConfig config = (MySQLDAOConfig) context.getBean("eventDAOConfig");

            MySQLConfigBean bean = config.getDAOById("2088123"); // 20+88+12+3 = 123
            assertEquals("event_2_3", bean.getTableName());
            assertEquals("eventMySQLDAO", bean.getDaoName());
            // 8 alone sums to 8, written as 0 and 8 in the table name.
            assertEquals("event_0_8", config.getDAOById("8").getTableName());

            // 2388120 also sums 23+88+12+0 = 123, so it shares 2_3 with 2088123; keys have no
            // event_ prefix and ids keep their input order.
            Map groups = config.groupByTables(Arrays.asList(new String[] { "2088123", "8", "2388120" }));
            assertEquals(2, groups.size());
            assertEquals(Arrays.asList(new String[] { "2088123", "2388120" }), groups.get("2_3"));
            assertEquals(Arrays.asList(new String[] { "8" }), groups.get("0_8"));

            try {
                config.getDAOById("2088-123");
                fail();
            } catch (MySQLException expected) {
            }
        } finally {
            context.close();
        }
    }
}
