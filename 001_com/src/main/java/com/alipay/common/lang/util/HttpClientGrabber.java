/*
 * Posts form parameters to a URL through an injected HttpClientTemplate and returns the response
 * text. The cookie-taking grab overloads each build a Cookie array and pass it to the Cookie[]
 * version. That version folds valid cookies into one Cookie header for the Header version, which
 * builds and sends the POST. String parameters go out as they are and other objects as JSON under
 * a prefixed name. Any failure is logged and rethrown unchecked.
 */
package com.alipay.common.lang.util;

import java.util.Map;

import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

public class HttpClientGrabber {

    /**
     * Prefix placed before a parameter name when its value is sent as JSON, so user becomes
     * j_.user.
     */
    public static final String JSON_SERIALIZE_PREFIX = "j_.";

    private final Log logger = LogFactory.getLog(getClass());

    private HttpClientTemplate httpClientTemplate;
    private JsonConfig jsonConfig = new JsonConfig();

    public String grab(String path, Map<String, Object> parameters, Cookie[] cookieListToExpose){

    	StringBuffer cookies = new StringBuffer();
    	for(int i=0; cookieListToExpose!= null && i < cookieListToExpose.length; i++ ){
    		Cookie cookie = cookieListToExpose[i];
    		// Cookies with a blank name or value are left out. The rest are joined as name=value
    		// pairs, so a=1 and b=2 give "a=1; b=2; ".
    		if(!StringUtils.hasText(cookie.getName()) || !StringUtils.hasText(cookie.getValue())){
    			continue;
    		}

    		cookies.append(cookie.getName()).append("=").append(cookie.getValue()).append("; ");

    	}
    	Header header = null;
    	// With no usable cookie, the header stays null.
    	if(StringUtils.hasText(cookies.toString())){
    		header = new Header("Cookie", cookies.toString());
    	}

    	return grab(path, parameters, header);
    }


    
    public String grab(String path, Map<String, Object> parameters, Cookie cookie){
    	if(null == cookie){
    		return grab(path, parameters, new Cookie[]{});
    	}else{
    		return grab(path, parameters, new Cookie[]{cookie});
    	}
    }

    public String grab(String path, Map<String, Object> parameters, Map<String ,String> cookieMap){
    	if(null ==  cookieMap){
    		return grab(path, parameters, new Cookie[]{});
    	}
    	
    	// Cookies are built in the map's key iteration order.
    	Cookie[] cookies = new Cookie[cookieMap.keySet().size()];
    	int i = 0;
    	for(String key : cookieMap.keySet()){
    		cookies [i] = new Cookie();
    		cookies[i].setName(key);
    		cookies[i].setValue(cookieMap.get(key));
    		i ++;
    	}
    	
    	return grab(path, parameters, cookies);
    }
    
    public String grab(String path, Map<String, Object> parameters, Header header) {

        final PostMethod postMethod = new PostMethod(path);
    	postMethod.addRequestHeader(header);
    	// A fresh HttpState is made for each call and is not kept afterwards.
    	HttpState state = new HttpState();
    	String content = null;

    	postMethod.getParams().setCookiePolicy(CookiePolicy.COMPATIBILITY);
        
        try {
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                String paramValue = null;

                // Wrapper values such as Integer are rejected outright. A null value fails on
                // getClass, and both cases end in the catch below.
                if (ClassUtils.isPrimitiveOrWrapper(value.getClass())) {
                    throw new RuntimeException("Do not support primitive or wrapper type!");
                } else if (value instanceof String){
                    paramValue = (String) value;
                    postMethod.addParameter(key, paramValue);
                } else {
                    // Non-string values are sent as JSON under a prefixed key
                    paramValue = JSONSerializer.toJSON(value, jsonConfig).toString();
                    if (logger.isDebugEnabled()) {
                        logger.debug("Translated object into json object in HttpClient Grabber: key = "
                                     + key + " value= " + paramValue);
                    }
                    postMethod.addParameter(JSON_SERIALIZE_PREFIX + key, paramValue);
                }
            }

            // Parameters are encoded as UTF-8 to match the charset declared in the Content-Type
            // header.
            postMethod.getParams().setContentCharset("utf-8");
            Header contentType = new Header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            postMethod.addRequestHeader(contentType);
            content = httpClientTemplate
                    .executeWithState(postMethod, state);

        } catch (Exception e) {
            // Every exception, including the rejection above or a null parameters map, is logged
            // with the path and header and rethrown as a RuntimeException.
            String msg =  "Error occured when executing:" + path + " with Header: "+ header;
            logger.error(msg, e);
            throw new RuntimeException(msg, e);
        }
        return content;
    }

    public void setHttpClientTemplate(HttpClientTemplate httpClientTemplate) {
        this.httpClientTemplate = httpClientTemplate;
    }

    public void setJsonConfig(JsonConfig jsonConfig) {
        this.jsonConfig = jsonConfig;
    }
}
