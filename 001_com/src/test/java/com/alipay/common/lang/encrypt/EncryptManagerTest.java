package com.alipay.common.lang.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.alipay.common.lang.crypto.BlowfishEncrypter;

public class EncryptManagerTest {

    /** a caller-supplied Encrypt: Blowfish with the caller's key */
    static class BlowfishEncrypt implements Encrypt {
        public String encrypt(String content, String key, String charset) throws EncryptException {
            return new BlowfishEncrypter(key).encrypt(content);
        }

        public String decrypt(String content, String key, String charset) throws EncryptException {
            return new BlowfishEncrypter(key).decrypt(content);
        }
    }

    @Test
    public void dispatchesToConfiguredEncrypt() throws Exception {
        EncryptManagerImpl manager = new EncryptManagerImpl();
        Map<String, Encrypt> encrypts = new HashMap<String, Encrypt>();
        encrypts.put("blowfish", new BlowfishEncrypt());
        manager.setEncrypts(encrypts);

        String secret = manager.encrypt("身份证 330100199001011234", "blowfish", "caller-key", "GBK");
        assertNotEquals("身份证 330100199001011234", secret);
        assertEquals("身份证 330100199001011234", manager.decrypt(secret, "blowfish", "caller-key", "GBK"));
        try {
            manager.encrypt("x", "des", "caller-key", "GBK");
            fail();
        } catch (EncryptException expected) {
        }
    }
}
