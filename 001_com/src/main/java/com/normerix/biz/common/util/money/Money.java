/*
 * Amount held as whole cents, built from yuan and printed back as yuan with two decimals.
 */
package com.normerix.biz.common.util.money;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 金额（人民币），内部以分保存。
 */
public class Money implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 金额，单位分 */
    private long              cent;

    /**
     * @param yuan 以元为单位的金额，如 "12.34"
     */
    public Money(String yuan) {
        // Half-even rounding turns "12.345" into 1234 cents and "12.355" into 1236.
        this(new BigDecimal(yuan), BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * @param yuan 以元为单位的金额
     * @param roundingMode 换算成分时的舍入方式（BigDecimal.ROUND_*）
     */
    public Money(BigDecimal yuan, int roundingMode) {
        // longValueExact throws ArithmeticException when the cents do not fit in a long.
        this.cent = yuan.movePointRight(2).setScale(0, roundingMode).longValueExact();
    }

    /**
     * @return 以元为单位的金额，两位小数
     */
    public String toString() {
        // valueOf(cent, 2) turns 1234 into "12.34" and -5 into "-0.05".
        return BigDecimal.valueOf(cent, 2).toString();
    }
}
