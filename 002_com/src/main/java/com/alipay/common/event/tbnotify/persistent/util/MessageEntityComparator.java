/*
 * Orders MessageEntity objects by id: each byte-array id is turned into a string by
 * ByteArray2StringConverter.hex2String, and the two strings are ordered by MessageIdComparator,
 * that is by String.compareTo.
 */
package com.alipay.common.event.tbnotify.persistent.util;

import com.alipay.common.event.tbnotify.domain.MessageEntity;
import com.alipay.common.event.tbnotify.persistent.converter.ByteArray2StringConverter;

import java.util.Comparator;

public class MessageEntityComparator implements Comparator<MessageEntity> {
    /**
     * One shared instance; the private constructor keeps callers on getInstance.
     */
    private static MessageEntityComparator instance = new MessageEntityComparator();

    private MessageEntityComparator() {

    }

    public static MessageEntityComparator getInstance() {
        return instance;
    }

    public int compare(MessageEntity o1, MessageEntity o2) {
        // Null entities are rejected with IllegalArgumentException instead of being sorted first
        // or last.
        if (o1 == null || o2 == null) {
            throw new IllegalArgumentException("argument is null.");
        }
        return MessageIdComparator.getInstance().compare(
            ByteArray2StringConverter.hex2String(o1.getId()),
            ByteArray2StringConverter.hex2String(o2.getId()));
    }
}
