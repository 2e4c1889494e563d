/*
 * Ties one order line to either a service or a custom bid; linktype picks which of xzService or
 * xzCustomBid to read.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;

/** 订单与服务（或定制报价）的关联 */
public class XzOrdersServicesLink implements Serializable {

    /** 1 服务，其他为定制 */
    private int linktype;
    /**
     * A single id field serves both cases; nothing here checks it against the object that linktype
     * selects.
     */
    private String serviceId;
    private XzService xzService;
    private XzCustomBid xzCustomBid;

    public int getLinktype() {
        return linktype;
    }

    /**
     * linktype is a primitive int, so a link that was never given a type reads 0 and therefore
     * counts as custom.
     */
    public void setLinktype(int linktype) {
        this.linktype = linktype;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public XzService getXzService() {
        return xzService;
    }

    public void setXzService(XzService xzService) {
        this.xzService = xzService;
    }

    public XzCustomBid getXzCustomBid() {
        return xzCustomBid;
    }

    public void setXzCustomBid(XzCustomBid xzCustomBid) {
        this.xzCustomBid = xzCustomBid;
    }
}
