/*
 * Converts between 16-character user IDs and 20-character account numbers, which are the ID
 * followed by a fixed four-character suffix, and checks whether a string is a card number. The two
 * get methods trim input and return null for anything they don't recognise, while the switch
 * methods neither trim nor validate.
 */
package com.normerix.biz.core.util;

import com.alibaba.common.lang.StringUtil;

import java.util.regex.Pattern;

public class AccountNoUtil {
    private static final String        DEFAULT_ACCOUNT_SUFFIX = "0156";
    /**
     * A card number is exactly 16 digits with a fixed four-digit prefix.
     */
    private static final String cardNoReg = "^2088[0-9]{12}$";
	private static final Pattern cardNoPattern = Pattern.compile(cardNoReg);

    
    /**
     * 用户ID转账号
     * 
     * @param userId 用户ID
     * @return 账号
     */
    public static String switchUserIdToAccountNo(String userId) {
        return userId + DEFAULT_ACCOUNT_SUFFIX;
    }

    /**
     * 账号转用户ID
     * 
     * @param accountNo 账号
     * @return userId
     */
    public static String switchAccountNoToUserId(String accountNo) {
        // Keeps the first 16 characters, the user ID part of a 20-character account number.
        return StringUtil.substring(accountNo, 0, 16);
    }

    /**
     * 获取爱贝卡账户号，16位的UserID后追加爱贝卡账户号后缀，如果本身就是正确的账号，那么直接返回
     * 
     * @param anyNo 用户ID或账号
     * @return 账号，无法识别时为null
     */
    public static String getIwAccountNo(String anyNo) {
        String accountNo = null;
        anyNo = StringUtil.trimToNull(anyNo);
        if (StringUtil.isNotEmpty(anyNo)) {
            if (anyNo.length() == 16) {
                // A 16-character ID such as 1234567890123456 gets the suffix, giving 20
                // characters; lengths other than 16 or 20 fall through to null.
                accountNo = anyNo + DEFAULT_ACCOUNT_SUFFIX;
            } else if (anyNo.length() == 20 && anyNo.endsWith(DEFAULT_ACCOUNT_SUFFIX)) {
                accountNo = anyNo;
            }
        }
        return accountNo;
    }

    /**
     * 由爱贝卡账户号获取对应的iwUserId
     * 
     * @param accountNo 账号或用户ID
     * @return 用户ID，无法识别时为null
     */
    public static String getIwUserId(String accountNo) {
        String cardNo = null;
        accountNo = StringUtil.trimToNull(accountNo);
        if (StringUtil.isNotEmpty(accountNo)) {
            if (accountNo.length() == 16) {
                cardNo = accountNo;
            } else if (accountNo.length() == 20 && accountNo.endsWith(DEFAULT_ACCOUNT_SUFFIX)) {
                cardNo = StringUtil.left(accountNo, 16);
            }
        }
        return cardNo;
    }
    
    /**
     * 是否是卡号
     * 
     * @param cardNo 卡号
     * @return 是否是卡号
     */
    public static boolean isCardNo(String cardNo) {
    	// Blank input returns false before the pattern is tried.
    	if(!StringUtil.isBlank(cardNo) && cardNoPattern.matcher(cardNo).matches()) {
    		return true;
    	}
    	return false;
    }
}
