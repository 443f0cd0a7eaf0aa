package com.alipay.common.lang.forbiddenWord;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ForbiddenWordCheckerTest {

    @Test
    public void checksAgainstShippedWords() {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring/common-lang.xml");
        try {
            assertTrue(ForbiddenWordChecker.forbiddenWordCheck("全新正品手机"));
            // the words are Perl5 regexes
            assertFalse(ForbiddenWordChecker.forbiddenWordCheck("代开增值税票"));
            assertTrue(ForbiddenWordChecker.forbiddenWordCheck("代开"));
        } finally {
            context.close();
        }
    }
}
