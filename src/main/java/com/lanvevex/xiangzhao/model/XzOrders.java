/*
 * Represents an order with its status, amount, creation time, delivery address, buyer and seller,
 * an optional refund and the lines it covers. The address is held as separate strings rather than
 * a reference to XzUserAddress, so changing an XzUserAddress object does not alter an order's
 * fields. Each entry in serviceLinkList uses its linktype to say whether it refers to a service or
 * to a custom bid.
 */
package com.lanvevex.xiangzhao.model;

import com.lanvevex.xiangzhao.model.base.BsUser;
import java.io.Serializable;
import java.util.List;

/** 订单 */
public class XzOrders implements Serializable {

    private String id;
    /**
     * Boxed Integer whose values are not defined here; it may be null, and unboxing null throws
     * NullPointerException.
     */
    private Integer orderstatus;
    /**
     * Boxed Double that may be null; service prices are BigDecimal, so moving a value between the
     * two is an explicit conversion.
     */
    private Double orderamount;
    private Long ordercreatetime;
    /** 0 未评价 */
    private int isPj;
    private String orderdesc;
    private String addressusername;
    private String addressusermoblie;
    private String addressprovince;
    private String addresscity;
    private String addressarea;
    private String addressdetails;
    /**
     * The seller and buyerUser are separate objects and may be the same or shared instances;
     * nothing here compares them.
     */
    private BsUser sellerUser;
    private BsUser buyerUser;
    /**
     * Null until set, so reading getRefundstatus through it needs a null check first.
     */
    private XzOrdersRefund refundOrder;
    /**
     * Starts null. The getter returns this same list, so edits made through it change the order.
     */
    private List<XzOrdersServicesLink> serviceLinkList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(Integer orderstatus) {
        this.orderstatus = orderstatus;
    }

    public Double getOrderamount() {
        return orderamount;
    }

    public void setOrderamount(Double orderamount) {
        this.orderamount = orderamount;
    }

    public Long getOrdercreatetime() {
        return ordercreatetime;
    }

    public void setOrdercreatetime(Long ordercreatetime) {
        this.ordercreatetime = ordercreatetime;
    }

    public int getIsPj() {
        return isPj;
    }

    public void setIsPj(int isPj) {
        this.isPj = isPj;
    }

    public String getOrderdesc() {
        return orderdesc;
    }

    public void setOrderdesc(String orderdesc) {
        this.orderdesc = orderdesc;
    }

    public String getAddressusername() {
        return addressusername;
    }

    public void setAddressusername(String addressusername) {
        this.addressusername = addressusername;
    }

    public String getAddressusermoblie() {
        return addressusermoblie;
    }

    public void setAddressusermoblie(String addressusermoblie) {
        this.addressusermoblie = addressusermoblie;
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

    public String getAddressarea() {
        return addressarea;
    }

    public void setAddressarea(String addressarea) {
        this.addressarea = addressarea;
    }

    public String getAddressdetails() {
        return addressdetails;
    }

    public void setAddressdetails(String addressdetails) {
        this.addressdetails = addressdetails;
    }

    public BsUser getSellerUser() {
        return sellerUser;
    }

    public void setSellerUser(BsUser sellerUser) {
        this.sellerUser = sellerUser;
    }

    public BsUser getBuyerUser() {
        return buyerUser;
    }

    public void setBuyerUser(BsUser buyerUser) {
        this.buyerUser = buyerUser;
    }

    public XzOrdersRefund getRefundOrder() {
        return refundOrder;
    }

    public void setRefundOrder(XzOrdersRefund refundOrder) {
        this.refundOrder = refundOrder;
    }

    public List<XzOrdersServicesLink> getServiceLinkList() {
        return serviceLinkList;
    }

    public void setServiceLinkList(List<XzOrdersServicesLink> serviceLinkList) {
        this.serviceLinkList = serviceLinkList;
    }
}
