/*
 * Checks a CommonLogger built from a LogConfig. Values land at their slot positions whatever the
 * order the slots were added in, a slot missing from the config is dropped, and commas in values
 * are escaped. It also checks the call order: a second startLog before endLog throws. An endLog
 * with no tracer context throws too, yet it still ends the thread's log, so a later startLog
 * works.
 */
package com.alipay.common.tracer.commonlog;

import com.alipay.common.tracer.TracerException;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogs;
import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.tracer.RpcTracer;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.fail;

public class CommonLoggerTest {

    @After
    public void clear() {
        TracerLogs.clearContext();
    }

    @Test
    public void slotsAreWrittenInTheirPositions() throws Exception {
        LogSlot orderId = new LogSlot("orderId", 1);
        LogSlot amount = new LogSlot("amount", 2);
        LogConfig logConfig = new LogConfig();
        logConfig.setLogName("shop-order.log");
        // Slots are added in reverse order; the expected tail "o-1%2Ca,9.90" shows position 1
        // still comes before position 2.
        logConfig.addLogSlot(amount);
        logConfig.addLogSlot(orderId);
        CommonLogger logger = TracerFactory.getCommonLogger(logConfig);

        RpcTracer rpcTracer = TracerFactory.getRpcTracer();
        RpcLogContext ctx = rpcTracer.serverRecv("svc", "m");
        ctx.setCurrentApp("shopApp");
        logger.startLog();
        logger.addLogSlot(amount, "9.90");
        logger.addLogSlot(orderId, "o-1,a");
        // Slot 3 is not in the config, so "dropped" must not show up in the line.
        logger.addLogSlot(new LogSlot("unknown", 3), "dropped");
        logger.endLog();
        // The line starts with the app, the trace id and rpc id 0 of the server context. The value
        // "o-1,a" is written as "o-1%2Ca" so its comma cannot split a column.
        TracerLogs.awaitLine("shop-order.log", "shopApp," + ctx.getTraceId() + ",0,", "ms,o-1%2Ca,9.90");

        logger.startLog();
        try {
            logger.startLog();
            fail();
        } catch (TracerException e) {
            // endLog must come first
        }
        // serverReturn removes the RPC context, which leaves the following endLog without one.
        rpcTracer.serverReturn("00");
        try {
            logger.endLog();
            fail();
        } catch (TracerException e) {
            // no tracer context any more
        }
        // the failed endLog has still ended the log of this thread
        logger.startLog();
        rpcTracer.serverRecv("svc", "m");
        logger.endLog();
    }
}
