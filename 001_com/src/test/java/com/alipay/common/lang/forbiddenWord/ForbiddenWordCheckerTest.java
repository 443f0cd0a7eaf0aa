/*
 * Checks ForbiddenWordChecker's static check against the words of the shared Spring context and
 * against a rule file loaded by hand; the check returns true for clean text and false when a
 * forbidden pattern matches.
 */
package com.alipay.common.lang.forbiddenWord;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;

public class ForbiddenWordCheckerTest {

    @Test
    public void checksAgainstShippedWords() {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring/common-lang.xml");
        try {
            assertTrue(ForbiddenWordChecker.forbiddenWordCheck("全新正品手机"));
            // the words are Perl5 regexes
            assertFalse(ForbiddenWordChecker.forbiddenWordCheck("代开增值税票"));
            // The bare "代开" passes, so the pattern that caught the line above needs more than
            // these two characters.
            assertTrue(ForbiddenWordChecker.forbiddenWordCheck("代开"));
        } finally {
            context.close();
        }
    }

    @Test
    public void ruleFileIsReadInItsDeclaredEncoding() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><forbidWord><word>违禁样品</word></forbidWord>";
        // load parses the configured resources with the given parser, and the static check then
        // sees these words, so loaded words are shared by all callers of the static method.
        ForbiddenWordChecker checker = new ForbiddenWordChecker();
        checker.setForbiddenWordPatternXargParser(new ForbiddenWordPatternXargXmlParser());
        // The bytes are GBK as the XML header declares; the word only matches if they are read in
        // that charset.
        checker.setConfigs(new Resource[] { new ByteArrayResource(xml.getBytes("GBK")) });
        checker.load();
        assertFalse(ForbiddenWordChecker.forbiddenWordCheck("出售违禁样品"));
    }
}
