package com.normerix.biz.common.vof;

import com.alibaba.biz.command.model.ModelConverter;
import com.alibaba.biz.command.model.ModelType;

/**
 * 数据模型转换
 */
public interface ParamModelConverter extends ModelConverter {
    /**
     * 生成值对象
     * 
     * @param dataobject 数据对象
     * @return 值对象
     */
    public Object createValueObject(Object dataobject, ModelType modelType, Object param);

}
