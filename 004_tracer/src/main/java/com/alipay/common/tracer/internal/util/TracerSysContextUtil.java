/*
 * Reads and writes system-level penetrate attributes on the log context bound to the current
 * thread, which it obtains through AbstractLogContext.get. Both paths throw TracerException when
 * no context is bound, and the write path also rejects a null key or value. Before writing,
 * checkPenetrateAttributeLength projects the serialized size after the change and rejects any size
 * above TracerUtils.getSysBaggageMaxLength. After writing, a self-log line records the size once
 * it passes half that limit.
 */
package com.alipay.common.tracer.internal.util;

import com.alipay.common.tracer.TracerException;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.utils.TracerUtils;

public class TracerSysContextUtil {
    public static final String SAMPLING_MARK = "samp";

    public static String getPenetrateAttribute(String key) throws TracerException {
        if (key == null) {
            throw new TracerException("Penetrate attribute key should not be null.");
        }

        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            throw new TracerException("No tracer context found in current thread context.");
        }
        String value = abstractLogContext.getPenetrateSystemAttr(key);
        // An absent attribute reads as an empty string, so callers cannot tell a missing key from
        // one stored with an empty value.
        return value == null ? "" : value;
    }

    public static void putPenetrateAttribute(String key, String value) throws TracerException {
        if (key == null) {
            throw new TracerException("System Penetrate attribute key should not be null.");
        }

        if (value == null) {
            throw new TracerException("System Penetrate attribute value should not be null.");
        }

        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext == null) {
            throw new TracerException("No tracer context found in current thread context.");
        }

        // The size check runs before the attribute is added, so a rejected write never reaches
        // addPenetrateSystemAttr.
        if (!checkPenetrateAttributeLength(abstractLogContext, key, value)) {
            throw new TracerException(
                "Penetrate system attribute exceeds the max length, and the max length is "
                        + TracerUtils.getSysBaggageMaxLength());
        }

        abstractLogContext.addPenetrateSystemAttr(key, value);

        int currentLength = abstractLogContext.getSerializedPenetrateSystemAttrs().length();
        // Integer division applies: with a limit of 1001, any write that leaves more than 500
        // characters is logged.
        if (currentLength > TracerUtils.getSysBaggageMaxLength() / 2) {
            SelfLog.infoWithTraceId("Tracer Penetrate System Attribute length: " + currentLength);
        }
    }

    public static boolean checkPenetrateAttributeLength(AbstractLogContext abstractLogContext,
                                                        String key, String value) {
        int length = abstractLogContext.getSerializedPenetrateSystemAttrs().length();
        // Worked example: a serialized length of 90 plus a new key ab with value xyz gives 90 + 5
        // + 2 = 97. Replacing an existing value of length 3 with one of length 7 gives 90 + 4 + 2
        // = 96. The two separator characters are added in both cases.
        if (abstractLogContext.getPenetrateSystemAttr(key) == null) {
            length += key.length() + value.length();
        } else {
            length += value.length()
                      - abstractLogContext.getPenetrateSystemAttr(key).length();
        }
        length += "&".length() + "=".length();
        // A projected length equal to the limit is accepted; only a length above it fails.
        return !(length > TracerUtils.getSysBaggageMaxLength());
    }

    public static int getPenetrateAttributeMaxLength() {
        return TracerUtils.getSysBaggageMaxLength();
    }
}
