/*
 * Loads the shared Spring context, takes its encryptManager bean and checks that Blowfish
 * encryption round-trips for each key and charset pair, that the key and charset of each call
 * change the result, and that an unknown algorithm name raises EncryptException.
 */
package com.alipay.common.lang.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class EncryptManagerTest {

    @Test
    public void blowfishFromTheShippedContext() throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring/common-lang.xml");
        try {
            EncryptManager manager = (EncryptManager) context.getBean("encryptManager");
            // Each case is text, key and charset in that order; GBK and UTF-8 encode the Chinese
            // text to different bytes.
            String[][] cases = { { "身份证 330100199001011234", "caller-key", "GBK" }, { "卡号 6222021234567890", "other-key", "UTF-8" } };
            for (String[] c : cases) {
                String secret = manager.encrypt(c[0], "Blowfish", c[1], c[2]);
                assertNotEquals(c[0], secret);
                assertEquals(c[0], manager.decrypt(secret, "Blowfish", c[1], c[2]));
            }
            // the key and the charset of the call are the ones used
            String secret = manager.encrypt(cases[0][0], "Blowfish", "caller-key", "GBK");
            // Decrypting with a key other than the encrypting one must not give back the text.
            assertNotEquals(cases[0][0], manager.decrypt(secret, "Blowfish", "other-key", "GBK"));
            // Same text and key under UTF-8 must give a different ciphertext than under GBK.
            assertNotEquals(secret, manager.encrypt(cases[0][0], "Blowfish", "caller-key", "UTF-8"));
            try {
                manager.encrypt("x", "DES", "caller-key", "GBK");
                fail();
            } catch (EncryptException expected) {
            }
        } finally {
            // The context is closed in finally so its beans are released even when an assertion
            // fails.
            context.close();
        }
    }
}
