/*
 * Holds one refund request for an order; it is tied to the order by the orderid string and
 * attached through XzOrders.refundOrder. refundstatus is a primitive int, so a status that was
 * never set reads 0 and can't be told apart from a status actually set to 0. The other fields are
 * objects that start null.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;

/** 退款单 */
public class XzOrdersRefund implements Serializable {

    private String refunduserid;
    private String orderid;
    /**
     * Boxed Double that is null when no amount was set, so a zero refund and a missing one differ.
     */
    private Double refundmount;
    private Long refundcreatetime;
    private String refundreason;
    private String refunddesc;
    private int refundstatus;

    public String getRefunduserid() {
        return refunduserid;
    }

    public void setRefunduserid(String refunduserid) {
        this.refunduserid = refunduserid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public Double getRefundmount() {
        return refundmount;
    }

    public void setRefundmount(Double refundmount) {
        this.refundmount = refundmount;
    }

    public Long getRefundcreatetime() {
        return refundcreatetime;
    }

    public void setRefundcreatetime(Long refundcreatetime) {
        this.refundcreatetime = refundcreatetime;
    }

    public String getRefundreason() {
        return refundreason;
    }

    public void setRefundreason(String refundreason) {
        this.refundreason = refundreason;
    }

    public String getRefunddesc() {
        return refunddesc;
    }

    public void setRefunddesc(String refunddesc) {
        this.refunddesc = refunddesc;
    }

    public int getRefundstatus() {
        return refundstatus;
    }

    public void setRefundstatus(int refundstatus) {
        this.refundstatus = refundstatus;
    }
}
