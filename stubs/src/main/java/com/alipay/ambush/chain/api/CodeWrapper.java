/* Stand-in for the maker's ambush (com.alipay.ambush) interception/data-collection catalog: the wrapped call; no interceptors or commands are registered here, so the wrapped call simply runs (written from this repository's callers). */
package com.alipay.ambush.chain.api;

public interface CodeWrapper {

    Object call() throws Exception;

    void setMethodArguments(Object[] methodArguments);
}
