/* Stand-in for the maker's com.taobao.notify client (Notify message broker): a subscription by kind (direct, fanout, pattern, header) and its matching; the in-process broker has no water mark or persistence, so those arguments are not kept (written from this repository's callers). */
package com.taobao.notify.subscription;

import com.taobao.notify.message.Message;

import java.util.regex.Pattern;

public class Binding {

    public enum Kind {
        DIRECT, FANOUT, PATTERN, HEADER
    }

    private final Kind   kind;
    private final String topic;
    private final String key;
    private final String group;

    private Binding(Kind kind, String topic, String key, String group) {
        this.kind = kind;
        this.topic = topic;
        this.key = key;
        this.group = group;
    }

    /** expression: k=v, joined by AND */
    public static Binding header(String topic, String expression, String group, int waterMark, boolean persistence) {
        return new Binding(Kind.HEADER, topic, expression, group);
    }

    /** pattern over the message type: * any characters, ? one character */
    public static Binding pattern(String topic, String pattern, String group, int waterMark, boolean persistence) {
        return new Binding(Kind.PATTERN, topic, pattern, group);
    }

    public static Binding direct(String topic, String messageType, String group, int waterMark, boolean persistence) {
        return new Binding(Kind.DIRECT, topic, messageType, group);
    }

    public static Binding fanout(String topic, String group, int waterMark, boolean persistence) {
        return new Binding(Kind.FANOUT, topic, null, group);
    }

    public boolean matches(Message message) {
        if (!topic.equals(message.getTopic())) {
            return false;
        }
        switch (kind) {
            case DIRECT:
                return key.equals(message.getMessageType());
            case PATTERN:
                StringBuilder regex = new StringBuilder();
                for (char c : key.toCharArray()) {
                    regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
                }
                return message.getMessageType() != null && message.getMessageType().matches(regex.toString());
            case HEADER:
                for (String term : key.split("(?i)\\s+AND\\s+")) {
                    int i = term.indexOf('=');
                    if (i < 0 || !term.substring(i + 1).trim().equals(
                        message.getStringProperty(term.substring(0, i).trim()))) {
                        return false;
                    }
                }
                return true;
            default:
                return true;
        }
    }

    public String getGroup() {
        return group;
    }

    public String toString() {
        return kind + ":" + topic + ":" + key + ":" + group;
    }
}
