package com.normerix.biz.common.ioc.controller;

import com.normerix.biz.common.ioc.action.ActionContext;

/**
 * 控制器接口.
 * <p>
 * <b>使用说明</b><br>
 * <br>
 * 控制器是Action链的动作控制单元，其核心方法为execute，该方法接收Contrller的执行上下文，根据逻辑决定下一步执行动作或结束.
 * <p>
 * <li>控制器是策略模式的体现，因此在实现时，您需要注意不应该保留与上下文无关的内容，尤其是您为每个Action及每个DAO提供了上下文中的数据区供其访问.<li>
 * <li>控制器并不关心具体是谁的行为，它仅仅知道需要或根据需要执行Action.<li>
 * <li>控制器可以实现多个的定制的，需要标注Spring的ID，以方便系统根据它来区分.<li>
 * 
 */
public interface Controller {
    /**
     * 执行动作.
     * 
     * @param context
     *            当前的上下文
     */
    void execute(ActionContext context);
}
