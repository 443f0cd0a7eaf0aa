/* Stand-in for the maker's zone client (com.alipay.zoneclient): there is no zone service here, so a uid is used as its own
 * routing mark (written from this repository's callers). */
package com.alipay.zoneclient.util;

public class ZoneClientUtil {

    public static String convertToMarkUid(String uid) {
        return uid;
    }
}
