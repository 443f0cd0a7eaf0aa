/*
 * Converts between Properties and URL query text of the form key=value&key=value. Only values are
 * URL-encoded or decoded; keys pass through unchanged.
 */
package com.alipay.common.lang.signature;

import com.alibaba.common.lang.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public abstract class URLToStringBuilder {
	
	public static final String DEFAULT_ENCODING = "GBK";
	
	public static final String AND = "&";

	public static final char EQ = '=';

	private URLToStringBuilder() {
	}
	
	public static String toString(Properties prop, String encoding) {
		if (null == prop) {
			return null;
		}

		StringBuffer buf = new StringBuffer();
		List<String> keys = new ArrayList<String>(prop.stringPropertyNames());
		// Sorting the keys makes the output independent of hashing order: {b="x y", a="1"} gives
		// a=1&b=x+y. An unsupported encoding leaves the value unencoded.
		Collections.sort(keys);
		int size = keys.size();
		for (int i = 0; i < size; ++i) {
			String key = keys.get(i);
			String value = prop.getProperty(key);
			try {
			    value = URLEncoder.encode(value, encoding);
			}
	        catch (UnsupportedEncodingException ex) {}
			buf.append((0 == i ? "" : AND) + key + EQ + value);
		}
		return buf.toString();
	}
	
	public static Properties toProp(String text, String encoding) {
		Properties prop = new Properties();
		if (StringUtil.isBlank(text)) {
			return prop;
		}
		StringTokenizer st = new StringTokenizer(text, AND);
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			int i = entry.indexOf(EQ);
			// Tokens without '=' are dropped, and StringTokenizer never returns empty tokens, so
			// "a=1&&b" yields only a=1.
			if (0 > i) {
				continue;
			}
			String value = entry.substring(i + 1);
		    // Blank values are stored raw, and a repeated key keeps its last value.
		    if (!StringUtil.isBlank(value)) {
				try {
					value = URLDecoder.decode(value, encoding);
				}
				catch (UnsupportedEncodingException ex) {}
		    }
			
			prop.put(entry.substring(0, i), value);
		}
		return prop;
	}

	public static Properties toProp(String text) {
        return toProp(text, DEFAULT_ENCODING);
    }

	public static String toString(Properties prop) {
        return toString(prop, DEFAULT_ENCODING);
    }

}
