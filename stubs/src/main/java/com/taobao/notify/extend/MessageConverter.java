/* Stand-in for the maker's com.taobao.notify client (Notify message broker): converter between a user type and messages (written from this repository's callers). */
package com.taobao.notify.extend;

import com.taobao.notify.message.Message;

public interface MessageConverter<T> {

    T fromMessage(Message message);

    Message toMessage(T object);
}
