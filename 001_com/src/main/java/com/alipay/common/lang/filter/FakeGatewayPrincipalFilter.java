/*
 * Servlet filter that runs the remaining chain under a gateway principal rebuilt from the
 * _gateway_principal session map, then restores the caller's context. Its flow matches
 * AssociationPrincipalFilter, except that the URI, ROLE_FAKE_GATEWAY and session checks sit in one
 * condition and createPrincipal reads gateway.* keys. The substitute OperationContext keeps the
 * current roles, environment, scenario, logon info and operator principal, and is published
 * through a new acegi SecurityContext. pages, set by setPages, is the only field.
 */
package com.alipay.common.lang.filter;

import com.alibaba.common.lang.enumeration.EnumUtil;
import com.alipay.acctrans.core.module.enums.AccountTypeEnum;
import com.alipay.common.lang.security.OperationContext;
import com.alipay.common.lang.security.OperationContextHolder;
import com.alipay.common.lang.security.OperationPrincipal;
import com.alipay.common.lang.security.OperationRoleEnum;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import net.sf.acegisecurity.context.SecurityContext;
import net.sf.acegisecurity.context.SecurityContextHolder;
import net.sf.acegisecurity.context.SecurityContextImpl;

/**
 * Portal网关假人过滤器
 * 
 * 
 */
public class FakeGatewayPrincipalFilter implements Filter {
    /**
     * Null or empty means all URIs qualify; otherwise the request URI, context path included and
     * query string excluded, must equal an entry exactly.
     */
    List<String> pages;

