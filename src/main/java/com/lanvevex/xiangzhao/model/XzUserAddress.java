/*
 * Holds one saved delivery address of a user, split into name, phone, province, city, county and
 * detail strings. XzOrders keeps the same parts in its own fields and names the county
 * addressarea, so filling an order from an address copies the parts field by field.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;

/** 收货地址 */
public class XzUserAddress implements Serializable {

    private String id;
    private String addressusername;
    private String addressmobile;
    private String addressprovince;
    private String addresscity;
    private String addresscounty;
    private String addressdetails;
    /** 1 默认 */
    private int isdefault;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddressusername() {
        return addressusername;
    }

    public void setAddressusername(String addressusername) {
        this.addressusername = addressusername;
    }

    public String getAddressmobile() {
        return addressmobile;
    }

    public void setAddressmobile(String addressmobile) {
        this.addressmobile = addressmobile;
    }

    public String getAddressprovince() {
        return addressprovince;
    }

    public void setAddressprovince(String addressprovince) {
        this.addressprovince = addressprovince;
    }

    public String getAddresscity() {
        return addresscity;
    }

    public void setAddresscity(String addresscity) {
        this.addresscity = addresscity;
    }

    public String getAddresscounty() {
        return addresscounty;
    }

    public void setAddresscounty(String addresscounty) {
        this.addresscounty = addresscounty;
    }

    public String getAddressdetails() {
        return addressdetails;
    }

    public void setAddressdetails(String addressdetails) {
        this.addressdetails = addressdetails;
    }

    /**
     * Primitive int, so an address never given a value reads 0, which is not the default marker.
     */
    public int getIsdefault() {
        return isdefault;
    }

    /**
     * Changes only this object; keeping a single default per user is not handled in this class.
     */
    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }
}
