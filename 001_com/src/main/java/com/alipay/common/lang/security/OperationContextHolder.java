/*
 * Static access point to the OperationContext stored as the Authentication in Acegi's
 * SecurityContextHolder. Every accessor goes through getOperationContext, which, when no
 * authentication is stored, builds a system daemon context and stores it, so later calls see that
 * same object. The role checks, environment and time methods only delegate to that context.
 */
package com.alipay.common.lang.security;

import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;

import java.util.Date;

import net.sf.acegisecurity.context.SecurityContextHolder;

/**
 * 操作者辅助类.
 * 
 */
public class OperationContextHolder {

    private static Logger logger = LoggerFactory.getLogger(OperationContextHolder.class);

    /**
     * Casts whatever Authentication is stored, so a different Authentication type throws
     * ClassCastException here.
     */
    public static OperationContext getOperationContext() {
        OperationContext operationContext = (OperationContext) SecurityContextHolder.getContext()
            .getAuthentication();
        if (operationContext == null) {
            operationContext = newDaemonOperationContext();
            // Storing the new context makes later calls in the same security context reuse it
            // rather than build a fresh daemon context each time.
            setOperationContext(operationContext);
        }
        return operationContext;
    }

    public static void setOperationContext(OperationContext operationContext) {
        SecurityContextHolder.getContext().setAuthentication(operationContext);
    }

    public static OperationPrincipal getPrincipal() {
        return (OperationPrincipal) getOperationContext().getPrincipal();
    }

    public static OperationEnvironment getEnvironment() {
        return getOperationContext().getEnvironment();
    }

    public static void setEnvironment(OperationEnvironment environment) {
        getOperationContext().setEnvironment(environment);
    }

    public static void setTime(Date time) {
        getOperationContext().setTime(time);
    }

    /**
     * Fills a null time with the current time and stores it, so repeated calls return the same
     * Date.
     */
    public static Date getTime() {
        if (getOperationContext().getTime() == null) {
            getOperationContext().setTime(new Date());
        }

        return getOperationContext().getTime();
    }

    public static OperationRole[] getGrantedRoles() {
        return getOperationContext().getGrantedRoles();
    }

    public static boolean ifGranted(OperationRole role) {
        return getOperationContext().ifGranted(role);
    }

    public static boolean ifAllGranted(OperationRole[] roles) {
        return getOperationContext().ifAllGranted(roles);
    }

    public static boolean ifAnyGranted(OperationRole[] roles) {
        return getOperationContext().ifAnyGranted(roles);
    }

    public static String dump() {
        return getOperationContext().toString();
    }

    /**
     * Daemon identity with fixed ids and the single ROLE_SYSTEM role; the constructor marks it
     * authenticated.
     */
    protected static OperationContext newDaemonOperationContext() {
        OperationPrincipal principal = new OperationPrincipal();
        principal.setOperatorId("777777");
        principal.setUserId("daemon_id");
        principal.setUserAccount("daemon_account");
        principal.setUserEmail("daemon@mail.example");
        principal.setUserName("系统");
        
        OperationRole[] authorities = new OperationRole[] { OperationRoleEnum.ROLE_SYSTEM };
        OperationContext operationContext = new OperationContext(principal, authorities);
        // Replaces the empty environment the constructor created with loopback client and server
        // addresses.
        OperationEnvironment environment = new OperationEnvironment();
        environment.setClientIp("127.0.0.1");
        environment.setServerIp("127.0.0.1");
        environment.setServerName("localhost");
        operationContext.setEnvironment(environment);

        // The guard skips building the multi-line toString when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("为Daemon创建操作上下文：" + operationContext);
        }
        return operationContext;
    }

}
