/*
 * Value object that wraps one list of items, appending to it and reporting its size and emptiness.
 */
package com.normerix.biz.common.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表值对象
 */
public class ListVO extends BaseValueObject {
    private static final long serialVersionUID = 6009335074727417445L;

    /** 列表 */
    private List fListVO = new ArrayList();

    public List getListVO() {
        return fListVO;
    }

    public void add(Object vo) {
        fListVO.add(vo);
    }

    public int getSize() {
        return fListVO.size();
    }
    
    public boolean isEmpty(){
    	return fListVO.isEmpty();
    }
    
	/**
	 * Replaces the held list outright, so later add calls write into the list passed in here.
	 */
	public void setList(List l) {
		this.fListVO = l;
	}
}
