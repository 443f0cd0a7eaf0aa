/* Stand-in for the maker's ambush (com.alipay.ambush) interception/data-collection catalog: catalog around message sends and receives; no interceptors or commands are registered here, so the wrapped call simply runs (written from this repository's callers). */
package com.alipay.ambush.catalog;

import com.alipay.ambush.chain.api.CodeWrapper;
import com.alipay.ambush.context.MsgBrokerContext;

public class MsgBrokerCatalog {

    public Object doIntercept(CodeWrapper wrapper, MsgBrokerContext context) throws Exception {
        return wrapper.call();
    }

    public void executeBeforProcessCommands(MsgBrokerContext context) {
    }

    public void executeAfterProcessCommands(MsgBrokerContext context) {
    }

    public MsgBrokerContext getMsgBrokerContext() {
        return new MsgBrokerContext();
    }
}
