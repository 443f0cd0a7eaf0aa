/*
 * Converts a list into a ListVO by looking up, for each element, the converter registered for that
 * element's runtime class and adding what it returns. Both methods walk the list in order, and
 * only the one-argument form skips null results.
 */
package com.normerix.biz.common.vof;

import com.alibaba.biz.command.model.ModelConverter;
import com.alibaba.biz.command.model.ModelConverterSupport;
import com.alibaba.biz.command.model.ModelType;
import com.normerix.biz.common.vo.ListVO;

import java.util.Iterator;
import java.util.List;

/**
 * List值转换对象
 */
public class ListVOF extends ModelConverterSupport {
    /**
     * 生成对象
     */
    public Object createValueObject(Object object) {
        List list = (List) object;
        Iterator it = list.iterator();
        ListVO listVO = new ListVO();
        while (it.hasNext()) {
            Object dataobject = it.next();
            // A null element fails here at getClass, and elements of different types each get
            // their own converter.
            ModelConverter vof = (ModelConverter) this.getModelConverterFactory()
                .getModelConverter(dataobject.getClass());
            Object obj = vof.createValueObject(dataobject);
            if (obj != null)
                listVO.add(obj);
        }
        return listVO;

    }

    /**
     * 生成对象
     */
    @Override
    public Object createValueObject(Object object, ModelType type) {
        List list = (List) object;
        Iterator it = list.iterator();
        ListVO listVO = new ListVO();
        while (it.hasNext()) {
            Object dataobject = it.next();
            ModelConverter vof = (ModelConverter) this.getModelConverterFactory()
                .getModelConverter(dataobject.getClass());
            // Null results are kept here, unlike in the one-argument form.
            listVO.add(vof.createValueObject(dataobject, type));
        }
        return listVO;

    }

}
