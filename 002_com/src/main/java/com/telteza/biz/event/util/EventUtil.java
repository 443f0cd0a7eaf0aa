/*
 * Converts events between the Event domain object and its stored records (EventDO, EventMySQLDO,
 * MacIndexDO), and turns an Event into XML and back through one shared XStream instance. Each
 * record conversion copies same-named bean properties with BeanUtils, then handles the flat
 * eventProperty string separately: getProperties parses it into the Event's Properties when
 * loading, and getPropertyString writes it back when saving. The account number travels inside
 * that string under the USER_ACCOUNT_NO key, so it is read out on load and written back on save.
 * The typed getters read one trimmed property and fall back to zero when it is missing or blank.
 */
package com.telteza.biz.event.util;

import com.alibaba.common.convert.Convert;
import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.lang.io.ByteArrayInputStream;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.enums.EventPropertyEnum;
import com.normerix.biz.common.util.money.Money;
import com.normerix.biz.dal.dataobject.EventDO;
import com.normerix.biz.dal.extra.dataobject.EventMySQLDO;
import com.normerix.biz.dal.extra.dataobject.MacIndexDO;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.CompactWriter;
import com.thoughtworks.xstream.io.xml.Dom4JDriver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 事件util
 * 
 */
public class EventUtil {

	/** XStream */
	private static final XStream xStream = new XStream(new Dom4JDriver());
	static { xStream.allowTypes(new Class[] { Event.class }); }

	/**
	 * 转换成Event
	 * 
	 * @param eventDO
	 * @return Event，eventDO为null时返回null
	 */
	public static Event convert2Event(EventDO eventDO) {
		Event event = new Event();
		if (eventDO == null) {
			return null;
		}
		try {
			// BeanUtils copies every readable property of the record onto a writable property of
			// the same name on the event; any copy failure is rethrown as an unchecked exception.
			BeanUtils.copyProperties(event, eventDO);
		} catch (Exception e) {
			throw new RuntimeException("使用BeanUtiles复制Event出错!");
		}
		// The Properties are rebuilt from the raw string after the bean copy, so they replace
		// whatever the copy set. The account number is then taken from them, trimmed, and becomes
		// null when blank.
		event.setProperties(getProperties(eventDO.getEventProperty()));
		event.setAccountNo(getString(event, EventPropertyEnum.USER_ACCOUNT_NO));
		return event;
	}

	/**
	 * 从EventMySQLDO转换成Event
	 * 
	 * @param eventDO
	 * @return Event，eventDO为null时返回null
	 */
	public static Event converMySQL2Event(EventMySQLDO eventDO) {
		Event event = new Event();
		if (eventDO == null) {
			return null;
		}
		try {
			BeanUtils.copyProperties(event, eventDO);
		} catch (Exception e) {
			throw new RuntimeException("使用BeanUtiles复制Event出错!");
		}
		// Same steps as convert2Event, applied to the MySQL record type.
		event.setProperties(getProperties(eventDO.getEventProperty()));
		event.setAccountNo(getString(event, EventPropertyEnum.USER_ACCOUNT_NO));
		return event;
	}

	/**
	 * 转换成DO
	 * 
	 * @param event
	 * @return EventDO，event为null时返回null
	 */
	public static EventDO convert2EventDO(Event event) {
		EventDO eventDO = new EventDO();
		if (event == null) {
			return null;
		}
		try {
			BeanUtils.copyProperties(eventDO, event);
		} catch (Exception e) {
			throw new RuntimeException("使用BeanUtiles复制Event出错!");
		}
		Properties properties = event.getProperties();
		// The account number is written into the properties only when it is non-blank, so a blank
		// value leaves any existing entry under that key as it was.
		if (StringUtil.isNotBlank(event.getAccountNo())) {
			properties.setProperty(EventPropertyEnum.USER_ACCOUNT_NO.getValue()
					.toString(), event.getAccountNo());
		}
		// Becomes null when the properties are empty.
		eventDO.setEventProperty(getPropertyString(properties));
		// The external id is cleared in every saved record, whatever value the bean copy brought
		// over.
		eventDO.setExternalId(null);
		return eventDO;
	}

	/**
	 * 转换成DO
	 * 
	 * @param event
	 * @return EventMySQLDO，event为null时返回null
	 */
	public static EventMySQLDO convert2EventMySQLDO(Event event) {
		if (event == null) {
			return null;
		}
		EventMySQLDO eventDO = new EventMySQLDO();
		try {
			BeanUtils.copyProperties(eventDO, event);
		} catch (Exception e) {
			throw new RuntimeException("使用BeanUtiles复制Event出错!");
		}
		Properties properties = event.getProperties();
		if (StringUtil.isNotBlank(event.getAccountNo())) {
			properties.setProperty(EventPropertyEnum.USER_ACCOUNT_NO.getValue()
					.toString(), event.getAccountNo());
		}
		eventDO.setEventProperty(getPropertyString(properties));
		eventDO.setExternalId(null);
		return eventDO;
	}

