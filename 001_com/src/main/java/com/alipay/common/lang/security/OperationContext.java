/*
 * Acegi Authentication object that carries who is acting, the roles granted to them, the client
 * and server environment, a timestamp and optional logon, scenario and business data. The
 * two-argument constructor marks the context authenticated, creates an empty environment and
 * stamps the current time, while the no-argument one leaves all of these unset. Role checks all
 * funnel through ifGranted, which compares authority strings against the granted array and treats
 * a leading '!' as negation; ifAllGranted, ifAnyGranted and getUnGrantedRoles each loop over their
 * input calling it.
 */
package com.alipay.common.lang.security;

import com.alibaba.common.lang.ArrayUtil;
import com.alibaba.common.lang.StringUtil;
import com.normerix.biz.common.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.acegisecurity.Authentication;
import net.sf.acegisecurity.GrantedAuthority;

import org.apache.commons.lang.SystemUtils;

/**
 * 操作者上下文.
 * 
 */
public class OperationContext implements Authentication {

    private static final long          serialVersionUID = -5586094007254795738L;

    /**
     * The acting user; getName reads its userName, so it must be set before getName is called or a
     * NullPointerException follows.
     */
    private OperationPrincipal         principal;

    /**
     * Held apart from principal; only its getter and setter touch it here.
     */
    private OperatorPrincipal          operatorPrincipal;

    /**
     * Stays false unless the two-argument constructor or setAuthenticated changes it.
     */
    private boolean                    authenticated    = false;

    /**
     * Returned as GrantedAuthority[] by getAuthorities and scanned by ifGranted, which reads its
     * length, so it must be non-null before any role check.
     */
    private OperationRole[]            authorities;

    private OperationEnvironment       environment;

    /**
     * Stamped with the construction instant by the two-argument constructor;
     * OperationContextHolder.getTime fills it with the current time when it is null.
     */
    private Date                       time;

    private Object                     details;

    private Object                     scenario;

    private LogonInfo                  logonInfo;

    private String[]                   bizAuthorities;

    /**
     * Set back to null by clearBizContext.
     */
    private BizContext                 bizContext;

    /**
     * @return the bizContext
     */
    public BizContext getBizContext() {
        return bizContext;
    }

    /**
     * @param bizContext
     *            the bizContext to set
     */
    public void setBizContext(BizContext bizContext) {
        this.bizContext = bizContext;
    }

    /**
     * 获取操作主体拥有的业务权限列表
     * 
     * @return the array of block names enabled
     */
    public String[] getBizAuthorities() {
        return bizAuthorities;
    }

    /**
     * 依据业务模块KEY设置当前主体拥有的业务权限列表
     * 
     * @param bizAuthority
     *            request block names
     */
    public void setBizAuthorities(String[] bizAuthority) {
        this.bizAuthorities = bizAuthority;
    }

    /**
     * 清空业务环境
     */
    public void clearBizContext() {
        this.bizContext = null;
    }

    /**
     * Leaves principal, roles, environment and time null and authenticated false, so callers must
     * set them before role checks or getName.
     */
    public OperationContext() {
    }

    public OperationContext(OperationPrincipal principal, OperationRole[] authorities) {
        this.principal = principal;
        this.authorities = authorities;
        this.authenticated = true; // by init, consider it authenticated
        this.environment = new OperationEnvironment();
        this.time = new Date();
    }

    public LogonInfo getLogonInfo() {
        return logonInfo;
    }

    public void setLogonInfo(LogonInfo logonInfo) {
        this.logonInfo = logonInfo;
    }

    public OperationPrincipal getOperationPrincipal() {
        return principal;
    }

    public Object getPrincipal() {
        return principal;
    }

