package com.normerix.biz.common.ioc.action;

import com.normerix.biz.common.ioc.request.ActionRequest;
import com.normerix.biz.common.ioc.result.ActionResult;

import java.util.Date;

/**
 * 上下文环境.
 * <p>
 * <b>使用说明</b><br>
 * <br>
 * 每个Action框架都会为一次动作链的执行提供一个上下文，以用于提供本次执行过程中需要使用的各种数据.
 * <p>
 * <li>
 * 在Action框架中，我们将整个动作链看作一次执行过程.一般情况下我们更多的使用Spring机制来完成Bean的构建，初始化等工作，因此不倾向于使用Pico机制通过Context
 * 完成Bean的属性注入，Constructor注入等机制.<li>
 * 
 */
public interface ActionContext {
    /**
     * 获取或根据Action名查找Action，查找过程可以有多种方式，按名称，按Class等.
     * 
     * @param actionName
     *            Action名
     * @return 找到的动作，返回null表示未找到.
     */
    Action getActionByName(String actionName);

    ActionRequest getActionRequest();

    /**
     * May be null unless an action sets one; ManagerIoCImpl returns it unchanged.
     */
    ActionResult getActionResult();

    /**
     * Start time of this run, shared by every action in the chain.
     */
    Date getNow();
}
