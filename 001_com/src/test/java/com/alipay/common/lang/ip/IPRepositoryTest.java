/*
 * Looks up addresses in the ipRepository bean of the shared context, by dotted string or by
 * numeric value, and checks the country, province and city of the range that contains each
 * address.
 */
package com.alipay.common.lang.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class IPRepositoryTest {
    /**
     * Created once before the first test of the class and closed after the last.
     */
    private static ClassPathXmlApplicationContext context;
    private static IPRepository                   repository;

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("spring/common-lang.xml");
        repository = (IPRepository) context.getBean("ipRepository");
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Test
    public void lookupOnShippedDataFile() {
        IPInfo info = repository.getIPInfo("202.96.134.133");
        assertEquals("中国", info.getCountry());
        assertEquals("广东", info.getProvince());
        assertEquals("广州", info.getCity());
        // The shipped data yields five entries in the IP map.
        assertEquals(5, repository.getIpMap().size());
    }

    @Test
    public void rangeRules() {
        // first and last address of a range
        assertEquals("杭州", repository.getIPInfo("218.108.0.0").getCity());
        assertEquals("杭州", repository.getIPInfo(3664642047L).getCity());
        // 直辖市: only the province is kept
        IPInfo beijing = repository.getIPInfo("61.135.169.125");
        assertEquals("北京", beijing.getProvince());
        // For 直辖市 entries the city stays null and only the province is set.
        assertNull(beijing.getCity());
        // 国外 and 中国其它 carry the country only
        IPInfo abroad = repository.getIPInfo("8.8.8.8");
        assertEquals("国外", abroad.getCountry());
        assertNull(abroad.getProvince());
        IPInfo otherChina = repository.getIPInfo("211.144.1.1");
        assertEquals("中国", otherChina.getCountry());
        assertNull(otherChina.getProvince());
        // gaps between ranges, before the first range, bad strings
        assertNull(repository.getIPInfo("202.96.192.0"));
        assertNull(repository.getIPInfo("1.1.1.1"));
        // Three octets or an octet above 255 give null rather than an exception.
        assertNull(repository.getIPInfo("202.96.134"));
        assertNull(repository.getIPInfo("202.96.300.1"));
    }
}
