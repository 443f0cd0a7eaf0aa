package com.normerix.biz.common.ioc.mapper;

import com.normerix.biz.common.ioc.action.Action;

/**
 * 使用Class或名称获取对应的Action.
 * 
 */
public interface ActionMapper {
    /**
     * 使用Java Class查找Action
     * 
     * @param clazz
     *            用于确定Action的类
     * @return 找到的Action，若未找到设为null
     */
    Action getActionByClass(Class clazz);

    /**
     * suffixAppend is added to the derived name, and suffixStrip is removed from the class name
     * first when present. Either may be null.
     */
    Action getActionByClass(Class clazz, String suffixAppend);

    Action getActionByClass(Class clazz, String suffixAppend, String suffixStrip);

    /**
     * 使用Action名称查找Action，如ID等
     * 
     * 
     * @param actionName
     *            Action名称
     * @return 找到的Action，若未找到设为null
     */
    Action getActionByName(String actionName);
}
