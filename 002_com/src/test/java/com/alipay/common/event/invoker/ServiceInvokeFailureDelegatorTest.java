/*
 * Checks a delegator that wraps a service in a proxy. Methods named in its service-invoker list or
 * marked @ServiceInvoker are retried, and their failures are counted across methods; once the
 * count passes the threshold, a failed call returns null instead of throwing. Other methods run
 * once and their exceptions pass through. FlakyService keeps one call counter shared by its four
 * methods and throws until the counter passes the failure limit, so the test can read how many
 * attempts each call made.
 */
package com.alipay.common.event.invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.Test;

public class ServiceInvokeFailureDelegatorTest {

    public interface Service {
        String call(String arg);

        @ServiceInvoker
        String annotated(String arg);

        String plain(String arg);

        @ServiceInvoker
        String withArg(Object arg);
    }

    static class NotSerializable {
    }

    /** fails the first `failures` calls of each method */
    static class FlakyService implements Service {
        int failures;
        int calls;

        public String call(String arg) {
            return answer(arg);
        }

        public String annotated(String arg) {
            return answer(arg);
        }

        public String plain(String arg) {
            return answer(arg);
        }

        public String withArg(Object arg) {
            return answer(String.valueOf(arg));
        }

        private String answer(String arg) {
            // Pre-increment: with failures = 2, calls 1 and 2 throw "down 1" and "down 2" and call
            // 3 returns.
            if (++calls <= failures) {
                throw new IllegalStateException("down " + calls);
            }
            return "ok " + arg;
        }
    }

    @Test
    public void retriesThenCountsFailuresAndSwallowsAboveThreshold() {
        FlakyService target = new FlakyService();
        ServiceInvokeFailureDelegator delegator = new ServiceInvokeFailureDelegator();
        delegator.setRetry(3);
        delegator.setThreshold(1);
        delegator.setServiceInvokers(Collections.singletonList("call"));
        delegator.setService(target);
        // The proxy reads the delegator's settings at call time: the flag set further down still
        // changes how call behaves.
        Service service = (Service) delegator.getService();

        // a failure within the retries is not seen
        target.failures = 2;
        assertEquals("ok a", service.call("a"));
        // Three attempts for one call: retry 3 counts the first try, so two failures are absorbed.
        assertEquals(3, target.calls);

        // all retries fail: the first failure is thrown back, the second exceeds the threshold and is swallowed
        target.calls = 0;
        target.failures = Integer.MAX_VALUE;
        try {
            service.annotated("b");
            fail();
        } catch (IllegalStateException expected) {
            // The caller gets the exception of the first of the three failed attempts.
            assertEquals("down 1", expected.getMessage());
        }
        assertEquals(3, target.calls);
        // Second exhausted call: the failure count 2 is above threshold 1, so null is returned
        // after attempts 4 to 6.
        assertNull(service.call("c"));
        assertEquals(6, target.calls);

        // not delegated: called once, the service's own error passes through
        try {
            service.plain("d");
            fail();
        } catch (IllegalStateException expected) {
            // "down 7" shows a single attempt, right after the six delegated ones.
            assertEquals("down 7", expected.getMessage());
        }
        assertEquals(7, target.calls);

        // With this flag set, the exhausted call throws again instead of being swallowed.
        delegator.setTriggerClearFailureCount(true);
        try {
            service.call("e");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void argsThatCannotBeSerializedKeepTheServiceError() {
        FlakyService target = new FlakyService();
        target.failures = 1;
        ServiceInvokeFailureDelegator delegator = new ServiceInvokeFailureDelegator();
        delegator.setService(target);
        try {
            ((Service) delegator.getService()).withArg(new NotSerializable());
            fail();
        } catch (IllegalStateException expected) {
            // The args can't be serialized, yet the service's own first exception still reaches
            // the caller.
            assertEquals("down 1", expected.getMessage());
        }
    }
}
