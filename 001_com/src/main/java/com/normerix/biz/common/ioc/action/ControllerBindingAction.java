/*
 * An action that also exposes the controller which runs its action chain.
 */
package com.normerix.biz.common.ioc.action;

import com.normerix.biz.common.ioc.controller.Controller;

/**
 * Action包含一个处理它的Controller.
 * 
 */
public interface ControllerBindingAction extends Action {
    Controller getController();
}
