/*
 * Builds an Event from the request parameters of the current command and hands it to an
 * EventRegister. execute first flattens and uppercases the parameters, then collects the optional
 * properties, which arrive keyed by their enum value as text. createEvent then checks the event
 * name, copies the fixed fields, derives the module from the event name and stores each property
 * back under its value text. The eventRegister must be injected through its setter before execute
 * runs. The server id comes from a host-name lookup that runs once, when the class loads.
 */
package com.telteza.biz.event.impl.ao;

import com.alibaba.biz.command.result.Result;
import com.alibaba.biz.command.result.ResultSupport;
import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.lang.enumeration.EnumUtil;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.client.EventRegister;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.enums.EventModuleEnum;
import com.telteza.biz.event.enums.EventNameEnum;
import com.telteza.biz.event.enums.EventPropertyEnum;
import com.telteza.biz.event.enums.EventTypeEnum;
import com.telteza.biz.event.impl.enums.EventFieldEnum;
import com.normerix.biz.common.ao.BaseAO;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 创建事件AO
 * 
 */
public class CreateEventAO extends BaseAO {

    /**
     * Injected through setEventRegister; execute calls it without a null check, so it must be set
     * first.
     */
    private EventRegister eventRegister = null;

    /**
     * Shared by all instances and set once in the static block; it stays null when the local host
     * name cannot be resolved, and every event then carries a null server id.
     */
    private static String serverId = null;

    static {
        try {
            serverId = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            // The lookup failure is only logged, so class loading still succeeds.
            MsgClientLoggerFactory.getRootLogger().error(ex.getMessage(), ex);
        }
    }

    public Result execute() {
        // Starts as a success result and is replaced only when no event can be built.
        Result result = new ResultSupport(true);

        // Keys here are uppercased and each value is the first string of its array, which is the
        // form getField and getProperty expect.
        Map params = getParameters();

        // 获得属性
        List properties = getProperties(params);

        // 创建事件
        Event event = createEvent(params, properties);

        // 事件检查
        if (event == null) {
            // createEvent returns null only when the event name is absent or not a defined
            // EventNameEnum name; the message says the supplied data is incomplete.
            result = new ResultSupport(false);
            result.setDefaultModel("提供的数据不全，无法制造事件");
            return result;
        }

        // The guard avoids building the event's string form when debug logging is off.
        if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
            MsgClientLoggerFactory.getRootLogger().debug("制造事件：" + event);
        }

        // 注册事件
        eventRegister.register(event);

