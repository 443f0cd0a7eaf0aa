/* Stand-in for the maker's com.taobao.notify client (Notify message broker): map to and from a separated string (written from this repository's callers). */
package com.taobao.notify.tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringTools {

    public static String map2String(Map map, String entrySep, String kvSep) {
        StringBuilder sb = new StringBuilder();
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sb.append(entry.getKey()).append(kvSep).append(entry.getValue());
            if (it.hasNext()) {
                sb.append(entrySep);
            }
        }
        return sb.toString();
    }

    public static Map string2Map(String str, String entrySep, String kvSep) {
        Map<String, String> map = new HashMap<String, String>();
        if (str == null || str.length() == 0) {
            return map;
        }
        for (String entry : str.split(java.util.regex.Pattern.quote(entrySep))) {
            int i = entry.indexOf(kvSep);
            if (i >= 0) {
                map.put(entry.substring(0, i), entry.substring(i + kvSep.length()));
            }
        }
        return map;
    }
}
