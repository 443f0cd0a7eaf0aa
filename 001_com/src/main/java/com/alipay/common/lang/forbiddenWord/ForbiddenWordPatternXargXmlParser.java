/*
 * Reads an XML rule document and pushes each rule to a callback instead of building a list. Each
 * element that Dom4jHelper.children yields for the name word under the root has its trimmed text
 * compiled into a pattern, and only valid ones reach the callback, in document order. Malformed
 * XML surfaces as a RuntimeException wrapping the dom4j or SAX error.
 */
package com.alipay.common.lang.forbiddenWord;

import com.normerix.biz.common.util.Dom4jHelper;

import java.io.Reader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.util.Assert;
import org.xml.sax.SAXException;

public class ForbiddenWordPatternXargXmlParser implements ForbiddenWordPatternXargParser {

    public static final String     FORBIDWORD = "forbidWord";
    public static final String     WORD = "word";

    public void parse(Reader in, ForbiddenWordPatternCallback callback) {
        // Spring's Assert throws IllegalArgumentException here, before any reading starts.
        Assert.notNull(in, "in stream should not be null.");
        Assert.notNull(callback, "callback should not be null.");
        try {
            SAXReader reader = new SAXReader();
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = reader.read(in);
            Element root = document.getRootElement();
            List<Element> words = Dom4jHelper.children(root, WORD);
            for (Element each : words) {
                ForbiddenWordPattern pattern = create(each);
                // An element with blank text or a bad expression is skipped silently, apart from
                // the warning the pattern logs.
                if(pattern.isValid()){
                    callback.onPattern(pattern);
                }

            }
        } catch (DocumentException e) {
            throw new RuntimeException("Error parsing document.", e);
        } catch (SAXException e) {
            throw new RuntimeException("Error parsing document.", e);
        }
    }

    private ForbiddenWordPattern create(Element elem) {
        return new ForbiddenWordPattern(elem.getTextTrim());
    }

}
