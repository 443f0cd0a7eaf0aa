/*
 * Turns a character stream of rules into an array of patterns.
 */
package com.alipay.common.lang.forbiddenWord;

import java.io.Reader;

public interface ForbiddenWordPatternParser { //违禁词解析类，实现方式可以是XML方式

    public ForbiddenWordPattern[] parse(Reader in);

}
