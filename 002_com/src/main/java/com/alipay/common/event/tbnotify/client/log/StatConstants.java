/*
 * Names the counters and the timer that the client reports for statistics, under the application
 * name in APP_NAME. The send counts cover success, failure and exception, each for plain and for
 * transactional sends, plus a count of messages sent. The receive counts cover messages received
 * and their success, failure and exception, plus a receive timer. The suffixes _S, _F and _E mark
 * success, failure and exception.
 */
package com.alipay.common.event.tbnotify.client.log;

/**
 * 性能指标 统计名字定义 
 */
public final class StatConstants {
	
	public static final String APP_NAME = "notifyClient";
	
    /**
     * 发送消息成功次数
     */
    public static final String SEND_SUCCEEDED = "send_S";
    
    /**
     * 发送消息失败次数
     */
    public static final String SEND_FAILED = "send_F";
    
    /**
     * 发送消息异常次数
     */
    public static final String SEND_EXCEPTION = "send_E";
    
    /**
     * 事务发送成功次数
     */
    public static final String SEND_TX_SUCCEEDED = "sendTX_S";
    
    /**
     * 事务发送失败次数
     */
    public static final String SEND_TX_FAILED = "sendTX_F";
    
    /**
     * 事务发送异常次数
     */
    public static final String SEND_TX_EXCEPTION = "sendTX_E";
    
    /**
     * 发送消息数
     */
    public static final String SEND_NUMBER = "sendNumber";
    
    /**
     * 正常收到消息数
     */
    public static final String RECEIVE_NUMBER = "receiveNumber";
    
    /**
     * 正常处理消息成功个数
     */
    public static final String RECEIVE_SUCCEEDED = "receive_S";
    
    /**
     * 正常处理消息失败个数
     */
    public static final String RECEIVE_FAILED = "receive_F";
    
    /**
     * 正常处理消息异常个数
     */
    public static final String RECEIVE_EXCEPTION = "receive_E";
    
    /**
     * 收到消息时间统计
     */
    public static final String RECEIVE_TIME = "receive_Tm";
}
