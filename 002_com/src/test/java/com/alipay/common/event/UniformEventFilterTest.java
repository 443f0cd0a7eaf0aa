/*
 * Checks which event codes a UniformEventFilter lets through for a given comma-separated code
 * rule, running each case through a Mule message that wraps a UniformEvent.
 */
package com.alipay.common.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.mule.impl.MuleMessage;

public class UniformEventFilterTest {

    private static boolean accept(String codes, String eventCode) {
        return accept(codes, eventCode, null);
    }

    /**
     * A new filter and event are built per call, so cases share no state; the topic is fixed and
     * only the code and payload vary.
     */
    private static boolean accept(String codes, String eventCode, Object payload) {
        UniformEventFilter filter = new UniformEventFilter();
        filter.setEventCode(codes);
        UniformEvent event = new UniformEvent();
        event.setEventCode(eventCode);
        event.setTopic("TP_TRADE");
        event.setEventPayload(payload);
        return filter.accept(new MuleMessage(event));
    }

    @Test
    public void matchesPlainAntAndRegexPatterns() {
        // plain: the code contains the pattern
        assertTrue(accept("EC_TRADE_PAY", "EC_TRADE_PAY"));
        // The rule is split at commas and one matching entry is enough: "EC_TRADE" is contained in
        // "EC_TRADE_REFUND".
        assertTrue(accept("EC_ORDER,EC_TRADE", "EC_TRADE_REFUND"));
        // Ant path
        assertTrue(accept("trade/*/pay", "trade/online/pay"));
        // regular expression
        assertTrue(accept("^EC_(PAY|REFUND)\\d+$", "EC_REFUND42"));
        // others stop
        assertFalse(accept("EC_USER_*,^EC_(PAY|REFUND)\\d+$", "EC_TRADE_PAY"));
        // The "*" stands for the middle segment only, so a different last segment fails.
        assertFalse(accept("trade/*/pay", "trade/online/refund"));
        // no code rule: nothing passes
        assertFalse(accept(null, "EC_TRADE_PAY"));
    }

    @Test
    public void stringPayloadPassesWhenLoggingAtDebug() {
        Logger logger = Logger.getLogger("com.alipay.common.event");
        // The saved level is null when the logger inherits its level; setting null back in the
        // finally restores that inheritance for later tests.
        Level level = logger.getLevel();
        logger.setLevel(Level.DEBUG);
        try {
            assertTrue(accept("EC_USER_LOGIN,EC_TRADE_PAY", "EC_TRADE_PAY", "order 20261211"));
        } finally {
            logger.setLevel(level);
        }
    }
}
