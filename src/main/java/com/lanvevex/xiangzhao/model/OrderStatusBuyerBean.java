/*
 * Serializable holder of a buyer's order counts by state, with plain accessors and nothing
 * derived.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;

/** 买家各状态订单数 */
public class OrderStatusBuyerBean implements Serializable {

    /** 待付款 */
    private int dfkCount;
    /** 待服务 */
    private int dfwCount;
    /** 待确认 */
    private int dqrCount;
    /** 退款 */
    private int tkCount;
    /** 全部订单 */
    private int orderCount;
    /** 定制 */
    private int customCount;

    /**
     * Every count is an int that defaults to 0, so a count never set reads as zero.
     */
    public int getDfkCount() {
        return dfkCount;
    }

    public void setDfkCount(int dfkCount) {
        this.dfkCount = dfkCount;
    }

    public int getDfwCount() {
        return dfwCount;
    }

    public void setDfwCount(int dfwCount) {
        this.dfwCount = dfwCount;
    }

    public int getDqrCount() {
        return dqrCount;
    }

    public void setDqrCount(int dqrCount) {
        this.dqrCount = dqrCount;
    }

    public int getTkCount() {
        return tkCount;
    }

    public void setTkCount(int tkCount) {
        this.tkCount = tkCount;
    }

    /**
     * orderCount is stored, not summed, so it need not equal the sum of the other counts; each
     * field is set on its own.
     */
    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getCustomCount() {
        return customCount;
    }

    public void setCustomCount(int customCount) {
        this.customCount = customCount;
    }
}