	/**
	 * 对象转化成xml
	 * 
	 * @param event
	 *            事件对象
	 * @return xml字符串
	 */
	public static String toXml(Event event) {
		Writer stringWriter = new StringWriter();
		HierarchicalStreamWriter writer = new CompactWriter(stringWriter);
		// CompactWriter writes the XML with no indentation and no line breaks.
		xStream.marshal(event, writer);
		return stringWriter.toString();
	}

	/**
	 * 从xml还原对象
	 * 
	 * @param xml
	 *            xml字符串
	 * @return 事件对象，解析失败时返回null
	 */
	public static Event fromXml(String xml) {
		Event event = null;
		try {
			// The XStream instance only allows the Event type. On any failure the input text is
			// logged and null is returned.
			event = (Event) xStream.fromXML(new StringReader(xml));
		} catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("xml string: " + xml);
		}
		return event;
	}

	/**
	 * 取String属性
	 * 
	 * @param event
	 * @param propEnum
	 * @return 去掉空白后的值，为空时返回null
	 */
	public static String getString(Event event, EventPropertyEnum propEnum) {
		String name = propEnum.getValue().toString();
		return StringUtil.trimToNull(event.getProperty(name));
	}

	/**
	 * 取int属性
	 * 
	 * @param event
	 * @param propEnum
	 * @return
	 */
	public static int getInt(Event event, EventPropertyEnum propEnum) {
		String value = getString(event, propEnum);
		if (value == null) {
			// A missing or blank value counts as 0.
			value = "0";
		}
		return Convert.asInt(value);
	}

	/**
	 * 取long属性
	 * 
	 * @param event
	 * @param propEnum
	 * @return
	 */
	public static long getLong(Event event, EventPropertyEnum propEnum) {
		String value = getString(event, propEnum);
		if (value == null) {
			value = "0";
		}
		return Convert.asLong(value);
	}

	/**
	 * 取float属性
	 * 
	 * @param event
	 * @param propEnum
	 * @return
	 */
	public static float getFloat(Event event, EventPropertyEnum propEnum) {
		String value = getString(event, propEnum);
		if (value == null) {
			// A missing or blank value counts as 0.00, and so does any absent value in getDouble
			// and getMoney.
			value = "0.00";
		}
		return Convert.asFloat(value);
	}

	/**
	 * 取double属性
	 * 
	 * @param event
	 * @param propEnum
	 * @return
	 */
	public static double getDouble(Event event, EventPropertyEnum propEnum) {
		String value = getString(event, propEnum);
		if (value == null) {
			value = "0.00";
		}
		return Convert.asDouble(value);
	}

	/**
	 * 取Money属性
	 * 
	 * @param event
	 * @param propEnum
	 * @return
	 */
	public static Money getMoney(Event event, EventPropertyEnum propEnum) {
		String value = getString(event, propEnum);
		if (value == null) {
			value = "0.00";
		}
		return new Money(value);
	}

	/**
	 * 从字符串取配置对象
	 * 
	 * @return 配置对象，字符串为空时返回空配置
	 */
	protected static Properties getProperties(String property) {
		Properties properties = new Properties();
		// A null or empty string gives an empty Properties object, never null.
		if (StringUtil.isEmpty(property)) {
			return properties;
		}
		try {
			// load parses key=value lines. On failure the error is logged and the properties are
			// returned as they stand.
			properties.load(new ByteArrayInputStream(property.getBytes()));
		} catch (Exception ex) {
			MsgClientLoggerFactory.getRootLogger().error(ex.getMessage(), ex);
		}
		return properties;
	}

	/**
	 * 配置对象转成字符串，去掉store写入的首行时间戳注释
	 * 
	 * @return 配置字符串，配置为空时返回null
	 */
	protected static String getPropertyString(Properties properties) {
		if (properties == null || properties.isEmpty()) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			// With a null comment argument, store still writes a timestamp comment line before the
			// entries.
			properties.store(os, null);
		} catch (IOException ex) {
			MsgClientLoggerFactory.getRootLogger().error(ex.getMessage(), ex);
		}
		StringBuffer sb = new StringBuffer(os.toString());
		// Deletes everything up to and including the first newline, which removes the timestamp
		// line. For example, "#<timestamp>\nk=v\n" becomes "k=v\n". The same cut works when lines
		// end in "\r\n".
		sb.delete(0, sb.indexOf("\n") + 1);
		return sb.toString();
	}

	/**
	 * 转换成MacIndexDO
	 * 
	 * @param event
	 * @return MacIndexDO，event为null时返回null
	 */
	public static MacIndexDO convert2MacIndexDO(Event event) {
		if (event == null) {
			return null;
		}
		MacIndexDO macIndex = new MacIndexDO();
		// Only the user id, client MAC and occurrence time are carried over, and the occurrence
		// time becomes the update time.
		macIndex.setUserId(event.getUserId());
		macIndex.setClientMac(event.getClientMac());
		macIndex.setUpdateTime(event.getGmtOccur());
		return macIndex;
	}
}
