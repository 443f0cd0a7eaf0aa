/*
 * Strategy that computes an event id string from a UniformEvent.
 */
package com.alipay.common.event;

public interface EidGenerator {
	String generateEid(UniformEvent event);
}
