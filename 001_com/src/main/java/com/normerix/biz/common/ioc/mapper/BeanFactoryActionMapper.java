/*
 * Turns a class into a bean name and looks the Action up by that name in the bean factory service.
 * The class-based overloads all go through the three-argument form, with null suffixes meaning no
 * stripping and no appended text.
 */
package com.normerix.biz.common.ioc.mapper;

import com.alibaba.common.lang.ClassUtil;
import com.alibaba.common.lang.StringUtil;
import com.alibaba.service.spring.BeanFactoryService;
import com.alibaba.service.spring.BeanFactoryServiceAware;
import com.normerix.biz.common.ioc.action.Action;

/**
 * Spring实现的ActionMapper.
 * <p>
 * <b>使用说明</b><br>
 * <br>
 * 通过将Action命令类名首字母小写即获得Action对应的Spring Bean ID
 * 
 */
public class BeanFactoryActionMapper implements ActionMapper, BeanFactoryServiceAware {
    private BeanFactoryService beanFactoryService;

    /**
     * Example: PayRequest with strip Request and append Action becomes Pay, then pay, then
     * payAction. A class named exactly the strip suffix leaves an empty name, and charAt(0) then
     * throws StringIndexOutOfBoundsException.
     */
    public Action getActionByClass(Class clazz, String suffixAppend, String suffixStrip) {
        String shortClassName = ClassUtil.getShortClassName(clazz);

        // 去后缀
        if (StringUtil.isNotBlank(suffixStrip) && shortClassName.endsWith(suffixStrip)) {
            // Strips the suffix only when it is non-blank and actually ends the name; otherwise
            // the short name is used as it is.
            shortClassName = shortClassName.substring(0, shortClassName.length() - suffixStrip.length());
        }

        // 将首字母小写得到Action名称
        String actionName = Character.toLowerCase(shortClassName.charAt(0)) + shortClassName.substring(1)
                + StringUtil.defaultIfNull(suffixAppend);

        return getActionByName(actionName);
    }

    public Action getActionByClass(Class clazz, String suffixAppend) {
        return getActionByClass(clazz, suffixAppend, null);
    }

    public Action getActionByClass(Class clazz) {
        return getActionByClass(clazz, null);
    }

    public Action getActionByName(String name) {
        // Requests the bean by name with Action as the required type.
        return (Action) beanFactoryService.getBean(name, Action.class);
    }

    public void setBeanFactoryService(BeanFactoryService beanFactoryService) {
        this.beanFactoryService = beanFactoryService;
    }
}
