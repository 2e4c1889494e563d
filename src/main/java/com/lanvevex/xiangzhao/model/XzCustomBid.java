/*
 * Holds one price offer on a custom request: the amount, a description, its creator, the bidder
 * and the request it targets. customid and xzCustom name the same request in two forms, and
 * biduserid and bidUser name the same bidder. Nothing here keeps either pair aligned.
 */
package com.lanvevex.xiangzhao.model;

import com.lanvevex.xiangzhao.model.base.BsUser;
import java.io.Serializable;

/** 定制报价 */
public class XzCustomBid implements Serializable {

    private String id;
    /**
     * Boxed Double, while XzService.serviceprice is a BigDecimal, so mixing the two needs an
     * explicit conversion such as BigDecimal.valueOf; a null value throws if unboxed.
     */
    private Double bidprice;
    private String biddesc;
    private Long createtime;
    private String createuserid;
    private String customid;
    private String biduserid;
    /**
     * Boxed Integer with no meaning defined here; a null status throws NullPointerException when
     * unboxed.
     */
    private Integer status;
    private BsUser bidUser;
    private XzCustom xzCustom;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getBidprice() {
        return bidprice;
    }

    public void setBidprice(Double bidprice) {
        this.bidprice = bidprice;
    }

    public String getBiddesc() {
        return biddesc;
    }

    public void setBiddesc(String biddesc) {
        this.biddesc = biddesc;
    }

    public Long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Long createtime) {
        this.createtime = createtime;
    }

    public String getCreateuserid() {
        return createuserid;
    }

    public void setCreateuserid(String createuserid) {
        this.createuserid = createuserid;
    }

    public String getCustomid() {
        return customid;
    }

    public void setCustomid(String customid) {
        this.customid = customid;
    }

    public String getBiduserid() {
        return biduserid;
    }

    public void setBiduserid(String biduserid) {
        this.biduserid = biduserid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public BsUser getBidUser() {
        return bidUser;
    }

    public void setBidUser(BsUser bidUser) {
        this.bidUser = bidUser;
    }

    public XzCustom getXzCustom() {
        return xzCustom;
    }

    public void setXzCustom(XzCustom xzCustom) {
        this.xzCustom = xzCustom;
    }
}
