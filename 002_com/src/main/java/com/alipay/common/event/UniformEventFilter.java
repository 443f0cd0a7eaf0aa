/*
 * Decides, as a Mule filter, whether an incoming message's UniformEvent matches a configured
 * comma-separated list of event code rules. setEventCode splits the rule string into patterns;
 * accept reads the event code from the payload and tries each pattern through stringMatch, which
 * falls back from substring to Ant path to regex matching. Along the way accept logs its decision
 * and warns about matched events that still sit on a blank or default topic.
 */
package com.alipay.common.event;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.logger.MsgClientLoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.mule.umo.UMOFilter;
import org.mule.umo.UMOMessage;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * 统一事件消息过滤器
 */
public class UniformEventFilter implements UMOFilter {

	private String               eventCode;

	/**
	 * When true, matched events trigger the migration warning once per event code; loggedEvents,
	 * used as a concurrent set, remembers which codes have already warned.
	 */
	private boolean              showLog       = false;

	private Map<String, Object>  loggedEvents  = new ConcurrentHashMap<String, Object>();

	private final static Object  Val           = new Object();

	private String[] eventCodes;
	private PathMatcher pathMatcher = new AntPathMatcher();

	public boolean accept(UMOMessage message) {
		// Checked before eventCodes is touched, so an unset rule rejects every message.
		if (null == eventCode) {
			MsgClientLoggerFactory.getRootLogger().error("eventCode is null");
			return false;
		}
		// Assumes the payload is a UniformEvent; any other type fails with ClassCastException.
		UniformEvent event = (UniformEvent) message.getPayload();

		String aEventCode = event.getEventCode();

		boolean isMatch = stringMatch(aEventCode, eventCodes);

		
		if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
			String payload = null;
			if(event.getEventPayload()!=null){
				payload = ToStringBuilder.reflectionToString(event.getEventPayload(), ToStringStyle.SHORT_PREFIX_STYLE);
			}
			MsgClientLoggerFactory.getRootLogger().debug(
					"isMatch : " + isMatch
							+ " | the event code is : " + aEventCode
							+ " | the expected code rule is : " + eventCode
							+ " | event content : "
							+ ToStringBuilder.reflectionToString(event, ToStringStyle.SHORT_PREFIX_STYLE) + ". payload=["+payload+"]");
		} else if (isMatch && MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) {
			MsgClientLoggerFactory.getRootLogger().info("Matching eventId="+event.getId()+", serverId="+event.getServerId()+", eventCode="+aEventCode+", txId="+event.getTxId());
		}

		// A blank or default topic warns on every match whatever showLog says; only the showLog
		// branch is limited to one warning per code.
		if (isMatch
		&& ((showLog && !loggedEvents.containsKey(event.getEventCode())) || StringUtil.isBlank(event.getTopic())
				|| UniformEvent.DEFAULT_TOPIC.equals(event.getTopic()))) {
			loggedEvents.put(event.getEventCode(), Val);// 只展示一次

			if (MsgClientLoggerFactory.getRootLogger().isWarnEnabled()) {
				MsgClientLoggerFactory.getRootLogger()
						.warn("待迁移统一事件，eventId=" + event.getId() + ", serverId[" + event.getServerId()
								+ ", topic[" + event.getTopic() + "], eventCode[" + aEventCode + "]");
			}
		}
		return isMatch;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
		if (null != eventCode) {
			eventCodes = StringUtil.split(eventCode, ',');
		}
	}  
	
	private boolean stringMatch(String source, String[] patterns) {
		// Returns on the first pattern that matches; with rules "A,B", an event coded "B_X" fails
		// A in all three steps, then matches B as a substring.
		if (patterns.length == 1) {
			return stringMatch(source, patterns[0]);
		} else {
			boolean b = false;
			for (String s : patterns) {
				b = stringMatch(source, s);
				if (b) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * 依次按包含、Ant路径和正则表达式匹配
	 */
	public boolean stringMatch(String source, String pattern) {
		// Order matters: the substring test runs first, so pattern "PAY" also accepts
		// "PAYMENT_NOTIFY"; "TRADE_*" accepts "TRADE_PAY" through the Ant step; an invalid regex
		// is logged and counts as no match.
		if (StringUtil.contains(source, pattern)) {
			return true;
		}
		if(pathMatcher.match(pattern, source)){
			return true;
		}
		try {
			Pattern sp = Pattern.compile(pattern);
			Matcher matcher = sp.matcher(source);
			if (!matcher.find()) {
				return false;
			}
			return true;
		} catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("", e);
			return false;
		}
	}

	/**
	 * @param showLog
	 *            the showLog to set
	 */
	public void setShowLog(boolean showLog) {
		this.showLog = showLog;
	}
}
