/*
 * Parses a character stream of rules, handing each pattern to a callback.
 */
package com.alipay.common.lang.forbiddenWord;

import java.io.Reader;

public interface ForbiddenWordPatternXargParser { //违禁词解析类，实现方式可以是XML方式

    public void parse(Reader in, ForbiddenWordPatternCallback callback);
}
