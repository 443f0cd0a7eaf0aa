/*
 * Builds and splits the "from->to" keys that are added as extra information to statistics, such as
 * a message's topic joined to its message type.
 */
package com.alipay.common.event.tbnotify.client.log;

import com.taobao.notify.message.Message;

/**
 * 统计时附加信息
 *
 */
public final class StatInfoUtil {

	private static final String DELIM = "->";
	
	public static String joinMessageTopicAndType(final Message message) {
		return fromTo(message.getTopic(), message.getMessageType());
	}
	
	/**
	 * 连接from和to
	 * 
	 * @param from
	 * @param to
	 * @return 连接后的字符串
	 */
	public static String fromTo(String from, String to) {
		// Plain string concatenation, so a null argument comes out as the text "null", e.g.
		// fromTo(null, "t") gives "null->t".
		return from + DELIM + to;
	}

	/**
	 * 分解信息
	 * 
	 * @return 信息数组
	 */
	public static String[] decompose(String value) {
		if (value == null) {
			return null;
		} else {
			// split takes a regex, but "->" has no special characters, so "a->b" gives {"a", "b"};
			// a part that itself contains "->" is split again.
			return value.split(DELIM);
		}
	}
}
