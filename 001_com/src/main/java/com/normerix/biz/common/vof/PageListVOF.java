/*
 * Turns a PageList into a PageListVO: the paging state is copied over, then each element is
 * converted by the converter registered for its runtime class. The two methods differ only in
 * whether a ModelType is passed on to the element converters.
 */
package com.normerix.biz.common.vof;

import com.alibaba.biz.command.model.ModelConverter;
import com.alibaba.biz.command.model.ModelConverterSupport;
import com.alibaba.biz.command.model.ModelType;
import com.normerix.biz.common.util.PageList;
import com.normerix.biz.common.vo.PageListVO;

import java.util.Iterator;

/**
 * List值转换对象
 */
public class PageListVOF extends ModelConverterSupport {
    /**
     * 生成对象
     */
    public Object createValueObject(Object object) {

        // 原始的pageList
        PageList pageList = (PageList) object;
        // 新的pageList
        PageListVO pageListVO = new PageListVO();

        // setPaginator clones it, so the result keeps the source page size and item count without
        // sharing the object.
        pageListVO.setPaginator(pageList.getPaginator());

        Iterator i = pageList.iterator();
        while (i.hasNext()) {
            Object dataobject = i.next();
            ModelConverter vof = (ModelConverter) this.getModelConverterFactory()
                .getModelConverter(dataobject.getClass());
            // Results are added even when null, so the page list keeps one entry per source
            // element.
            pageListVO.add(vof.createValueObject(dataobject));
        }

        return pageListVO;

    }

    /**
     * 生成对象
     */
    public Object createValueObject(Object object, ModelType type) {

        // 原始的pageList
        PageList pageList = (PageList) object;
        // 新的pageList
        PageListVO pageListVO = new PageListVO();

        pageListVO.setPaginator(pageList.getPaginator());

        Iterator i = pageList.iterator();
        while (i.hasNext()) {
            Object dataobject = i.next();
            ModelConverter vof = (ModelConverter) this.getModelConverterFactory()
                .getModelConverter(dataobject.getClass());
            pageListVO.add(vof.createValueObject(dataobject, type));
        }

        return pageListVO;

    }

}
