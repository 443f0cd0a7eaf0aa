/*
 * Converts subscription settings from the client's own model into the notify library's model for
 * UniformEventSubscriberAdapter. Bindings of the four supported kinds become the library's Binding
 * through its factory methods, and nested topic/tag maps are rebuilt with fresh
 * SubscriptMsgDetailInfo objects. Both paths trim topics and pass them through getMappedTopic, so
 * in slave mode every topic gets the same suffix.
 */
package com.alipay.common.event.tbnotify.adapter;

import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.tbnotify.client.subscription.DirectBinding;
import com.alipay.common.event.tbnotify.client.subscription.FanoutBinding;
import com.alipay.common.event.tbnotify.client.subscription.HeaderBinding;
import com.alipay.common.event.tbnotify.client.subscription.PatternBinding;
import com.taobao.notify.config.SubscriptMsgDetailInfo;
import com.taobao.notify.subscription.Binding;

import java.util.HashMap;
import java.util.Map;

/**
 * UniformEventSubscriberAdapter的帮助类
 * 
 * @see UniformEventSubscriberAdapter
 */
public class UniformEventSubscriberAdapterHelper {
    
    /**
     * Appended to every topic when the subscriber runs in slave mode.
     */
    private static final String MAPPEDSUFFIX = "_SLAVE";

    /**
     * 解析Binding
     * 
     * @param binding Binding模型订阅消息
     * @param slave 是否在从订阅模式
     * @return 中间件的Binding模型，类型不支持时返回null
     */
    public static Binding parseBinding(com.alipay.common.event.tbnotify.client.subscription.Binding binding, boolean slave) {
        // Stays null for an unsupported type, so callers must check the result.
        Binding bind = null;
        
        if (binding instanceof HeaderBinding) {
            HeaderBinding headerBinding = (HeaderBinding) binding;
            // Topic is trimmed and mapped; expression and group are passed untrimmed, and
            // watermark and persistence come from the detail info.
            bind = Binding.header(getMappedTopic(headerBinding.getTopic().trim(), slave), headerBinding.getExpression(),
                                  headerBinding.getGroup(), headerBinding.getSubscriptMsgDetailInfo().getWaterMark(),
                                  headerBinding.getSubscriptMsgDetailInfo().isPersistence());
        } else if (binding instanceof PatternBinding) {
            PatternBinding patternBinding = (PatternBinding) binding;
            bind = Binding.pattern(getMappedTopic(patternBinding.getTopic().trim(), slave), patternBinding.getPattern(),
                                   patternBinding.getGroup(), patternBinding.getSubscriptMsgDetailInfo().getWaterMark(),
                                   patternBinding.getSubscriptMsgDetailInfo().isPersistence());
        } else if (binding instanceof DirectBinding) {
            DirectBinding directBinding = (DirectBinding) binding;
            // For direct bindings the event code is trimmed as well as the topic.
            bind = Binding.direct(getMappedTopic(directBinding.getTopic().trim(), slave), directBinding.getEventCode()
                .trim(), directBinding.getGroup(), directBinding.getSubscriptMsgDetailInfo().getWaterMark(),
                                  directBinding.getSubscriptMsgDetailInfo().isPersistence());
        } else if (binding instanceof FanoutBinding) {
            FanoutBinding fanoutBinding = (FanoutBinding) binding;
            // Fanout bindings carry no expression, pattern or event code.
            bind = Binding.fanout(getMappedTopic(fanoutBinding.getTopic().trim(), slave),
                                  fanoutBinding.getGroup(), fanoutBinding.getSubscriptMsgDetailInfo().getWaterMark(),
                                  fanoutBinding.getSubscriptMsgDetailInfo().isPersistence());
        } else {
            // Unsupported types are only logged; no exception is thrown and null is returned.
            MsgClientLoggerFactory.getRootLogger().error("Illegal type of Binding [" + binding.getClass().getCanonicalName()
                                                         + "]. The valid type are one of "
                                                         + "HeaderBinding,PatternBinding,DirectBinding,FanoutBinding.");
        }
        
        return bind;
    }

    /**
     * 将hsf订阅配置中的topic:Map<tag, SubscriptMsgDetailInfo>转换为notify的topic:Map<tag, SubscriptMsgDetailInfo>模型
     * 
     * @param subscribeMeta topic:Map<tag, SubscriptMsgDetailInfo>订阅机制消息
     * @param slave 是否在从订阅模式
     * @return topic:Map<tag, SubscriptMsgDetailInfo>模型
     */
    public static Map<String, Map<String, SubscriptMsgDetailInfo>> convertSubInfo(Map<String, Map<String, ?>> subscribeMeta, boolean slave) {
        // A new outer map is built, so the input map is not modified.
        Map<String, Map<String, SubscriptMsgDetailInfo>> subscribeMessages = new HashMap<String, Map<String, SubscriptMsgDetailInfo>>();
        
        for (Map.Entry<String, Map<String, ?>> entry : subscribeMeta.entrySet()) {
            Map<String, SubscriptMsgDetailInfo> subMap = new HashMap<String, SubscriptMsgDetailInfo>();
            // Keys are trimmed and mapped; two input topics differing only in surrounding spaces
            // end up on one key, and the later put replaces the earlier map.
            subscribeMessages.put(getMappedTopic(entry.getKey().trim(), slave), subMap);
            for (Map.Entry<String, ?> nestEntry : entry.getValue().entrySet()) {
                // Each value must be the hsf SubscriptMsgDetailInfo type, otherwise the cast
                // throws ClassCastException.
                com.taobao.hsf.notify.client.SubscriptMsgDetailInfo fromSubInfo = (com.taobao.hsf.notify.client.SubscriptMsgDetailInfo) nestEntry
                    .getValue();
                // Only watermark and persistence are copied into the new object.
                SubscriptMsgDetailInfo toSubInfo = new SubscriptMsgDetailInfo();
                toSubInfo.setWaterMark(fromSubInfo.getWaterMark());
                toSubInfo.setPersistence(fromSubInfo.isPersistence());
                
                // Example: {" T1 ": {" tagA ": info}} with slave true becomes {"T1_SLAVE":
                // {"tagA": copy of info}}.
                subMap.put(nestEntry.getKey().trim(), toSubInfo);
            }
        }
        
        return subscribeMessages;
    }
    
    /**
     * 根据是否在从订阅模式获取对应的真正的topic
     * @param topic 传入的topic
     * @param slave 是否在从订阅模式
     * @return 真正的topic
     */
    public static String getMappedTopic(String topic, boolean slave) {
        // Example: "T1" becomes "T1_SLAVE"; no trimming happens here, so callers trim first.
        if (slave) {
            return topic + MAPPEDSUFFIX;
        }
        return topic;
    }
}
