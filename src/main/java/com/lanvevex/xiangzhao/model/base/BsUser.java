/*
 * Describes an account: login name, display name, password hash, rongtoken, portrait, phone, sex,
 * payment-password hash, seller flag and an optional XzShop. Orders, bids, custom requests and
 * evaluations embed it as buyer, seller, bidder, poster or evaluator, so one user object may be
 * shared across an object graph.
 */
package com.lanvevex.xiangzhao.model.base;

import com.lanvevex.xiangzhao.model.XzShop;
import java.io.Serializable;

/** 用户 */
public class BsUser implements Serializable {

    private String id;
    private String account;
    private String userName;
    /** 登录密码 MD5 */
    private String pass;
    private String rongtoken;
    private String portraitUri;
    private String telephone;
    /**
     * Boxed Integer with no values defined here; null means unset.
     */
    private Integer sex;
    /** 支付密码 MD5，空表示未设置 */
    private String signature;
    /** 1 为商家 */
    private int isseller;
    /**
     * XzShop.shopuserid holds the owner id in the other direction; nothing here sets one from the
     * other.
     */
    private XzShop userShop;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getRongtoken() {
        return rongtoken;
    }

    public void setRongtoken(String rongtoken) {
        this.rongtoken = rongtoken;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Primitive int, so a user object built without this value reads 0 and counts as not a seller.
     */
    public int getIsseller() {
        return isseller;
    }

    public void setIsseller(int isseller) {
        this.isseller = isseller;
    }

    public XzShop getUserShop() {
        return userShop;
    }

    public void setUserShop(XzShop userShop) {
        this.userShop = userShop;
    }
}
