package com.alipay.common.event.shared;

import org.apache.commons.lang.StringUtils;

/**
 * helper class for process instance id
 *
 */
public class InstanceIdWrapper {

    /**
     * String.format template, not a regex: the '^' and '$' are literal. For example, instance "A"
     * and target "t" give "^A$t".
     */
    private static final String INSTANCE_PREFIX_PATTERN = "^%s$%s";

    /**
     * wrap target string with instance id prefix([instance id]splitter[target])
     * @param instanceId prefix string
     * @param target target string
     * @return prefixed string
     */
    public static String wrapInstanceId(String instanceId, String target) {
        // A blank instance id or a blank target passes the target through unchanged.
        if (StringUtils.isBlank(instanceId) || StringUtils.isBlank(target)) {
            return target;
        } else {
            // Already-prefixed targets are returned as they are, so wrapping twice adds only one
            // prefix.
            if (containInstanceIdPrefix(target)) {
                return target;
            }
            return String.format(INSTANCE_PREFIX_PATTERN, instanceId, target);
        }
    }

    /**
     * unwrap target string with instance id prefix([instance id]splitter[target])
     * @param target target string
     * @return unwrapped string
     */
    public static String unwrapInstanceId(String target) {
        if (StringUtils.isBlank(target)) {
            return target;
        }

        if (!containInstanceIdPrefix(target)) {
            return target;
        } else {
            // Everything up to and including the first '$' is dropped, so "^A$t" becomes "t".
            int index = target.indexOf('$');
            return target.substring(index + 1);
        }
    }

    /**
     * flag to make sure whether target string contains instance id prefix
     * @param target target string
     * @return contains or not
     */
    private static boolean containInstanceIdPrefix(String target) {
        // A string counts as prefixed when it starts with '^' and has a '$' anywhere in it.
        return target.startsWith("^") && target.contains("$");
    }
}
