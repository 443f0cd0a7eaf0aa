/*
 * Marks a fanout subscription; it adds nothing to Binding's fields or methods.
 */
package com.alipay.common.event.tbnotify.client.subscription;

public class FanoutBinding extends Binding {

}