    /**
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
    }

    /**
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
     *      javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    @SuppressWarnings("unchecked")
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                                                                                             throws IOException,
                                                                                             ServletException {
        // Looked up on every request, creating a session if needed, even when the condition below
        // then fails.
        Object tPrincipal = ((HttpServletRequest) request).getSession().getAttribute(
                                                                                     "_gateway_principal");
        // The checks short-circuit left to right, so the role lookup happens only for URIs that
        // qualify under pages. Any failing check leads to the plain chain call at the end.
        if (((pages == null || pages.size() == 0)
             || (pages.contains(((HttpServletRequest) request).getRequestURI())))
            && OperationContextHolder.ifGranted(OperationRoleEnum.ROLE_FAKE_GATEWAY)
            && null != tPrincipal) {
            OperationContext oc = OperationContextHolder.getOperationContext();
            // Unchecked cast: a non-Map session value throws ClassCastException. Roles are reused
            // from oc, so the gateway identity gains no roles of its own.
            OperationContext noc = new OperationContext(createPrincipal(request,
                (Map<String, String>) tPrincipal), oc.getGrantedRoles());
            noc.setEnvironment(oc.getEnvironment());
            noc.setScenario(oc.getScenario());
            noc.setLogonInfo(oc.getLogonInfo());
            noc.setOperatorPrincipal(oc.getOperatorPrincipal());

            // Installed as a fresh context object rather than setting authentication on the
            // existing one.
            SecurityContext sc = new SecurityContextImpl();
            sc.setAuthentication(noc);
            SecurityContextHolder.setContext(sc);
            try {
                chain.doFilter(request, response);
            } finally {
                // Restoring in finally keeps the gateway identity from outliving the chain call,
                // even when a downstream filter or servlet throws.
                OperationContextHolder.setOperationContext(oc);
            }
            // Without this return the chain would run a second time below.
            return;
        }
        chain.doFilter(request, response);
    }

    /**
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    /**
     * Copies gateway.* values into a new OperationPrincipal. String properties take the raw value,
     * possibly null. Numeric, enum, boolean and date properties are guarded, so null or empty
     * strings leave them at their initial values. A malformed number still throws
     * NumberFormatException up through doFilter.
     */
    private OperationPrincipal createPrincipal(ServletRequest request, Map<String, String> tPrincipal) {
        OperationPrincipal principal = new OperationPrincipal();
        principal.setLogonId(tPrincipal.get("gateway.logon.id"));
        if (tPrincipal.get("gateway.havana.id") != null
            && tPrincipal.get("gateway.havana.id").length() != 0) {
            principal.setHavanaId(Long.valueOf(tPrincipal.get("gateway.havana.id")));
        }
        principal.setLogonIdType(tPrincipal.get("gateway.logon.id.type"));
        principal.setCustomerId(tPrincipal.get("gateway.customer.id"));
        principal.setOperatorId(tPrincipal.get("gateway.operator.id"));
        principal.setOperatorNo(tPrincipal.get("gateway.operator.no"));
        principal.setUserId(tPrincipal.get("gateway.user.id"));
        principal.setUserName(tPrincipal.get("gateway.user.name"));
        principal.setFirmName(tPrincipal.get("gateway.firm.name"));
        principal.setUserAccount(tPrincipal.get("gateway.user.account"));
        principal.setUserEmail(tPrincipal.get("gateway.user.email"));
        principal.setCertType(tPrincipal.get("gateway.cert.type"));
        principal.setCertNo(tPrincipal.get("gateway.cert.no"));
        principal.setUserExternalId(tPrincipal.get("gateway.user.external.id"));
        principal.setUserExternalNick(tPrincipal.get("gateway.user.external.nick"));
        if (tPrincipal.get("gateway.user.type") != null
            && tPrincipal.get("gateway.user.type").length() != 0) {
            // Parsed as an int code and mapped by EnumUtil.getEnumByValue to an AccountTypeEnum
            // constant.
            principal.setUserType((AccountTypeEnum) EnumUtil.getEnumByValue(AccountTypeEnum.class,
                Integer.valueOf(tPrincipal.get("gateway.user.type"))));
        }
        if (tPrincipal.get("gateway.enable.payment") != null
            && tPrincipal.get("gateway.enable.payment").length() != 0) {
            // Any text other than a case-insensitive "true" sets false, e.g. "TRUE" gives true and
            // "1" gives false; the same holds for the other flags below.
            principal.setEnablePayment(Boolean.valueOf(tPrincipal.get("gateway.enable.payment")));
        }
        if (tPrincipal.get("gateway.id.auth") != null
            && tPrincipal.get("gateway.id.auth").length() != 0) {
            principal.setIdAuth(Boolean.valueOf(tPrincipal.get("gateway.id.auth")));
        }
        if (tPrincipal.get("gateway.bank.auth") != null
            && tPrincipal.get("gateway.bank.auth").length() != 0) {
            principal.setBankAuth(Boolean.valueOf(tPrincipal.get("gateway.bank.auth")));
        }
        if (tPrincipal.get("gateway.mobile.auth") != null
            && tPrincipal.get("gateway.mobile.auth").length() != 0) {
            principal.setMobileAuth(Boolean.valueOf(tPrincipal.get("gateway.mobile.auth")));
        }
        if (tPrincipal.get("gateway.certified") != null
            && tPrincipal.get("gateway.certified").length() != 0) {
            principal.setCertified(Boolean.valueOf(tPrincipal.get("gateway.certified")));
        }
        if (tPrincipal.get("gateway.customer") != null
            && tPrincipal.get("gateway.customer").length() != 0) {
            principal.setCustomer(Boolean.valueOf(tPrincipal.get("gateway.customer")));
        }
        principal.setBindedMobile(tPrincipal.get("gateway.binded.mobile"));
        if (tPrincipal.get("gateway.binding.ca") != null
            && tPrincipal.get("gateway.binding.ca").length() != 0) {
            principal.setBindingCA(Boolean.valueOf(tPrincipal.get("gateway.binding.ca")));
        }
        principal.setLastLoginIP(tPrincipal.get("gateway.last.login.ip"));
        if (tPrincipal.get("gateway.last.login.date") != null
            && tPrincipal.get("gateway.last.login.date").length() != 0) {
            // Parsed as milliseconds since the epoch.
            principal.setLastLoginDate(new Date(Long.valueOf(tPrincipal
                .get("gateway.last.login.date"))));
        }
        if (tPrincipal.get("gateway.sign.loan") != null
            && tPrincipal.get("gateway.sign.loan").length() != 0) {
            principal.setSignLoan(Boolean.valueOf(tPrincipal.get("gateway.sign.loan")));
        }

        return principal;
    }

    /**
     * Setter method for property <tt>pages</tt>.
     * 
     * @param pages value to be assigned to property pages
     */
    public void setPages(List<String> pages) {
        // Stores the caller's list directly; no copy is made, so later changes to that list are
        // seen by doFilter.
        this.pages = pages;
    }
}
