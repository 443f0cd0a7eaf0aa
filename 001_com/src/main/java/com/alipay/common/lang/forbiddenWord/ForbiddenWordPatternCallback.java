/*
 * Receives patterns one at a time as a parser produces them.
 */
package com.alipay.common.lang.forbiddenWord;

public interface ForbiddenWordPatternCallback {

    public void onPattern(ForbiddenWordPattern pattern);
}
