/*
 * Describes one service offered by a shop: its texts, category, shop, price, counters, status,
 * location, creator and images. The shop appears both as the serviceshopid id and as the
 * serviceShop object. XzShop.shopServices can point back here, so a fully filled graph is cyclic,
 * and Java serialization keeps such back-references intact. Boxed fields start null and the
 * boolean starts false, so prices, counts and status need null checks before they are unboxed.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/** 服务 */
public class XzService implements Serializable {

    private String id;
    private String servicename;
    private String servicedesc;
    private String servicebuydesc;
    /** 单位文字 */
    private String serviceunitid;
    /**
     * Matches an XzCatalog id; this class holds only the id, with no catalog object.
     */
    private String servicecatalogid;
    private String serviceshopid;
    /**
     * BigDecimal holds the price exactly. equals also compares scale, so 10.0 and 10.00 are
     * unequal, while compareTo returns 0 for them.
     */
    private BigDecimal serviceprice;
    /**
     * Boxed Integer, so a service with no count set reads null, not 0; summing over several
     * services must treat null separately.
     */
    private Integer servicesellsum;
    /**
     * Also boxed, with the same null rule as servicesellsum.
     */
    private Integer evaCount;
    /** 1 上架，2 下架，3 删除 */
    private Integer status;
    /**
     * BigDecimal, like XzCustom.lat, so the two can be compared without a float conversion.
     */
    private BigDecimal lat;
    private BigDecimal lon;
    private String citycode;
    private String cityname;
    private String provincename;
    private String createuserid;
    private Long createtime;
    /**
     * Primitive boolean defaulting to false. With isCollected as its getter, bean tools see a
     * property named collected.
     */
    private boolean collected;
    /**
     * Nothing here keeps it in step with collected, so a true flag may still come with a null id.
     */
    private String collectedId;
    private String serviceUserToken;
    private String serviceUserName;
    /**
     * Object form of serviceshopid; its shopServices list may hold this same service again.
     */
    private XzShop serviceShop;
    /**
     * Starts null. The getter and setter pass the same list reference with no copy.
     */
    private List<ImageInfo> listImages;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public String getServicedesc() {
        return servicedesc;
    }

    public void setServicedesc(String servicedesc) {
        this.servicedesc = servicedesc;
    }

    public String getServicebuydesc() {
        return servicebuydesc;
    }

    public void setServicebuydesc(String servicebuydesc) {
        this.servicebuydesc = servicebuydesc;
    }

    public String getServiceunitid() {
        return serviceunitid;
    }

    public void setServiceunitid(String serviceunitid) {
        this.serviceunitid = serviceunitid;
    }

    public String getServicecatalogid() {
        return servicecatalogid;
    }

    public void setServicecatalogid(String servicecatalogid) {
        this.servicecatalogid = servicecatalogid;
    }

    public String getServiceshopid() {
        return serviceshopid;
    }

    public void setServiceshopid(String serviceshopid) {
        this.serviceshopid = serviceshopid;
    }

    public BigDecimal getServiceprice() {
        return serviceprice;
    }

    public void setServiceprice(BigDecimal serviceprice) {
        this.serviceprice = serviceprice;
    }

    public Integer getServicesellsum() {
        return servicesellsum;
    }

    public void setServicesellsum(Integer servicesellsum) {
        this.servicesellsum = servicesellsum;
    }

    public Integer getEvaCount() {
        return evaCount;
    }

    public void setEvaCount(Integer evaCount) {
        this.evaCount = evaCount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public String getCreateuserid() {
        return createuserid;
    }

    public void setCreateuserid(String createuserid) {
        this.createuserid = createuserid;
    }

    public Long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Long createtime) {
        this.createtime = createtime;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public String getCollectedId() {
        return collectedId;
    }

    public void setCollectedId(String collectedId) {
        this.collectedId = collectedId;
    }

    public String getServiceUserToken() {
        return serviceUserToken;
    }

    public void setServiceUserToken(String serviceUserToken) {
        this.serviceUserToken = serviceUserToken;
    }

    public String getServiceUserName() {
        return serviceUserName;
    }

    public void setServiceUserName(String serviceUserName) {
        this.serviceUserName = serviceUserName;
    }

    public XzShop getServiceShop() {
        return serviceShop;
    }

    public void setServiceShop(XzShop serviceShop) {
        this.serviceShop = serviceShop;
    }

    public List<ImageInfo> getListImages() {
        return listImages;
    }

    public void setListImages(List<ImageInfo> listImages) {
        this.listImages = listImages;
    }
}
