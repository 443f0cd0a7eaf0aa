/*
 * Adds a third conversion form that passes an extra parameter, unchanged, to each element's
 * converter while copying the paging state as PageListVOF does.
 */
package com.normerix.biz.common.vof;

import com.alibaba.biz.command.model.ModelType;
import com.normerix.biz.common.util.PageList;
import com.normerix.biz.common.vo.PageListVO;

import java.util.Iterator;

/**
 * List值转换对象
 */
public class ParamPageListVOF extends PageListVOF implements ParamModelConverter {

    @Override
    public Object createValueObject(Object object, ModelType type, Object param) {
        // 原始的pageList
        PageList pageList = (PageList) object;
        // 新的pageList
        PageListVO pageListVO = new PageListVO();

        pageListVO.setPaginator(pageList.getPaginator());

        Iterator i = pageList.iterator();
        while (i.hasNext()) {
            Object dataobject = i.next();
            // Every element's registered converter must implement ParamModelConverter, or this
            // cast throws ClassCastException.
            ParamModelConverter vof = (ParamModelConverter) this.getModelConverterFactory()
                    .getModelConverter(dataobject.getClass());
            // A null result is still added.
            pageListVO.add(vof.createValueObject(dataobject, type, param));
        }

        return pageListVO;
    }

}
