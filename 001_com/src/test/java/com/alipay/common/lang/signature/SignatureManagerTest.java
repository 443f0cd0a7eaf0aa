/*
 * Signs a URL-style query string built from Properties with the signatureManager bean, checks it
 * against the right and a wrong key, and captures the java.util.logging records of
 * SignatureManagerImpl to prove the card number never reaches the log. It also checks that an
 * unsupported algorithm raises SignatureException and that a manager with nothing configured fails
 * in afterPropertiesSet.
 */
package com.alipay.common.lang.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SignatureManagerTest {
    /**
     * Base64 key text, passed as it stands to sign and check; WRONG is a second, different key.
     */
    private static final String                   KEY      = "c2VjcmV0LWtleS1mb3ItdGVzdHM=";
    private static final String                   WRONG    = "b3RoZXIta2V5";
    private static ClassPathXmlApplicationContext context;
    private static SignatureManager               manager;

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("spring/common-lang.xml");
        manager = (SignatureManager) context.getBean("signatureManager");
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Test
    public void signAndCheckQueryString() throws Exception {
        final List<String> logged = new ArrayList<String>();
        // Collects every message logged by SignatureManagerImpl's logger while the test runs.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger log = Logger.getLogger(SignatureManagerImpl.class.getName());
        // The handler is removed in finally so later tests do not keep writing into this list.
        log.addHandler(handler);
        try {
            Properties prop = new Properties();
            prop.setProperty("subject", "充值 100");
            prop.setProperty("card_no", "6222021234567890");
            prop.setProperty("amount", "100.00");
            // toString sorts the keys, giving amount, card_no, subject joined as key=value with
            // '&'; the encoded subject value is not asserted.
            String content = URLToStringBuilder.toString(prop);
            assertTrue(content.startsWith("amount=100.00&card_no=6222021234567890&subject="));
            // toProp parses the string back into equal Properties, so the space and Chinese text
            // of subject survive the round trip.
            assertEquals(prop, URLToStringBuilder.toProp(content));

            String sign = manager.sign(content, "HmacSHA256", KEY, "UTF-8");
            assertTrue(manager.check(content, sign, "HmacSHA256", KEY, "UTF-8"));
            // The same content and signature checked under a different key must fail.
            assertFalse(manager.check(content, sign, "HmacSHA256", WRONG, "UTF-8"));

            // the log carries the masked content only
            assertTrue(logged.get(0).contains("card_no=****"));
            for (String line : logged) {
                assertFalse(line.contains("6222021234567890"));
            }
        } finally {
            log.removeHandler(handler);
        }
    }

    @Test
    public void unknownAlgorithmAndNoSignatures() throws Exception {
        try {
            // RSA is not an accepted algorithm here; the charset is null as well.
            manager.sign("a=1", "RSA", KEY, null);
            fail();
        } catch (SignatureException expected) {
        }
        try {
            // A fresh SignatureManagerImpl has nothing configured and must throw from
            // afterPropertiesSet.
            new SignatureManagerImpl().afterPropertiesSet();
            fail();
        } catch (Exception expected) {
        }
    }
}
