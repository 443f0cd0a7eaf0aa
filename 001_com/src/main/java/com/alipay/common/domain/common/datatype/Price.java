/*
 * Holds a price as a BigDecimal count of cents. It is built either from a yuan string, shifted two
 * places right, or directly from cents, and it converts back to yuan for display and for totals.
 */
package com.alipay.common.domain.common.datatype;

import com.normerix.biz.common.util.money.Money;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * @PrivateApi 
 * 价格类型， 价格单位为分, 1 yuan = 100 cent
 *
 */
public class Price implements Serializable {

    private static final long serialVersionUID = 8993533578547862073L;
    
    /**
     * 价格
     */
    private BigDecimal        cent             = new BigDecimal(0);

    /**
     * 构造函数
     */
    public Price() {
    }

    /**
     * 构造函数
     * 
     * @param strYuan
     */
    public Price(String strYuan) {
        // For example, "12.34" becomes 1234 cents.
        this.cent = new BigDecimal(strYuan).movePointRight(2);
    }

    /**
     * 构造函数
     * 
     * @param cent
     */
    public Price(BigDecimal cent) {
        this.cent = cent;
    }
    
    /**
     * 获取单价
     * 
     * @return
     */
    public BigDecimal getYuan() {
        return this.cent.movePointLeft(2);
    }
    
    /**
     * 计算数量*单价
     * @param count
     * @return
     */
    public Money getSum(long count){
        // Multiplies the cents by the count before shifting to yuan, for example 1234 cents times
        // 3 is 3702, passed to Money as 37.02 with ROUND_UNNECESSARY.
        return new Money(this.cent.multiply(new BigDecimal(count)).movePointLeft(2),BigDecimal.ROUND_UNNECESSARY);
    }

    public BigDecimal getCent() {
        return cent;
    }

    public void setCent(BigDecimal cent) {
        this.cent = cent;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getYuan().toString();
    }

}
