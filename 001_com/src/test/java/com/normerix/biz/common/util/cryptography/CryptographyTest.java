/*
 * Round-trips text through the Shift and XOR ciphers and decrypts an RSA-encrypted password with
 * RSA, whose message is a password followed by ten characters that checkPasswordDate compares with
 * a list of allowed values.
 */
package com.normerix.biz.common.util.cryptography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class CryptographyTest {

    @Test
    public void shiftRoundTrip() {
        // Each letter and digit moves forward three places, wrapping: a to d, b to e, z to c, 9 to
        // 0.
        assertEquals("dec0", Shift.encrypt("abz9"));
        assertEquals("abz9", Shift.decrypt("dec0"));
        assertEquals("Pass-Word_2024", Shift.decrypt(Shift.encrypt("Pass-Word_2024")));
    }

    @Test
    public void xorRoundTripAndBadInput() throws Exception {
        XOR xor = new XOR("密钥key");
        String secret = xor.encrypt("转账100元");
        // XOR output is uppercase hex.
        assertTrue(secret.matches("[0-9A-F]+"));
        assertEquals("转账100元", xor.decrypt(secret));
        // Empty plaintext and the three-character "ABC" both give null instead of an exception.
        assertNull(xor.encrypt(""));
        assertNull(xor.decrypt("ABC"));
    }

    @Test
    public void rsaDecryptAndPasswordDate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // The message is the password "pwd123" followed by the ten characters "2024010112".
        String encrypted = new String(Base64.encodeBase64(cipher.doFinal("pwd1232024010112".getBytes())));

        RSA rsa = new RSA();
        String message = rsa.decryptByRSA(pair.getPrivate(), encrypted);
        assertEquals("pwd1232024010112", message);
        // subStringPassword drops the last ten characters: 16 − 10 = 6 leaves "pwd123".
        assertEquals("pwd123", rsa.subStringPassword(message));
        assertTrue(rsa.checkPasswordDate(message, Arrays.asList("2024010112")));
        // A list without the message's trailing ten characters gives false.
        assertEquals(Boolean.FALSE, rsa.checkPasswordDate(message, Arrays.asList("2024010113")));
    }
}
