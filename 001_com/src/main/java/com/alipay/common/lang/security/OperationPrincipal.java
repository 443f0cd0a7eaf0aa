/*
 * Serializable java.security.Principal holding the identity of the acting user or operator, their
 * account and certificate details, and flags for verification and service status. Apart from
 * getName, isBindingMobile and hashCode, the methods plainly store and return fields. getName
 * prefixes userId with 'u_', and hashCode is taken from that name, so the hash follows userId
 * alone. OperationContext holds one of these as its principal but reads userName, not getName, for
 * its own name.
 */
package com.alipay.common.lang.security;

import com.alibaba.common.lang.StringUtil;
import com.alipay.acctrans.core.module.enums.AccountTypeEnum;

import java.io.Serializable;
import java.security.Principal;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 操作主体，主要用于身份识别.
 * 
 */
public class OperationPrincipal implements Serializable, Principal {

    private static final long serialVersionUID = -2706499870551542392L;

    /**
     * 订单系统对应的关系ID
     */
    private String            logonId;

    private long havanaId;

    /**
     * 关系ID对应的类型
     */
    private String            logonIdType;

    /**
     * 合作伙伴ID
     */
    private String            customerId;

    /**
     * 当前用户所对应的操作员ID
     */
    private String            operatorId;

    /**
     * 操作员编号
     */
    private String            operatorNo;

    /**
     * 用户id.
     */
    private String            userId;

    /**
     * 用户名.
     */
    private String            userName;

    /**
     * 公司名称
     */
    private String            firmName;

    /**
     * 用户账户（别名）.
     */
    private String            userAccount;

    /**
     * 用户邮箱.
     */
    private String            userEmail;

    /**
     * 证件类型
     */
    private String            certType;

    /**
     * 证件号码
     */
    private String            certNo;

    /**
     * 用户外部ID
     */
    private String            userExternalId;

    /**
     * 用户昵称.
     */
    private String            userExternalNick;

    private AccountTypeEnum     userType;

    /**
     * 是否能使用本站资金服务
     */
    private boolean           enablePayment    = true;

    /**
     * 是否已进行身份认证.
     */
    private boolean           idAuth;

    /**
     * 是否已绑定银行卡.
     */
    private boolean           bankAuth;

    /**
     * 是否已进行手机认证.
     */
    private boolean           mobileAuth;

    /**表示用户是否成功通过了所有认证流程
     */
    private boolean           certified;


    /**
     * 用户是否正式客户
     */
    private boolean           customer;

    /**
     * 用户绑定的手机号，如果未绑定，则为null
     */
    private String            bindedMobile;

    /**
     * 用户是否正在绑定根证书
     */
    private boolean           bindingCA;

    /**
     * 上次登录IP地址.
     */
    private String            lastLoginIP;

    /**
     * 上次登录时间.
     */
    private Date              lastLoginDate;

    /**
     * 用户是否已签约自动还款
     *
     */
    private boolean           signLoan;

    /**
     * Leaves every field null or false except enablePayment, which starts true, and havanaId,
     * which starts at 0.
     */
    public OperationPrincipal() {
    }

    public String getOperatorId() {
        return operatorId;
    }

    /**
     * The parameter is named differently, but the value is stored as operatorId.
     */
    public void setOperatorId(String adminId) {
        this.operatorId = adminId;
    }

    public String getOperatorNo() {
        return operatorNo;
    }

    /**
     * The parameter is named differently, but the value is stored as operatorNo.
     */
    public void setOperatorNo(String adminNo) {
        this.operatorNo = adminNo;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserExternalId() {
        return userExternalId;
    }

    public void setUserExternalId(String userExternalId) {
        this.userExternalId = userExternalId;
    }

    public String getUserExternalNick() {
        return userExternalNick;
    }

    public void setUserExternalNick(String userExternalNick) {
        this.userExternalNick = userExternalNick;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * This is the value OperationContext.getName reports, not the result of getName below.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getFirmName() {
        return firmName;
    }

    public AccountTypeEnum getUserType() {
        return userType;
    }

    public void setUserType(AccountTypeEnum userType) {
        this.userType = userType;
    }

    /**
     * Builds 'u_' plus userId: userId '1001' gives 'u_1001', and a null userId gives 'u_null'
     * because StringBuffer appends a null String as the text 'null'.
     */
    public String getName() {
        return new StringBuffer("u_").append(getUserId()).toString();
    }

    public boolean isIdAuth() {
        return idAuth;
    }

    public void setIdAuth(boolean idAuth) {
        this.idAuth = idAuth;
    }

    public boolean isBankAuth() {
        return bankAuth;
    }

    public void setBankAuth(boolean bankAuth) {
        this.bankAuth = bankAuth;
    }

    public boolean isMobileAuth() {
        return mobileAuth;
    }

    public void setMobileAuth(boolean mobileAuth) {
        this.mobileAuth = mobileAuth;
    }

    public String getBindedMobile() {
        return bindedMobile;
    }

    public void setBindedMobile(String bindedMobile) {
        this.bindedMobile = bindedMobile;
    }

    /**
     * Derived, not stored: true only when bindedMobile has a non-whitespace character, so null, ''
     * and '  ' all give false.
     */
    public boolean isBindingMobile() {
        return StringUtil.isNotBlank(this.bindedMobile);
    }

    public void setBindingMobile(boolean bindingMobile) {
        // derived from bindedMobile, nothing to store
    }

    /**
     * @return the certified
     */
    public boolean isCertified() {
        return certified;
    }

    /**
     * @param certified
     *            the certified to set
     */
    public void setCertified(boolean certified) {
        this.certified = certified;
    }

    public boolean isBindingCA() {
        return bindingCA;
    }

    public void setBindingCA(boolean bindingCA) {
        this.bindingCA = bindingCA;
    }

    public String getLastLoginIP() {
        return lastLoginIP;
    }

    public void setLastLoginIP(String lastLoginIP) {
        this.lastLoginIP = lastLoginIP;
    }

    /**
     * Defaults to true, unlike the other boolean flags, which start false.
     */
    public boolean isEnablePayment() {
        return enablePayment;
    }

    public void setEnablePayment(boolean enablePayment) {
        this.enablePayment = enablePayment;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    /**
     * Prints every field by reflection, so added fields show up here without edits.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Depends only on userId through getName; changing userId after the object is put in a
     * hash-based collection leaves it under the old hash.
     */
    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public String getLogonId() {
        return logonId;
    }

    public void setLogonId(String logonId) {
        this.logonId = logonId;
    }

    public String getLogonIdType() {
        return logonIdType;
    }

    public void setLogonIdType(String logonIdType) {
        this.logonIdType = logonIdType;
    }

    public boolean isSignLoan() {
        return signLoan;
    }

    public void setSignLoan(boolean signLoan) {
        this.signLoan = signLoan;
    }

    public boolean isCustomer() {
        return customer;
    }

    public void setCustomer(boolean customer) {
        this.customer = customer;
    }

    /**
     * @return the customerId
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * @param customerId
     *            the customerId to set
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Returns 0 when never set, since the field is a primitive long.
     */
    public long getHavanaId() {
        return havanaId;
    }

    public void setHavanaId(long havanaId) {
        this.havanaId = havanaId;
    }
}
