/*
 * Builds an in-memory lookup from event code to EventMetaData by parsing an XML resource once,
 * when Spring calls afterPropertiesSet after setProperty has injected the resource. Every event
 * element anywhere under the root becomes one entry holding its code, name, type and description
 * attributes. getEventMetaData only reads the map, so it returns null for unknown codes, and for
 * every code if loading failed.
 */
package com.alipay.common.event;

import com.alipay.common.event.logger.MsgClientLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventRegistry implements InitializingBean {

  /* external-general-entities */
  public static String EGE = "http://xml.org/sax/features/external-general-entities";
  /* external-parameter-entities */
  public static String EPE = "http://xml.org/sax/features/external-parameter-entities";
  /* nonvalidating/load-external-dtd */
  public static String LED = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

  private Map<String, EventMetaData> eventRegistry = new HashMap<String, EventMetaData>();

  private Resource                   property;

  public void setProperty(Resource property) {
    this.property = property;
  }

  public EventMetaData getEventMetaData(String eventCode) {
    return eventRegistry.get(eventCode);
  }

  /**
   * Any exception, a missing resource or malformed XML included, is logged and swallowed, so the
   * bean still starts and keeps whatever entries were added before the failure.
   */
  public void afterPropertiesSet() throws Exception {
    try {
      InputStream in = property.getInputStream();
      if (null != in) {
        try {
          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
          dbf.setValidating(false);
          dbf.setFeature(LED, false);
          dbf.setFeature(EGE, false);
          dbf.setFeature(EPE, false);
          DocumentBuilder dombuilder = dbf.newDocumentBuilder();
          Document document = dombuilder.parse(in);
          Element rootElement = document.getDocumentElement();
          if (null != rootElement) {
            NodeList eventElements = rootElement.getElementsByTagName("event");
            Element tempElement = null;
            if (null != eventElements) {
              for (int i = 0; i < eventElements.getLength(); i++) {
                tempElement = (Element) eventElements.item(i);
                EventMetaData metaData = new EventMetaData();
                metaData.setEventCode(getAttributeName(tempElement, "code"));
                metaData.setEventName(getAttributeName(tempElement, "name"));
                metaData.setEventType(getAttributeName(tempElement, "type"));
                metaData.setDescription(getAttributeName(tempElement, "description"));
                // Keyed by the code attribute; a later element with the same code replaces the
                // earlier entry.
                eventRegistry.put(metaData.getEventCode(), metaData);
              }
            }
          }
        } finally {
          // The stream is closed even when parsing fails; an error from close is only logged.
          try {
            in.close();
          } catch (IOException ignore) {
            MsgClientLoggerFactory.getRootLogger().error("", ignore);
          }
        }
      }

    } catch (Exception e) {
      MsgClientLoggerFactory.getRootLogger().error("", e);
    }

  }

  /**
   * Returns the DOM attribute value, or null if the lookup itself throws.
   */
  private static String getAttributeName(Element ele, String name) {
    String value = null;
    try {
      value = ele.getAttribute(name);
    } catch (Exception e) {
      MsgClientLoggerFactory.getRootLogger().error("", e);
    }
    return value;
  }

}
