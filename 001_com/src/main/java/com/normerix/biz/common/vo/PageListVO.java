/*
 * Value object pairing a list of page items with its own pagination state; page size, total items
 * and total pages all read and write through the held paginator.
 */
package com.normerix.biz.common.vo;

import com.alibaba.common.lang.Paginator;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表值对象
 */
public class PageListVO extends BaseValueObject {
    private static final long serialVersionUID = -234111111198242L;

    /** 分页对象 */
    private Paginator         fPaginator       = new Paginator();

    /** 分页列表 */
    private List              fPageListVO      = new ArrayList();

    public List getPageListVO() {
        return fPageListVO;
    }

    public Paginator getPaginator() {
        return fPaginator;
    }

    public void setPaginator(Paginator paginator) {
        // Stores a clone, so later changes to the caller's paginator do not reach this object.
        fPaginator = (Paginator) paginator.clone();
    }

    public int getPageSize() {
        return fPaginator.getItemsPerPage();
    }

    public int getTotalItem() {
        return fPaginator.getItems();
    }

    public int getTotalPage() {
        return fPaginator.getPages();
    }

    public void setPageSize(int i) {
        fPaginator.setItemsPerPage(i);
    }

    public void setTotalItem(int i) {
        fPaginator.setItems(i);
    }

    public void setTotalPage(int i) {
        // Only the item count is stored: with a page size of 10, setting 3 pages sets 30 items, so
        // set the page size first.
        fPaginator.setItems(i * getPageSize());
    }

    public void add(Object vo) {
        fPageListVO.add(vo);
    }
}
