/*
 * Serializable holder for a wallet balance, stored and returned through one getter and setter
 * pair.
 */
package com.lanvevex.xiangzhao.model.wallet;

import java.io.Serializable;

/** 钱包 */
public class MyWallet implements Serializable {

    /** 余额 */
    private Double money;

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }
}
