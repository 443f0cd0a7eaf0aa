/*
 * Round-trips text through BlowfishEncrypter with its built-in key, checks that a different key
 * cannot recover it, and that blank or null input yields null.
 */
package com.alipay.common.lang.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BlowfishEncrypterTest {

    @Test
    public void roundTripWithBuiltInKey() {
        BlowfishEncrypter encrypter = BlowfishEncrypter.getEncrypter();
        // Mixed Chinese and ASCII text checks that multi-byte characters survive the round trip.
        String secret = encrypter.encrypt("支付密码abc123");
        assertNotEquals("支付密码abc123", secret);
        assertEquals("支付密码abc123", encrypter.decrypt(secret));
        // another key cannot read it; blank input gives null
        assertNotEquals("支付密码abc123", new BlowfishEncrypter("another-key").decrypt(secret));
        assertNull(encrypter.encrypt(" "));
        assertNull(encrypter.decrypt(null));
    }
}
