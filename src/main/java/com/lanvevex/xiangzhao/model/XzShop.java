/*
 * Describes a shop with its name, description, contact number, service hours, status, category,
 * owner, images and, optionally, the services it offers. Service hours are free Strings, so no
 * format or start-before-end rule is checked. Category and owner are ids, with shopCatalog as an
 * optional matching object. shopServices can refer back to this shop through
 * XzService.serviceShop.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;
import java.util.List;

/** 店铺 */
public class XzShop implements Serializable {

    private String id;
    private String shopname;
    private String shopdesc;
    private String shopservicemobile;
    /**
     * Stored as text with no parsing. Comparing two times as strings orders them correctly only if
     * both share one fixed-width format, for example 09:00 before 18:30.
     */
    private String shopservicestarttime;
    private String shopserviceendtime;
    /** 1 营业，2 暂停 */
    private Integer status;
    private String shopcatalogid;
    /**
     * Owner id. BsUser.userShop links in the other direction, and nothing keeps the two in step.
     */
    private String shopuserid;
    /**
     * Optional object form of shopcatalogid; it may be null even when the id is set.
     */
    private XzCatalog shopCatalog;
    private List<ImageInfo> listImages;
    /**
     * Starts null. The getter returns this list itself, so adding to it changes the shop.
     */
    private List<XzService> shopServices;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getShopdesc() {
        return shopdesc;
    }

    public void setShopdesc(String shopdesc) {
        this.shopdesc = shopdesc;
    }

    public String getShopservicemobile() {
        return shopservicemobile;
    }

    public void setShopservicemobile(String shopservicemobile) {
        this.shopservicemobile = shopservicemobile;
    }

    public String getShopservicestarttime() {
        return shopservicestarttime;
    }

    public void setShopservicestarttime(String shopservicestarttime) {
        this.shopservicestarttime = shopservicestarttime;
    }

    public String getShopserviceendtime() {
        return shopserviceendtime;
    }

    public void setShopserviceendtime(String shopserviceendtime) {
        this.shopserviceendtime = shopserviceendtime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getShopcatalogid() {
        return shopcatalogid;
    }

    public void setShopcatalogid(String shopcatalogid) {
        this.shopcatalogid = shopcatalogid;
    }

    public String getShopuserid() {
        return shopuserid;
    }

    public void setShopuserid(String shopuserid) {
        this.shopuserid = shopuserid;
    }

    public XzCatalog getShopCatalog() {
        return shopCatalog;
    }

    public void setShopCatalog(XzCatalog shopCatalog) {
        this.shopCatalog = shopCatalog;
    }

    public List<ImageInfo> getListImages() {
        return listImages;
    }

    public void setListImages(List<ImageInfo> listImages) {
        this.listImages = listImages;
    }

    public List<XzService> getShopServices() {
        return shopServices;
    }

    public void setShopServices(List<XzService> shopServices) {
        this.shopServices = shopServices;
    }
}
