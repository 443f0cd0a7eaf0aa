/*
 * Wraps a service object in a JDK dynamic proxy that retries selected method calls and counts
 * failed calls in a sliding window. Methods are selected by name through serviceInvokers or by the
 * ServiceInvoker annotation; all other methods pass straight through. When every attempt fails,
 * the failure is counted and the arguments are optionally logged as hex. The first error is then
 * rethrown, unless the windowed failure count exceeds the threshold, in which case the proxy
 * returns null. setService must run before getService, which returns the proxy rather than the
 * original object.
 */
package com.alipay.common.event.invoker;

import com.alipay.common.event.logger.MsgClientLoggerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * <p>服务调用委托：失败重试及失败次数收集<p><div>
 * 
 * 失败次数未超过阀值时异常抛回调用方，超过阀值后忽略异常并返回null
 * </div>
 * 
 */
public class ServiceInvokeFailureDelegator {
    /**
     * Counts total attempts per selected call, not extra retries; setRetry clamps values below one
     * to one.
     */
    private int                     retry                 = 1;                                             // 重试次数 
    private int                     timeout               = -1;                                            // 调用超时
    private int                     thresholdIntervalMins = 60 * 24;                                       // 计失败器有效时间间隔(分)
    private int                     threshold             = 1000;                                          // 失败阀值
    private Class<?>                serviceClass;
    private Object                  serviceProxy;
    private List<String>            serviceInvokers;                                                       // 委托调用MethodName
    private boolean                 serializeArgs         = true;                                          // 序列化失败调用的参数

    /**
     * Built with the default interval at construction; setThresholdIntervalMins keeps its lifetime
     * in step, and with ElapsedCount's one-minute unit that lifetime is counted in minutes.
     */
    protected final ElapsedCount    failureCount          = new ElapsedCount(thresholdIntervalMins);       // 失败计数器
    
    public void setService(final Object service) {
        if (service == null) {
            throw new IllegalArgumentException("Delegated instance must not null.");
        }
        this.serviceClass = service.getClass();
        // The proxy implements only the interfaces declared directly on the service's concrete
        // class, so callers must cast getService to one of them.
        this.serviceProxy = Proxy.newProxyInstance(serviceClass.getClassLoader(), service.getClass().getInterfaces(),
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // 非匹配方法和非标注方法直接调用
                    if (!matchingMethod(method) && method.getAnnotation(ServiceInvoker.class) == null) {
                        try {
                            return method.invoke(service, args);
                        } catch (InvocationTargetException e) {
                            // Unwrapping the reflection wrapper lets callers see the service's own
                            // exception.
                            throw e.getCause();
                        }
                    }
                    Throwable error = null;
                    int errorKey = 0;
                    // retry is at least one, so the loop makes at least one attempt and error is
                    // set whenever the loop ends without returning.
                    for (int i = 1; i <= retry; i++) {
                        try {
                            Object ret = method.invoke(service, args);
                            if (i > 1) {
                                MsgClientLoggerFactory.getRootLogger().warn("Retry succeeded! error-" + errorKey);
                            }
                            return ret;
                        } catch (Throwable e) { // group the error
                            if (error == null) {
                                // Only the first failure is kept, with its cause unwrapped, and
                                // its hash code labels the log lines of every attempt of this call
                                // so they can be grouped.
                                error = (e.getCause() == null ? e : e.getCause());
                                errorKey = error.hashCode();
                            }
                            MsgClientLoggerFactory.getRootLogger().warn(
                                "Exception invoking service " + method + " retry=" + i + ", error-"
                                        + errorKey + " msg:" + errorMsgs(e));
                        }
                    }

                    if (error != null) {
                        // A call adds one failure however many attempts it made.
                        failureCount.addCount();
                    }
                    
                    // size also prunes expired buckets; with threshold 1000, the 1001st failed
                    // call inside the window is the first one swallowed.
                    boolean exceed = failureCount.size() > threshold;
                    if (serializeArgs) {
                        try {
                            MsgClientLoggerFactory.getRootLogger().error(
                                "Preserved invoking context, error_ignored=" + exceed + ", method:"
                                        + method + "\n\targs[bytes2string]: "
                                        + SerialisationUtil.serialize(args));
                        } catch (Exception e) { // args not serializable: keep the service error
                            MsgClientLoggerFactory.getRootLogger().error(
                                "Preserved invoking context, error_ignored=" + exceed + ", method:"
                                        + method + ", args not serializable", e);
                        }
                    }
                    
                    if (exceed) { // eat the error
                        MsgClientLoggerFactory.getRootLogger().error(
                            "Service invoking " + method + " failureCount=" + failureCount.size()
                                    + " exceeds threshold=" + threshold + ", ignore the errors!",
                            error);
                        return null;
                    }

                    throw error;
                }
                
                private String errorMsgs(Throwable e) {
                    StringBuilder sb = new StringBuilder();
                    // Walks the cause chain, stopping at the first throwable with no message or at
                    // one that is its own cause.
                    while (e != null && e.getMessage() != null && e.getMessage().length() > 0) {
                        sb.append("\n\t").append(e.getMessage());
                        if (e == e.getCause()) {
                            break;
                        }
                        e = e.getCause();
                    }
                    return sb.toString();
                }
            });
    }

    /**
     * 判断方法名是否在serviceInvokers中
     */
    protected boolean matchingMethod(Method callee) {
        // A null list disables name matching, so only annotated methods are selected.
        return serviceInvokers != null && serviceInvokers.contains(callee.getName());
    }

    public int getRetry() {
        return retry;
    }

    /**
     * @param retry the retry to set
     */
    public void setRetry(int retry) {
        this.retry = retry < 1 ? 1 : retry;
    }

    public int getThresholdIntervalMins() {
        return thresholdIntervalMins;
    }

    /**
     * @param thresholdInterval the thresholdInterval to set
     */
    public void setThresholdIntervalMins(int thresholdInterval) {
        this.thresholdIntervalMins = thresholdInterval;
        // Changing the interval also changes which existing buckets count as expired on the next
        // size call.
        this.failureCount.setLifetime(thresholdInterval);
    }

    public int getThreshold() {
        return threshold;
    }

    /**
     * @param thresholdValue the thresholdValue to set
     */
    public void setThreshold(int thresholdValue) {
        this.threshold = thresholdValue;
    }

    public Object getService() {
        return serviceProxy;
    }

    public List<String> getServiceInvokers() {
        return serviceInvokers;
    }

    public void setServiceInvokers(List<String> serviceInvokers) {
        this.serviceInvokers = serviceInvokers;
    }
    
    public void setTriggerClearFailureCount(boolean clearFailureCount) {
        // Only true clears the counter; false leaves it untouched.
        if (clearFailureCount) {
            this.failureCount.clear();
            if(MsgClientLoggerFactory.getRootLogger().isInfoEnabled()){
            	 MsgClientLoggerFactory.getRootLogger().info(this.serviceClass + ", failureCount=" + failureCount.size() + " cleared to 0");
            }
           
        }
    }
    
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

	public boolean isSerializeArgs() {
		return serializeArgs;
	}
	/**
	 * <p>是否序列化失败调用的参数(缺省为序列化)
	 * @param serializeArgs true if whether to serialise the failure method args.
	 */
	public void setSerializeArgs(boolean serializeArgs) {
		this.serializeArgs = serializeArgs;
	}
}
