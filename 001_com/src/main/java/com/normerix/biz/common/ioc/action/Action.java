/*
 * Defines one step of a chain. execute works on the shared context and returns CONTINUE to let the
 * controller go on, or one of two abort codes that stop the chain and choose rollback or commit.
 */
package com.normerix.biz.common.ioc.action;

/**
 * 动作接口，用以完成具体的任务.
 * <p>
 * <b>使用说明</b><br>
 * <br>
 * 系统使用Action作为具体处理的顶层接口，其目的是在处理时能够将各个动作有机的集合起来组合完成任务.
 * <p>
 * <li>每个Action接口实现了一个类似Commond模式中那样的单元.每个单元用以处理一类或一事件.<li>
 * <li>系统提供策略模式机制，以方便定制合适您自己的Action组合.<li>
 * <li>每个Action执行时，返回一个用于描述执行结果的Code.结合Controller机制，根据返回结果确定如何进一步执行或结束.<li>
 * <li>每个Action被注入了自己执行时的上下文ActionContext，因此不需要担心因为多线程执行造成的混乱和污染.<li>
 * 
 */
public interface Action {
    int CONTINUE = 0;

    int ABORT_AND_ROLLBACK = 1;

    int ABORT_AND_COMMIT = 2;

    int execute(ActionContext context);
}
