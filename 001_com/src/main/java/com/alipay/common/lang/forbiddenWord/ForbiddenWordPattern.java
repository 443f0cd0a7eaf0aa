/*
 * Wraps one regex rule whose source text is compiled with Jakarta ORO's Perl5 syntax. A blank or
 * uncompilable source leaves the compiled form null, which isValid reports and matches treats as
 * no match. Equality and hashing use only the source text.
 */
package com.alipay.common.lang.forbiddenWord;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class ForbiddenWordPattern { //违禁词模板类
    public static final Logger logger = LoggerFactory.getLogger(ForbiddenWordPattern.class);
    private String             origPattern;
    private Pattern            pattern = null;

    public ForbiddenWordPattern(String origPattern) {
        this.origPattern = origPattern;
        if (StringUtil.isBlank(origPattern)) {
            return;
        }

        Perl5Compiler cp = new Perl5Compiler();

        try {
            pattern = cp.compile(origPattern);
        } catch (Exception omit) {
            logger.warn(origPattern + " 不是一个有效的表达式.");
        }
    }

    /**
     * Uses contains rather than a full match, so the rule may sit anywhere in word; for example,
     * source ab matches xaby. A new matcher is made on each call.
     */
    public boolean matches(String word) {
        if (!isValid()) {
            return false;
        }

        Perl5Matcher m = new Perl5Matcher();

        if (m.contains(word, pattern)) {
            word = word.replaceAll(this.origPattern, "****");
            return true;
        }

        return false;
    }

    public boolean isValid() {
        return null != pattern;
    }

    /**
     * Reflection skips the excluded compiled field and static fields, so two instances built from
     * the same text are equal.
     */
    public boolean equals(Object that) {
        return EqualsBuilder.reflectionEquals(this, that, new String[] { "pattern" });
    }

    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this, new String[] { "pattern" });
    }

    public String getOrigPattern() {
        return origPattern;
    }

}
