/*
 * Records one favourite made by a user. collectiontype decides which of xzService or xzShop is the
 * real target of collectionid. Nothing here enforces that choice: both objects can be set, or
 * neither, and collectiontype is an Integer that may be null.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;

/** 收藏 */
public class XzCollection implements Serializable {

    private String id;
    /** 被收藏的服务或店铺 ID */
    private String collectionid;
    /** 0 服务，1 店铺 */
    private Integer collectiontype;
    private String collectionuserid;
    /**
     * Boxed Long, so an unset time reads null rather than 0.
     */
    private Long collectiontime;
    /**
     * Boxed Integer with no values defined here; unboxing a null status in a comparison throws
     * NullPointerException.
     */
    private Integer status;
    /**
     * Meaningful only when collectiontype is 0; for a type 1 favourite, xzShop is the object to
     * read.
     */
    private XzService xzService;
    private XzShop xzShop;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCollectionid() {
        return collectionid;
    }

    public void setCollectionid(String collectionid) {
        this.collectionid = collectionid;
    }

    public Integer getCollectiontype() {
        return collectiontype;
    }

    public void setCollectiontype(Integer collectiontype) {
        this.collectiontype = collectiontype;
    }

    public String getCollectionuserid() {
        return collectionuserid;
    }

    public void setCollectionuserid(String collectionuserid) {
        this.collectionuserid = collectionuserid;
    }

    public Long getCollectiontime() {
        return collectiontime;
    }

    public void setCollectiontime(Long collectiontime) {
        this.collectiontime = collectiontime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public XzService getXzService() {
        return xzService;
    }

    public void setXzService(XzService xzService) {
        this.xzService = xzService;
    }

    public XzShop getXzShop() {
        return xzShop;
    }

    public void setXzShop(XzShop xzShop) {
        this.xzShop = xzShop;
    }
}
