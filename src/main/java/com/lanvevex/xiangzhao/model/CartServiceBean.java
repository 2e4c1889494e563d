/*
 * Serializable data holder for one service line in the cart or order list. It has plain getters
 * and setters, with no checks and no derived values.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;

/** 购物车、下单列表中的一行服务 */
public class CartServiceBean implements Serializable {

    /**
     * The bean is Serializable, so every field, including checked, travels with it when it is put
     * into an intent or bundle.
     */
    private String serviceId;
    private String serviceName;
    private String serviceSubTitle;
    /** 图片完整地址 */
    private String serivceImage;
    /** 单价 */
    private double servicePrice;
    /** 数量 */
    private int serviceSellNum;
    /** 小计 */
    private double servicePriceTotal;
    private String servicePriceUnit;
    private String serviceLableUnit;
    /** 购物车中是否勾选 */
    private boolean checked;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceSubTitle() {
        return serviceSubTitle;
    }

    public void setServiceSubTitle(String serviceSubTitle) {
        this.serviceSubTitle = serviceSubTitle;
    }

    public String getSerivceImage() {
        return serivceImage;
    }

    public void setSerivceImage(String serivceImage) {
        this.serivceImage = serivceImage;
    }

    /**
     * Stored as a double, so sums of several prices can carry binary rounding; for example, 0.1 +
     * 0.2 gives 0.30000000000000004.
     */
    public double getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(double servicePrice) {
        this.servicePrice = servicePrice;
    }

    public int getServiceSellNum() {
        return serviceSellNum;
    }

    /**
     * Leaves servicePriceTotal untouched. The subtotal is never computed here, so whoever changes
     * the quantity must also set the total; for example, 3 at 25.5 is 76.5.
     */
    public void setServiceSellNum(int serviceSellNum) {
        this.serviceSellNum = serviceSellNum;
    }

    public double getServicePriceTotal() {
        return servicePriceTotal;
    }

    public void setServicePriceTotal(double servicePriceTotal) {
        this.servicePriceTotal = servicePriceTotal;
    }

    public String getServicePriceUnit() {
        return servicePriceUnit;
    }

    public void setServicePriceUnit(String servicePriceUnit) {
        this.servicePriceUnit = servicePriceUnit;
    }

    public String getServiceLableUnit() {
        return serviceLableUnit;
    }

    public void setServiceLableUnit(String serviceLableUnit) {
        this.serviceLableUnit = serviceLableUnit;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
