/*
 * Runs AssociationPrincipalFilter and FakeGatewayPrincipalFilter over dynamic-proxy requests and
 * sessions and records the OperationContext the filter chain sees. When the current context holds
 * the filter's role, the request URI is allowed, and the session holds a principal map under the
 * filter's attribute, the chain runs under a principal built from that map with the old
 * environment, and the old context is back afterwards. In every other case the chain sees the
 * unchanged context object.
 */
package com.alipay.common.lang.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.acegisecurity.context.SecurityContextHolder;
import net.sf.acegisecurity.context.SecurityContextImpl;

import org.junit.After;
import org.junit.Test;

import com.alipay.acctrans.core.module.enums.AccountTypeEnum;
import com.alipay.common.lang.security.OperationContext;
import com.alipay.common.lang.security.OperationContextHolder;
import com.alipay.common.lang.security.OperationPrincipal;
import com.alipay.common.lang.security.OperationRole;
import com.alipay.common.lang.security.OperationRoleEnum;

public class PrincipalFilterTest {

    @After
    public void clear() {
        // Resets the security context after each test so the context installed by login does not
        // carry over into the next test.
        SecurityContextHolder.setContext(new SecurityContextImpl());
    }

    @Test
    public void associationFilterRunsChainUnderSessionPrincipal() throws Exception {
        AssociationPrincipalFilter filter = new AssociationPrincipalFilter();
        // The association filter switches only on listed URIs; the fake gateway test below sets no
        // pages and still expects a switch on /pay.htm.
        filter.setPages(Arrays.asList("/pay.htm"));
        Map<String, String> session = new HashMap<String, String>();
        // Session principal map of user id and user type code; assertSwitched expects "2" to
        // become AccountTypeEnum.PRIVATE_ACCOUNT.
        session.put("association.user.id", "2088000000000002");
        session.put("association.user.type", "2");
        assertSwitched(filter, OperationRoleEnum.ROLE_LOGIN_ASSOCIATION, "_association_principal", session);
    }

    @Test
    public void fakeGatewayFilterRunsChainUnderSessionPrincipal() throws Exception {
        FakeGatewayPrincipalFilter filter = new FakeGatewayPrincipalFilter();
        Map<String, String> session = new HashMap<String, String>();
        session.put("gateway.user.id", "2088000000000002");
        session.put("gateway.user.type", "2");
        assertSwitched(filter, OperationRoleEnum.ROLE_FAKE_GATEWAY, "_gateway_principal", session);
    }

    @Test
    public void noSwitchWithoutRoleOrPageOrSessionPrincipal() throws Exception {
        AssociationPrincipalFilter filter = new AssociationPrincipalFilter();
        filter.setPages(Arrays.asList("/pay.htm"));
        Map<String, String> session = new HashMap<String, String>();
        // This map has no user type; each run below expects the unchanged context regardless.
        session.put("association.user.id", "2088000000000002");

        OperationContext oc = login(OperationRoleEnum.ROLE_LOGIN_ASSOCIATION);
        // Wrong page: the chain must see the very same context object that login installed.
        assertSame(oc, runFilter(filter, "/other.htm", "_association_principal", session));
        // Right page and role, but the session has nothing under the attribute, so no switch.
        assertSame(oc, runFilter(filter, "/pay.htm", "_association_principal", null));

        // The fake gateway role does not trigger the association filter even with page and session
        // principal present.
        oc = login(OperationRoleEnum.ROLE_FAKE_GATEWAY);
        assertSame(oc, runFilter(filter, "/pay.htm", "_association_principal", session));
    }

    /**
     * Logs in with the role, runs the filter on /pay.htm and checks what the chain saw: id and
     * type from the session, the same environment object as before, and the original context
     * restored once doFilter returns.
     */
    private void assertSwitched(Filter filter, OperationRole role, String attribute, Map<String, String> session)
                                                                                                        throws Exception {
        OperationContext oc = login(role);
        OperationContext inChain = runFilter(filter, "/pay.htm", attribute, session);
        OperationPrincipal principal = inChain.getOperationPrincipal();
        assertEquals("2088000000000002", principal.getUserId());
        // The type code from the session maps to the PRIVATE_ACCOUNT constant itself, compared by
        // identity.
        assertSame(AccountTypeEnum.PRIVATE_ACCOUNT, principal.getUserType());
        assertSame(oc.getEnvironment(), inChain.getEnvironment());
        // the old context is back after the chain
        assertSame(oc, OperationContextHolder.getOperationContext());
    }

    /**
     * Installs a context whose principal id ends in 1, unlike the session's id ending in 2, so a
     * switch shows in the user id.
     */
    private OperationContext login(OperationRole role) {
        OperationPrincipal principal = new OperationPrincipal();
        principal.setUserId("2088000000000001");
        OperationContext oc = new OperationContext(principal, new OperationRole[] { role });
        OperationContextHolder.setOperationContext(oc);
        return oc;
    }

    /** @return the operation context the chain ran under */
    private OperationContext runFilter(Filter filter, final String uri, final String attribute,
                                       final Map<String, String> principal) throws Exception {
        // The session proxy answers getAttribute only for the filter's attribute name, returning
        // the given principal map, which may be null; all other calls return null.
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { HttpSession.class }, (proxy, method, args) -> "getAttribute".equals(method.getName())
                                                                       && attribute.equals(args[0]) ? principal : null);
        // The request proxy returns the session for getSession and the given URI for
        // getRequestURI; all other calls return null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { HttpServletRequest.class }, (proxy, method, args) -> "getSession".equals(method.getName())
                ? session : "getRequestURI".equals(method.getName()) ? uri : null);
        final List<OperationContext> seen = new ArrayList<OperationContext>();
        // The response is null; the chain only records the context that is current when it is
        // called.
        filter.doFilter(request, null, new FilterChain() {
            public void doFilter(ServletRequest req, ServletResponse resp) {
                seen.add(OperationContextHolder.getOperationContext());
            }
        });
        // Throws IndexOutOfBoundsException if the filter never calls the chain.
        return seen.get(0);
    }
}
