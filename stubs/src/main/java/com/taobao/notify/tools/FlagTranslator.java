/* Stand-in for the maker's com.taobao.notify client (Notify message broker): bit fields of a message flag: bit 0 send-once, bits 1-3 concrete type, bits 4-6 origin type, bits 7-8 charset (written from this repository's callers). */
package com.taobao.notify.tools;

import com.taobao.notify.message.Message;

public class FlagTranslator {

    public static boolean isSendOnceMessage(int flag) {
        return (flag & 1) != 0;
    }

    public static int setSendOnceMessage(int flag, boolean sendOnce) {
        return sendOnce ? flag | 1 : flag & ~1;
    }

    public static Message.MessageClassType getConcreteType(int flag) {
        return Message.MessageClassType.values()[(flag >> 1) & 7];
    }

    public static int setBackConcreteType(int flag, Message.MessageClassType type) {
        return (flag & ~(7 << 1)) | (type.ordinal() << 1);
    }

    public static Message.MessageClassType getOriginType(int flag) {
        return Message.MessageClassType.values()[(flag >> 4) & 7];
    }

    public static int setOriginType(int flag, Message.MessageClassType type) {
        return (flag & ~(7 << 4)) | (type.ordinal() << 4);
    }

    public static Message.Charset getCharset(int flag) {
        return Message.Charset.values()[(flag >> 7) & 1];
    }
}
