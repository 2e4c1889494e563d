/*
 * Describes a customer's custom request, together with who posted it, where it is, its images and
 * the bids made on it. The address appears twice: customaddress holds an id and xzUserAddress
 * holds the full object, and this class does not keep the two in step. Each bid can point back
 * through XzCustomBid.xzCustom, so a fully filled graph is cyclic; Java serialization keeps such
 * shared references intact.
 */
package com.lanvevex.xiangzhao.model;

import com.lanvevex.xiangzhao.model.base.BsUser;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/** 定制需求 */
public class XzCustom implements Serializable {

    private String id;
    private String customname;
    private String customdesc;
    private String customcatalogid;
    /**
     * Boxed Long, so it is null when unset; no unit is fixed by this class.
     */
    private Long createtime;
    /**
     * Id of the poster. When customUser is set it carries the same user as an object, and nothing
     * here checks that the two match.
     */
    private String createuserid;
    /** 地址 ID */
    private String customaddress;
    private String custommobile;
    private String citycode;
    private String cityname;
    private String provincename;
    /**
     * BigDecimal keeps the coordinate digits exactly. equals also compares scale, so 30.5 and
     * 30.50 are unequal, while compareTo returns 0 for them.
     */
    private BigDecimal lat;
    private BigDecimal lon;
    private BsUser customUser;
    private XzUserAddress xzUserAddress;
    /**
     * Starts null, not empty, so callers that iterate over it must check for null first.
     */
    private List<ImageInfo> listImages;
    private List<XzCustomBid> customBidList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomname() {
        return customname;
    }

    public void setCustomname(String customname) {
        this.customname = customname;
    }

    public String getCustomdesc() {
        return customdesc;
    }

    public void setCustomdesc(String customdesc) {
        this.customdesc = customdesc;
    }

    public String getCustomcatalogid() {
        return customcatalogid;
    }

    public void setCustomcatalogid(String customcatalogid) {
        this.customcatalogid = customcatalogid;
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

    public String getCustomaddress() {
        return customaddress;
    }

    public void setCustomaddress(String customaddress) {
        this.customaddress = customaddress;
    }

    public String getCustommobile() {
        return custommobile;
    }

    public void setCustommobile(String custommobile) {
        this.custommobile = custommobile;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    public BigDecimal getLat() {
        return lat;
    }

    public void setLat(BigDecimal lat) {
        this.lat = lat;
    }

    public BigDecimal getLon() {
        return lon;
    }

    public void setLon(BigDecimal lon) {
        this.lon = lon;
    }

    public BsUser getCustomUser() {
        return customUser;
    }

    public void setCustomUser(BsUser customUser) {
        this.customUser = customUser;
    }

    public XzUserAddress getXzUserAddress() {
        return xzUserAddress;
    }

    public void setXzUserAddress(XzUserAddress xzUserAddress) {
        this.xzUserAddress = xzUserAddress;
    }

    public List<ImageInfo> getListImages() {
        return listImages;
    }

    /**
     * Stores the caller's list itself with no copy, so later changes to that list show through
     * this request.
     */
    public void setListImages(List<ImageInfo> listImages) {
        this.listImages = listImages;
    }

    /**
     * Returns the stored list directly; adding or removing bids through it changes this request.
     */
    public List<XzCustomBid> getCustomBidList() {
        return customBidList;
    }

    public void setCustomBidList(List<XzCustomBid> customBidList) {
        this.customBidList = customBidList;
    }
}
