/*
 * Collects an element's direct children with a given name into a typed list.
 */
package com.normerix.biz.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * dom4j 辅助方法.
 */
public class Dom4jHelper {

    /**
     * @return element 下名为 name 的直接子元素
     */
    public static List<Element> children(Element element, String name) {
        List<Element> result = new ArrayList<Element>();
        // elementIterator returns a raw Iterator, hence the cast on each item.
        for (Iterator i = element.elementIterator(name); i.hasNext();) {
            result.add((Element) i.next());
        }
        return result;
    }
}
