/*
 * Callback that turns an executed HTTP method's response into an arbitrary result object.
 */
package com.alipay.common.lang.util;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;

public interface HttpClientCallback {

    public Object processResponse(HttpMethod method) throws IOException;

}
