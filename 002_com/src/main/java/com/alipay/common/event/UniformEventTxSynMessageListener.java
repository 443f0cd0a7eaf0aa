/*
 * Callback contract receiving a UniformEvent together with its UniformEventContext.
 */
package com.alipay.common.event;

public interface UniformEventTxSynMessageListener {
    
    void onUniformEventTxSynchronized(UniformEvent msg, UniformEventContext uContext);
    

}
