/*
 * Chooses RPC contexts for method tracing by service name, optional unique id and optional method
 * name, with an optional cap on the number of acceptances. doFilter is synchronized so the
 * acceptance count stays consistent between concurrent callers. Any context whose class is not
 * exactly RpcLogContext makes it throw.
 */
package com.alipay.common.tracer.methodtracing;

import com.alipay.common.tracer.TracerException;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.util.TracerStringUtils;

public class RpcMethodTracingFilter implements MethodTracingFilter{

    private final String  serviceName;
    private final String  methodName;
    private final String  uniqueId;
    private final int     times;
    private volatile int  executeTimes = 0;

    public RpcMethodTracingFilter(String serviceName, String methodName, String uniqueId, int times) {
        this.serviceName = serviceName;
        this.methodName = methodName;
        this.uniqueId = uniqueId;
        this.times = times;
    }

    @Override
    public synchronized boolean doFilter(AbstractLogContext ctx) throws Exception {
        if (RpcLogContext.class != ctx.getClass()) {
            throw new TracerException("ctx should be RpcLogContext.");
        }
        RpcLogContext rpcLogContext = (RpcLogContext) ctx;

        if (filterByServiceName(rpcLogContext)) {
            // Within this branch the condition holds when methodName is blank or equals the
            // context's method name. A blank value therefore matches every method of the service.
            if (!filterByServiceName(rpcLogContext)
                    || !TracerStringUtils.isNotBlank(methodName)
                    || methodName.equals(rpcLogContext.getMethodName())) {
                // A times of zero or less leaves acceptances unlimited; otherwise only the first
                // times matches return true.
                if (times > 0 && executeTimes >= times) {//if times > 0, times judgement will be effective.
                    return false;
                }
                executeTimes++;
                return true;
            }
        }
        return false;
    }

    private boolean filterByServiceName(RpcLogContext rpcLogContext) {
        String serviceNameInLogContext = rpcLogContext.getServiceName();
        if (serviceNameInLogContext == null) {
            return false;
        }
        // Example: serviceName com.Foo with uniqueId u1 matches com.Foo:1.0:u1 but not
        // com.FooBar:1.0:u1, because the colon after the name is required. A blank uniqueId drops
        // the suffix check.
        return serviceNameInLogContext.startsWith(serviceName + ":")
                && (TracerStringUtils.isBlank(uniqueId) || serviceNameInLogContext.endsWith(":" + uniqueId));
    }
}
