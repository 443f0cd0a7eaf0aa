/*
 * Checks OperationContextHolder on top of the acegi SecurityContextHolder: with an empty security
 * context it reports a daemon principal with the system role and a loopback environment, after
 * setOperationContext it returns the context set, and its role checks compare roles by name, with
 * a leading '!' meaning the role must not be held.
 */
package com.alipay.common.lang.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.sf.acegisecurity.context.SecurityContextHolder;
import net.sf.acegisecurity.context.SecurityContextImpl;

import org.junit.After;
import org.junit.Test;

public class OperationContextHolderTest {

    @After
    public void clear() {
        SecurityContextHolder.setContext(new SecurityContextImpl());
    }

    @Test
    public void emptyContextBecomesDaemonAndSetContextIsReadBack() {
        // An empty SecurityContextImpl is the case in which the holder falls back to the daemon
        // principal.
        SecurityContextHolder.setContext(new SecurityContextImpl());
        OperationPrincipal daemon = OperationContextHolder.getPrincipal();
        // The daemon principal's operator id is "777777".
        assertEquals("777777", daemon.getOperatorId());
        assertTrue(OperationContextHolder.ifGranted(OperationRoleEnum.ROLE_SYSTEM));
        assertFalse(OperationContextHolder.ifGranted(OperationRoleEnum.ROLE_FAKE_GATEWAY));
        assertEquals("127.0.0.1", OperationContextHolder.getEnvironment().getClientIp());
        // dump output names the granted roles.
        assertTrue(OperationContextHolder.dump().contains("ROLE_SYSTEM"));

        OperationPrincipal user = new OperationPrincipal();
        user.setUserId("2088000000000001");
        OperationContext context = new OperationContext(user,
            new OperationRole[] { OperationRoleEnum.ROLE_LOGIN_ASSOCIATION });
        OperationContextHolder.setOperationContext(context);
        assertSame(context, OperationContextHolder.getOperationContext());
        assertEquals("2088000000000001", OperationContextHolder.getPrincipal().getUserId());
        // The context set above holds only the association role, so the daemon's system role no
        // longer applies.
        assertFalse(OperationContextHolder.ifGranted(OperationRoleEnum.ROLE_SYSTEM));
    }

    @Test
    public void roleChecks() {
        OperationContextHolder.setOperationContext(new OperationContext(new OperationPrincipal(),
            new OperationRole[] { OperationRoleEnum.ROLE_SYSTEM, new POJOOperationRole("ROLE_ADMIN") }));
        // a role built from its name counts as the same role; a leading '!' negates
        assertTrue(OperationContextHolder.ifGranted(new POJOOperationRole("ROLE_SYSTEM")));
        // ROLE_ADMIN is held, so its negation is false; ROLE_FAKE_GATEWAY is not held, so its
        // negation on the next line is true.
        assertFalse(OperationContextHolder.ifGranted(new POJOOperationRole("!ROLE_ADMIN")));
        assertTrue(OperationContextHolder.ifGranted(new POJOOperationRole("!ROLE_FAKE_GATEWAY")));
        // A null role is never granted.
        assertFalse(OperationContextHolder.ifGranted(null));
        assertTrue(OperationContextHolder.ifAllGranted(new OperationRole[] { OperationRoleEnum.ROLE_SYSTEM,
                new POJOOperationRole("ROLE_ADMIN") }));
        // ifAllGranted fails when any one role is missing; ifAnyGranted below needs only one, here
        // ROLE_ADMIN.
        assertFalse(OperationContextHolder.ifAllGranted(new OperationRole[] { OperationRoleEnum.ROLE_SYSTEM,
                OperationRoleEnum.ROLE_FAKE_GATEWAY }));
        assertTrue(OperationContextHolder.ifAnyGranted(new OperationRole[] { OperationRoleEnum.ROLE_FAKE_GATEWAY,
                new POJOOperationRole("ROLE_ADMIN") }));
    }
}