        // The caller gets the registered event as the default model and the list of literally
        // named properties under the "properties" key.
        result.setDefaultModel(event);
        result.getModels().put("properties", properties);
        return result;
    }

    /**
     * 取得所有参数
     * 
     * @return
     */
    protected Map getParameters() {
        // Each raw parameter value must be a String array with at least one element; later
        // elements are dropped.
        Map params = getCommand().getParameters();
        Map newParams = new HashMap();

        for (Iterator iter = params.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            String value = ((String[]) params.get(key))[0];

            // Uppercasing lets lookups ignore case: a request key "eventName" becomes "EVENTNAME",
            // the same text getField builds from EVENT_NAME. Two keys that differ only in case
            // collapse into one entry, and the one put last wins.
            newParams.put(StringUtil.toUpperCase(key), value);
        }

        return newParams;
    }

    /**
     * 制造事件对象
     * 
     * @param params
     * @param properties
     * @return
     */
    protected Event createEvent(Map params, List properties) {
        Event event = new Event();

        // 事件名称必需为有效值
        if (!EnumUtil.isNameDefined(EventNameEnum.class, this.getField(params, EventFieldEnum.EVENT_NAME, ""))) {
            // A missing event name is checked as the empty string; when the name is not defined in
            // EventNameEnum, no event is built.
            return null;
        }

        // 设置事件值
        event.setEventType(this.getField(params, EventFieldEnum.EVENT_TYPE, EventTypeEnum.USER.getName()));
        event.setEventName(this.getField(params, EventFieldEnum.EVENT_NAME));

        // These fields have no default: an absent parameter leaves them null, and a present one is
        // copied as given.
        event.setUserId(this.getField(params, EventFieldEnum.USER_ID));
        event.setClientId(this.getField(params, EventFieldEnum.CLIENT_ID));
        event.setClientIp(this.getField(params, EventFieldEnum.CLIENT_IP));
        event.setClientMac(this.getField(params, EventFieldEnum.CLIENT_MAC));
        event.setExternalId(this.getField(params, EventFieldEnum.EXTERNAL_ID));
        event.setOperatorId(this.getField(params, EventFieldEnum.OPERATOR_ID));
        // Taken from the static host-name lookup, not from the request.
        event.setServerId(serverId);
        // The module is derived from the event name, so any module id in the request is ignored;
        // names not listed in getModuleId give a null module.
        event.setModuleId(getModuleId(this.getField(params, EventFieldEnum.EVENT_NAME)));

        event.setEventMainTarget(this.getField(params, EventFieldEnum.EVENT_MAIN_TARGET));
        event.setEventMainTargetType(this.getField(params, EventFieldEnum.EVENT_MAIN_TARGET_TYPE));
        event.setEventSuppTarget(this.getField(params, EventFieldEnum.EVENT_SUPP_TARGET));
        event.setEventSuppTargetType(this.getField(params, EventFieldEnum.EVENT_SUPP_TARGET_TYPE));

        // 设置属性
        for (Iterator iter = properties.iterator(); iter.hasNext();) {
            // Properties arrive here named by their literal EventPropertyEnum name, as
            // getProperties built them.
            Property property = (Property) iter.next();

            if (property == null) {
                continue;
            }

            // 由于API接口提供的属性是字面属性值，在此都统一修改为数字属性值
            String propEnumValue = EnumUtil.getEnumByName(EventPropertyEnum.class, property.getName()).getValue()
                    .toString();
            // The literal name is turned back into its enum value text, so the event stores each
            // property under the same key it had in the request; a value read under MONEY's value
            // text is stored under that text again.
            event.setProperty(propEnumValue, property.getValue());
        }

        return event;
    }

    /**
     * 取得所有的属性信息，并统一以字面属性值为主
     * 
     * @param params
     * @return
     */
    protected List getProperties(Map params) {
        // Each of the ten properties is looked up in this fixed order. Absent ones come back null
        // and addProperty drops them, so the list holds only the supplied ones, in this order, and
        // may be empty.
        List properties = new ArrayList();

        addProperty(properties, getProperty(params, EventPropertyEnum.BANK_ACCOUNT));
        addProperty(properties, getProperty(params, EventPropertyEnum.BANK_TYPE));
        addProperty(properties, getProperty(params, EventPropertyEnum.MONEY));
        addProperty(properties, getProperty(params, EventPropertyEnum.TRADE_NO));
        addProperty(properties, getProperty(params, EventPropertyEnum.TRADE_TRANSPORT_FEE));
        addProperty(properties, getProperty(params, EventPropertyEnum.TRADE_TRANSPORT_TYPE));
        addProperty(properties, getProperty(params, EventPropertyEnum.USER_ADDRESS));
        addProperty(properties, getProperty(params, EventPropertyEnum.USER_EMAIL));
        addProperty(properties, getProperty(params, EventPropertyEnum.USER_PHONE));
        addProperty(properties, getProperty(params, EventPropertyEnum.USER_REAL_NAME));

        return properties;
    }

    /**
     * 增加一个属性
     * 
     * @param properties
     * @param property
     */
    protected void addProperty(List properties, Property property) {
        // Null marks a property absent from the request; skipping it keeps nulls out of the list.
        if (property != null) {
            properties.add(property);
        }
    }

    /**
     * 根据EventName获得ModuleId
     * 
     * @param eventName
     * @return
     */
    protected String getModuleId(String eventName) {
        // Stays null unless one of the names below matches.
        String moduleId = null;

        // Matches ignore case: an event name equal to WITHDRAW's name in any case yields ACCOUNT's
        // name, and DEPOSIT likewise.
        if (StringUtil.equalsIgnoreCase(eventName, EventNameEnum.WITHDRAW.getName())) {
            moduleId = EventModuleEnum.ACCOUNT.getName();
        }

        if (StringUtil.equalsIgnoreCase(eventName, EventNameEnum.DEPOSIT.getName())) {
            moduleId = EventModuleEnum.ACCOUNT.getName();
        }

        // Confirm-receive, buyer-pay and seller-send-goods names map to the TRADE module name.
        if (StringUtil.equalsIgnoreCase(eventName, EventNameEnum.CONFIRM_RECEIVE.getName())) {
            moduleId = EventModuleEnum.TRADE.getName();
        }

        if (StringUtil.equalsIgnoreCase(eventName, EventNameEnum.BUYER_PAY.getName())) {
            moduleId = EventModuleEnum.TRADE.getName();
        }

        if (StringUtil.equalsIgnoreCase(eventName, EventNameEnum.SELLER_SEND_GOODS.getName())) {
            moduleId = EventModuleEnum.TRADE.getName();
        }

        // Any name not listed returns null.
        return moduleId;
    }

    /**
     * 根据字段的枚举值得到字段值
     * 
     * @param params
     * @param field
     * @return
     */
    protected String getField(Map params, EventFieldEnum field) {
        // Absent fields yield null.
        return this.getField(params, field, null);
    }

    /**
     * 根据字段的枚举值得到字段值
     * 
     * @param params
     * @param field
     * @param def
     * @return
     */
    protected String getField(Map params, EventFieldEnum field, String def) {
        String value = def;
        // Uppercased to match the keys produced by getParameters; for EVENT_NAME, "eventName"
        // becomes "EVENTNAME".
        String fieldName = StringUtil.toUpperCase(field.getName());

        // The default applies only when the key is absent; a key present with a null value returns
        // null, not def.
        if (params.containsKey(fieldName)) {
            value = (String) params.get(fieldName);
        }

        return value;
    }

    /**
     * 根据属性名得到一个属性值
     * 
     * @param params
     * @param propEnum
     * @return
     */
    protected Property getProperty(Map params, EventPropertyEnum propEnum) {
        Property property = null;

        // 注意：api编写的属性值都是采用数字值的，但是我希望能统一转成以字面属性值为主的属性名
        String propEnumValue = propEnum.getValue().toString();
        // The key is the enum value as text; for a numeric value, uppercasing in getParameters
        // changes nothing, so the lookup still matches.
        if (params.containsKey(propEnumValue)) {
            property = new Property();
            // The property is named by its literal enum name, while the value is copied from the
            // request unchanged.
            property.setName(propEnum.getName());
            property.setValue((String) params.get(propEnumValue));
        }

        // Null means the request did not carry this property.
        return property;
    }

    /**
     * @param eventRegister The eventRegister to set.
     */
    public void setEventRegister(EventRegister eventRegister) {
        // Must be called before execute.
        this.eventRegister = eventRegister;
    }

    /**
     * 属性
     */
    public class Property {
        /**
         * Inner, non-static class, so each instance belongs to an enclosing CreateEventAO; name
         * holds the literal EventPropertyEnum name and value the raw request string.
         */
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }
}
