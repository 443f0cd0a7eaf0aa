/*
 * Holds another event builder and forwards both build methods to it unchanged, so subclasses
 * override only what they change and call super to reach the wrapped builder.
 */
package com.alipay.common.event.ext;

import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventBuilder;

/**
 * The base class(decorator class) that extends UniformEventBuilder.
 *
 */
public abstract class UniformEventBuilderDecorator implements UniformEventBuilder {

    /**
     * Assigned without a null check and dereferenced by both build methods, so it must be
     * non-null.
     */
    protected UniformEventBuilder decoratedUniformEventBuilder;

    public UniformEventBuilderDecorator(UniformEventBuilder uniformEventBuilder) {
        this.decoratedUniformEventBuilder = uniformEventBuilder;
    }

    @Override
    public UniformEvent buildUniformEvent(String topic, String eventcode) {
        return this.decoratedUniformEventBuilder.buildUniformEvent(topic, eventcode);
    }

    @Override
    public UniformEvent buildUniformEventWithContext(String topic, String eventcode) {
        return this.decoratedUniformEventBuilder.buildUniformEventWithContext(topic, eventcode);
    }
}
