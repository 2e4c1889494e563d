/*
 * Serializable record of a recharge request: who created it, which account it is for, when it was
 * made, how much and which payment type. Fields are only stored and returned, and no value is
 * checked.
 */
package com.lanvevex.xiangzhao.model.wallet;

import java.io.Serializable;

/** 充值申请 */
public class WtRecharge implements Serializable {

    private String account;
    private String creater;
    /**
     * Creation time is kept as text, while WtWithdraw keeps its apply time as a Long.
     */
    private String createTime;
    /**
     * Boxed Double, so the amount stays null until set; the primitive type field defaults to 0
     * instead.
     */
    private Double money;
    /** 0 支付宝，1 微信 */
    private short type;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }
}
