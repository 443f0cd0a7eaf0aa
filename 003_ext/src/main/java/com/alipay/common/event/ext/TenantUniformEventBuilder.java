/*
 * Wraps another event builder and, once the wrapped builder has created the event, copies the
 * current tenant id from TenantUtil onto each event built through either method.
 */
package com.alipay.common.event.ext;

import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventBuilder;

/**
 * Add tenantId to the built events.
 *
 */
public class TenantUniformEventBuilder extends UniformEventBuilderDecorator {

    public TenantUniformEventBuilder(UniformEventBuilder uniformEventBuilder) {
        super(uniformEventBuilder);
    }

    @Override
    public UniformEvent buildUniformEvent(String topic, String eventcode) {
        String tenantId = TenantUtil.getTenantId();
        UniformEvent uniformEvent = super.buildUniformEvent(topic, eventcode);
        // TenantUtil turns a missing id into an empty string, so this length test leaves the
        // event's tenant id untouched when none is available.
        if (tenantId != null && tenantId.length() > 0) {
            uniformEvent.setTenantId(tenantId);
        }

        return uniformEvent;
    }

    @Override
    public UniformEvent buildUniformEventWithContext(String topic, String eventcode) {
        String tenantId = TenantUtil.getTenantId();
        UniformEvent uniformEvent = super.buildUniformEventWithContext(topic, eventcode);
        if (tenantId != null && tenantId.length() > 0) {
            uniformEvent.setTenantId(tenantId);
        }

        return uniformEvent;
    }
}
