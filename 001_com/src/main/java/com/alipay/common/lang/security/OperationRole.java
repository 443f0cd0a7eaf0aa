package com.alipay.common.lang.security;

import net.sf.acegisecurity.GrantedAuthority;

/**
 * Acegi Security Granted Authority After Renamed.
 * 
 */
public interface OperationRole extends GrantedAuthority {

}
