/*
 * Declares a serializable request that carries the operator id, the remote IP and the action name.
 */
package com.normerix.biz.common.ioc.request;

import java.io.Serializable;

public interface ActionRequest extends Serializable {

    String getOperatorId();
    
    String getRemoteIP();

    String getAction();

}
