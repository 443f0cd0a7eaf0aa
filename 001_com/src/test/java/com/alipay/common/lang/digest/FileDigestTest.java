/*
 * Digests a three-byte temp file with the MD5 and SHA implementations of FileDigest and compares
 * the result with fixed lowercase hex strings, then checks that a null stream or a blank expected
 * digest raises DigestException.
 */
package com.alipay.common.lang.digest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.DigestException;

import org.junit.Test;

public class FileDigestTest {

    @Test
    public void md5AndShaOfAFile() throws Exception {
        File file = File.createTempFile("digest", ".txt");
        try {
            Files.write(file.toPath(), "abc".getBytes("US-ASCII"));
            // Each assertion opens its own stream through open instead of sharing one.
            assertEquals("900150983cd24fb0d6963f7d28e17f72", new MD5FileDigest().digest(open(file)));
            assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", new SHAFileDigest().digest(open(file)));
            assertTrue(new MD5FileDigest().check(open(file), "900150983cd24fb0d6963f7d28e17f72"));
            // check compares the computed digest with the given string, so the SHA digest against
            // the MD5 value is false.
            assertFalse(new SHAFileDigest().check(open(file), "900150983cd24fb0d6963f7d28e17f72"));
        } finally {
            // The finally block removes the temp file even when an assertion fails.
            file.delete();
        }
    }

    @Test
    public void missingInputIsRefused() {
        FileDigest[] digests = { new MD5FileDigest(), new SHAFileDigest() };
        for (FileDigest digest : digests) {
            try {
                digest.digest(null);
                fail();
            } catch (DigestException expected) {
            }
            try {
                // A blank expected digest is refused with DigestException even though the stream
                // itself is a valid empty one.
                digest.check(new ByteArrayInputStream(new byte[0]), " ");
                fail();
            } catch (DigestException expected) {
            }
        }
    }

    /**
     * Returns a new FileInputStream on the file for each call.
     */
    private InputStream open(File file) throws Exception {
        return new FileInputStream(file);
    }
}
