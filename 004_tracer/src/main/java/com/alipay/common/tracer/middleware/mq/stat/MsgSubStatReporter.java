/*
 * Reads the subscribe-side group id from a span's string tags, so the inherited message statistics
 * reporter can group by it.
 */
package com.alipay.common.tracer.middleware.mq.stat;

import java.util.Map;

public class MsgSubStatReporter extends AbstractMsgStatReporter {
    public MsgSubStatReporter(String statTracerName, String rollingPolicy,
                              String logReserveConfig) {
        super(statTracerName, rollingPolicy, logReserveConfig);
    }

    /**
     * Uses the "message.sub.group.id" tag; yields null when the tag is absent.
     */
    @Override
    public String getGroupId(Map<String, String> tagsWithStr) {
        return tagsWithStr.get("message.sub.group.id");
    }

}
