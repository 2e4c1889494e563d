/*
 * Carries the image path of one home-page advertisement; url stays null until its setter is
 * called.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;

/** 首页广告 */
public class XzAdvertis implements Serializable {

    /** 广告图片相对路径，以 / 开头 */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
