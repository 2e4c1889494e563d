/*
 * Pairs a service category id with its display name; XzShop refers to it by shopcatalogid and
 * through shopCatalog.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;

/** 服务分类 */
public class XzCatalog implements Serializable {

    private String id;
    private String catalogname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCatalogname() {
        return catalogname;
    }

    public void setCatalogname(String catalogname) {
        this.catalogname = catalogname;
    }
}
