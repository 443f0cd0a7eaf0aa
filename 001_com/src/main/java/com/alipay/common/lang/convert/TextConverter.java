package com.alipay.common.lang.convert;

/**
 * Text转换成Object
 *
 */
public interface TextConverter {

    /**
     * 将文本转换成对象
     *
     * @param targetClass 对象类型
     * @param text 文本表示
     * @return
     */
    public Object convert(Class targetClass, String text);

}
