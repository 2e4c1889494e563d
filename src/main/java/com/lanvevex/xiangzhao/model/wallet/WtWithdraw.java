/*
 * Serializable record of a withdrawal request: two account strings, the amount, the payment type
 * and the apply time. Values are only stored and returned, never validated.
 */
package com.lanvevex.xiangzhao.model.wallet;

import java.io.Serializable;

/** 提现申请 */
public class WtWithdraw implements Serializable {

    private String account;
    /**
     * Boxed Long, so it can be null until set, unlike the primitive type field, which starts at 0.
     */
    private Long applyTime;
    private Double money;
    /**
     * Stored independently of account; nothing here ties the two strings together.
     */
    private String payAccount;
    /** 0 支付宝，1 微信 */
    private short type;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Long applyTime) {
        this.applyTime = applyTime;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }
}
