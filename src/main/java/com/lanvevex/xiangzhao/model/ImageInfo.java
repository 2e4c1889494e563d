/*
 * Serializable pair of an image id and its url, with plain accessors.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;

/** 图片信息 */
public class ImageInfo implements Serializable {

    /** 图片 ID */
    private String id;
    /** 图片相对路径，以 / 开头 */
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stored as given; no leading slash is added or checked.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