    public void setAuthenticated(boolean isAuthenticated) {
        authenticated = isAuthenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public GrantedAuthority[] getAuthorities() {
        return authorities;
    }

    public OperationEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(OperationEnvironment environment) {
        this.environment = environment;
    }

    /**
     * No credentials are held, so Acegi callers always get null.
     */
    public Object getCredentials() {
        return null;
    }

    public Object getDetails() {
        return details;
    }

    public void setDetails(Object details) {
        this.details = details;
    }

    public Object getScenario() {
        return scenario;
    }

    public void setScenario(Object scenario) {
        this.scenario = scenario;
    }

    /**
     * Uses the principal's userName, not OperationPrincipal.getName, which would return the userId
     * with a 'u_' prefix.
     */
    public String getName() {
        return principal.getUserName();
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public OperationRole[] getGrantedRoles() {
        return authorities;
    }

    /**
     * Matches by exact authority string with StringUtil.equals, skipping null slots in the granted
     * array, and returns false for null input. With granted {ROLE_A}, '!ROLE_A' checks 'ROLE_A',
     * finds it and returns false, while '!ROLE_B' returns true.
     */
    public boolean ifGranted(OperationRole authority) {
        if (authority == null) {
            return false;
        }

        // a leading '!' negates the role check
        if (StringUtil.indexOf(authority.getAuthority(), '!') == 0) {
            // substringAfter cuts at the first '!', so '!!ROLE_A' recurses on '!ROLE_A' and the
            // two negations cancel, giving the plain ROLE_A result.
            OperationRole role = new POJOOperationRole(StringUtil.substringAfter(authority.getAuthority(), "!"));
            return !ifGranted(role);
        }

        for (int i = 0; i < authorities.length; i++) {
            GrantedAuthority grantedAuthority = authorities[i];
            if (grantedAuthority != null
                && StringUtil.equals(authority.getAuthority(), grantedAuthority.getAuthority())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stops at the first role not granted; an empty array yields true.
     */
    public boolean ifAllGranted(OperationRole[] authorities) {
        for (int i = 0; i < authorities.length; i++) {
            if (!ifGranted(authorities[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Stops at the first granted role; an empty array yields false.
     */
    public boolean ifAnyGranted(OperationRole[] authorities) {
        for (int i = 0; i < authorities.length; i++) {
            if (ifGranted(authorities[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps input order and any duplicates: with granted {ROLE_A}, input {ROLE_A, ROLE_B, !ROLE_A}
     * gives {ROLE_B, !ROLE_A}. When every role is granted the result is an empty array, not null.
     */
    public OperationRole[] getUnGrantedRoles(OperationRole[] authorities) {
        List<OperationRole> unGrantedRoleList = new ArrayList<OperationRole>();
        for (int i = 0; i < authorities.length; i++) {
            if (!ifGranted(authorities[i])) {
                unGrantedRoleList.add(authorities[i]);
            }
        }

        // Sizing the array exactly lets toArray fill it in place instead of allocating another.
        OperationRole[] unGrantedRoles = new OperationRole[unGrantedRoleList.size()];
        unGrantedRoleList.toArray(unGrantedRoles);
        return unGrantedRoles;
    }

    public OperatorPrincipal getOperatorPrincipal() {
        return operatorPrincipal;
    }

    public void setOperatorPrincipal(OperatorPrincipal operatorPrincipal) {
        this.operatorPrincipal = operatorPrincipal;
    }

    @Override
    public String toString() {
        // Writes one tab-indented 'name=value' line per field, ending each with the platform line
        // separator, and formats time down to milliseconds.
        StringBuffer buffer = new StringBuffer();
        buffer.append("OperationContext {").append(SystemUtils.LINE_SEPARATOR);
        buffer.append("\t").append("principal=").append(this.getPrincipal())
            .append(SystemUtils.LINE_SEPARATOR);
        buffer.append("\t").append("authenticated=").append(this.isAuthenticated())
            .append(SystemUtils.LINE_SEPARATOR);
        buffer.append("\t").append("grantedAuthorities=").append(ArrayUtil.toString(this.getAuthorities()))
            .append(SystemUtils.LINE_SEPARATOR);
        buffer.append("\t").append("environment=").append(this.getEnvironment())
            .append(SystemUtils.LINE_SEPARATOR);
        buffer.append("\t").append("details=").append(this.getDetails())
            .append(SystemUtils.LINE_SEPARATOR);
        buffer.append("\t").append("scenario=").append(this.getScenario())
            .append(SystemUtils.LINE_SEPARATOR);
        buffer.append("\t").append("logonInfo=").append(this.getLogonInfo())
            .append(SystemUtils.LINE_SEPARATOR);
        buffer.append("\t").append("bizContext=").append(this.getBizContext())
            .append(SystemUtils.LINE_SEPARATOR);
        buffer.append("\t").append("time=")
            .append(DateUtil.format(this.getTime(), "yyyy-MM-dd HH:mm:ss.SSS"))
            .append(SystemUtils.LINE_SEPARATOR);
        buffer.append("}");
        return buffer.toString();
    }

	/**
	 * Replaces the roles that ifGranted checks; the authenticated flag is left as it was.
	 */
	public void setAuthorities(OperationRole[] authorities) {
		this.authorities = authorities;
	}
}
