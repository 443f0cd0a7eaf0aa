/*
 * Servlet filter that, for selected request URIs, runs the rest of the chain under a substitute
 * identity built from a map stored in the HTTP session. doFilter checks the URI against pages,
 * then the OperationContextHolder.ifGranted(ROLE_LOGIN_ASSOCIATION) result, then the session
 * attribute. When all three pass, it builds a new OperationContext whose principal comes from
 * createPrincipal, while its roles, environment, scenario, logon info and operator principal are
 * copied from the current context. That context is installed in a fresh acegi SecurityContext for
 * the chain call, and the previous OperationContext is restored afterwards. pages is the only
 * state; it is set through setPages and read on every request.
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
 * 关联身份过滤器
 * 
 * 
 */
public class AssociationPrincipalFilter implements Filter {
    /**
     * URIs the substitution applies to; null or empty means every URI. Entries are matched by
     * exact equality with getRequestURI, which excludes the query string but includes the context
     * path. So "/a.htm" matches /a.htm?x=1, but not /ctx/a.htm.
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
        // getSession() creates a session when none exists, and it runs before any check, so every
        // request through this filter ends up with one.
        Object tPrincipal = ((HttpServletRequest) request).getSession().getAttribute(
                                                                                     "_association_principal");
        if ((pages == null || pages.size() == 0)
            || (pages.contains(((HttpServletRequest) request).getRequestURI()))) {
            // Both the role and the session map are required; otherwise control falls through to
            // the plain chain call below with the context untouched.
            if (OperationContextHolder.ifGranted(OperationRoleEnum.ROLE_LOGIN_ASSOCIATION)
                && null != tPrincipal) {
                OperationContext oc = OperationContextHolder.getOperationContext();
                // Only the principal is replaced; granted roles come from the current context, so
                // the substitute identity carries the caller's roles. A session value that is not
                // a Map fails here with ClassCastException.
                OperationContext noc = new OperationContext(createPrincipal(request,
                    (Map<String, String>) tPrincipal), oc.getGrantedRoles());
                noc.setEnvironment(oc.getEnvironment());
                noc.setScenario(oc.getScenario());
                noc.setLogonInfo(oc.getLogonInfo());
                noc.setOperatorPrincipal(oc.getOperatorPrincipal());

                // A new SecurityContextImpl is installed rather than setting authentication on the
                // existing context object.
                SecurityContext sc = new SecurityContextImpl();
                sc.setAuthentication(noc);
                SecurityContextHolder.setContext(sc);
                try {
                    chain.doFilter(request, response);
                } finally {
                    // Runs even if the chain throws, putting the captured context back so the
                    // substitute identity does not outlive this chain call.
                    OperationContextHolder.setOperationContext(oc);
                }
                return;
            }
        }
        chain.doFilter(request, response);
    }

    /**
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    /**
     * Fills an OperationPrincipal from association.* keys. Plain string properties take the raw
     * value, which is null when the key is absent. Typed properties are set only when their value
     * is non-null and non-empty; otherwise they keep whatever a new OperationPrincipal holds.
     * Parse failures are not caught: a non-numeric havana id, user type or login date throws
     * NumberFormatException out of doFilter before the chain runs.
     */
    private OperationPrincipal createPrincipal(ServletRequest request, Map<String, String> tPrincipal) {
        OperationPrincipal principal = new OperationPrincipal();
        principal.setLogonId(tPrincipal.get("association.logon.id"));
        if (tPrincipal.get("association.havana.id") != null
            && tPrincipal.get("association.havana.id").length() != 0) {
            principal.setHavanaId(Long.valueOf(tPrincipal.get("association.havana.id")));
        }
        principal.setLogonIdType(tPrincipal.get("association.logon.id.type"));
        principal.setCustomerId(tPrincipal.get("association.customer.id"));
        principal.setOperatorId(tPrincipal.get("association.operator.id"));
        principal.setOperatorNo(tPrincipal.get("association.operator.no"));
        principal.setUserId(tPrincipal.get("association.user.id"));
        principal.setUserName(tPrincipal.get("association.user.name"));
        principal.setFirmName(tPrincipal.get("association.firm.name"));
        principal.setUserAccount(tPrincipal.get("association.user.account"));
        principal.setUserEmail(tPrincipal.get("association.user.email"));
        principal.setCertType(tPrincipal.get("association.cert.type"));
        principal.setCertNo(tPrincipal.get("association.cert.no"));
        principal.setUserExternalId(tPrincipal.get("association.user.external.id"));
        principal.setUserExternalNick(tPrincipal.get("association.user.external.nick"));
        if (tPrincipal.get("association.user.type") != null
            && tPrincipal.get("association.user.type").length() != 0) {
            // The text is parsed as an int and mapped through EnumUtil.getEnumByValue; e.g. "2"
            // selects the AccountTypeEnum constant whose value is 2.
            principal.setUserType((AccountTypeEnum) EnumUtil.getEnumByValue(AccountTypeEnum.class,
                Integer.valueOf(tPrincipal.get("association.user.type"))));
        }
        if (tPrincipal.get("association.enable.payment") != null
            && tPrincipal.get("association.enable.payment").length() != 0) {
            // Boolean.valueOf is true only for "true" in any letter case; "1" or "yes" set false
            // rather than leaving the flag unset. The same applies to the other flags below.
            principal.setEnablePayment(Boolean.valueOf(tPrincipal.get("association.enable.payment")));
        }
        if (tPrincipal.get("association.id.auth") != null
            && tPrincipal.get("association.id.auth").length() != 0) {
            principal.setIdAuth(Boolean.valueOf(tPrincipal.get("association.id.auth")));
        }
        if (tPrincipal.get("association.bank.auth") != null
            && tPrincipal.get("association.bank.auth").length() != 0) {
            principal.setBankAuth(Boolean.valueOf(tPrincipal.get("association.bank.auth")));
        }
        if (tPrincipal.get("association.mobile.auth") != null
            && tPrincipal.get("association.mobile.auth").length() != 0) {
            principal.setMobileAuth(Boolean.valueOf(tPrincipal.get("association.mobile.auth")));
        }
        if (tPrincipal.get("association.certified") != null
            && tPrincipal.get("association.certified").length() != 0) {
            principal.setCertified(Boolean.valueOf(tPrincipal.get("association.certified")));
        }
        if (tPrincipal.get("association.customer") != null
            && tPrincipal.get("association.customer").length() != 0) {
            principal.setCustomer(Boolean.valueOf(tPrincipal.get("association.customer")));
        }
        principal.setBindedMobile(tPrincipal.get("association.binded.mobile"));
        if (tPrincipal.get("association.binding.ca") != null
            && tPrincipal.get("association.binding.ca").length() != 0) {
            principal.setBindingCA(Boolean.valueOf(tPrincipal.get("association.binding.ca")));
        }
        principal.setLastLoginIP(tPrincipal.get("association.last.login.ip"));
        if (tPrincipal.get("association.last.login.date") != null
            && tPrincipal.get("association.last.login.date").length() != 0) {
            // The value is epoch milliseconds, e.g. "1000" is one second after the epoch.
            principal.setLastLoginDate(new Date(Long.valueOf(tPrincipal
                .get("association.last.login.date"))));
        }
        if (tPrincipal.get("association.sign.loan") != null
            && tPrincipal.get("association.sign.loan").length() != 0) {
            principal.setSignLoan(Boolean.valueOf(tPrincipal.get("association.sign.loan")));
        }

        return principal;
    }

    /**
     * Setter method for property <tt>pages</tt>.
     * 
     * @param pages value to be assigned to property pages
     */
    public void setPages(List<String> pages) {
        this.pages = pages;
    }
}
