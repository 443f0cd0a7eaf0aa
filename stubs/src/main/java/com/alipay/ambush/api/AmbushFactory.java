/* Stand-in for the maker's ambush (com.alipay.ambush) interception/data-collection catalog: entry to the message broker catalogs; no interceptors or commands are registered here, so the wrapped call simply runs (written from this repository's callers). */
package com.alipay.ambush.api;

import com.alipay.ambush.catalog.MsgBrokerCatalog;

public class AmbushFactory {

    private static final AmbushFactory msgBrokerInstance = new AmbushFactory();

    private final MsgBrokerCatalog     interceptCatalog   = new MsgBrokerCatalog();

    private final MsgBrokerCatalog     dataCollectCatalog = new MsgBrokerCatalog();

    public static AmbushFactory getMsgBrokerInstance() {
        return msgBrokerInstance;
    }

    public MsgBrokerCatalog getInterceptCatalog() {
        return interceptCatalog;
    }

    public MsgBrokerCatalog getDataCollectCatalog() {
        return dataCollectCatalog;
    }
}
