package com.alipay.common.tracer.context;

/**
 * 日志上下文类型
 * 
 *
 */
public interface ContextType {

	/**
	 * RPC客户端
	 */
	public static final char TYPE_RPC_CLIENT = '1';

	/**
	 * RPC服务端
	 */
	public static final char TYPE_RPC_SERVER = '2';

	/**
	 * 中间件error日志
	 */
	public static final char TYPE_MIDDLEWARE_ERROR = '3';

	/**
	 * 消息生产者
	 */
	public static final char TYPE_MSG_PUBLISHER = '4';

	/**
	 * 消息消费者
	 */
	public static final char TYPE_MSG_SUBSCRIBER = '5';

	/**
	 * 业务日志
	 */
	public static final char TYPE_BIZ_SUCCESS = '6';

	/**
	 * 业务失败日志
	 */
	public static final char TYPE_BIZ_FAIL = '7';

	/**
	 * rpc性能日志
	 */
	public static final char TYPE_RPC_PROFILE = '8';

	/**
	 * httpclient
	 */
	public static final char TYPE_HTTP_CLIENT = '9';

	/**
	 * mvclog
	 */
	public static final char TYPE_MVC = 'a';

	/**
	 * zdal sql digest
	 */
	public static final char TYPE_ZDAL_DB = 'b';

	/**
	 * tair digest
	 */
	public static final char TYPE_ZDAL_TAIR = 'c';

	/**
	 * 通用日志
	 */
	public static final char TYPE_COMMON = 'd';

	/**
	 * schedulerx 接收日志
	 */
	public static final char TYPE_SCHEDULER_RECEIVE = 'e';

	/**
	 * schedulerx 发送日志
	 */
	public static final char TYPE_SCHEDULER_SEND = 'f';

	/**
	 * rpc 2 jvm
	 */
	public static final char TYPE_RPC_2_JVM = 'g';

	/**
	 * ocs
	 */
	public static final char TYPE_ZDAL_OCS = 'h';

	/**
	 * oss
	 */
	public static final char TYPE_ZDAL_OSS = 'i';

	/**
	 * ots
	 */
	public static final char TYPE_ZDAL_OTS = 'j';

	/**
	 * 消息生产者
	 */
	public static final char TYPE_ZQUEUE_PUB = 'k';

	/**
	 * 消息消费者
	 */
	public static final char TYPE_ZQUEUE_SUB = 'l';

	/**
	 * sofa rest client
	 */
	public static final char TYPE_SOFA_REST_CLIENT = 'm';

	/**
	 * sofa rest server
	 */
	public static final char TYPE_SOFA_REST_SERVER = 'n';

	/**
	 * zcache, 缓存摘要
	 */
	public static final char TYPE_ZCACHE = 'o';

	/**
	 * AntQ 消息生产者
	 */
	public static final char TYPE_ANTQ_PUBLISHER = 'p';

	/**
	 * AntQ 消息消费者
	 */
	public static final char TYPE_ANTQ_SUBSCRIBER = 'q';

	/**
	 * AntQ 拉模式消费者
	 */
	public static final char TYPE_ANTQ_PULLCONSUME = 'r';

	/**
	 * MQ 生产者
	 */
	public static final char TYPE_MQ_PRODUCER = 't';

	/**
	 * MQ 消费者
	 */
	public static final char TYPE_MQ_CONSUMER = 'u';

	/**
	 * dds sdk
	 */
	public static final char TYPE_DDS_SDK = 'v';
}
