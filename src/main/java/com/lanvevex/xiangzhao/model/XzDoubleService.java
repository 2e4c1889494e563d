/*
 * Groups two services for one home-page row. Nothing here requires both sides, so either may be
 * null and readers should check each.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;

/** 首页一行的两个服务 */
public class XzDoubleService implements Serializable {

    private XzService leftService;
    private XzService rightService;

    public XzService getLeftService() {
        return leftService;
    }

    public void setLeftService(XzService leftService) {
        this.leftService = leftService;
    }

    public XzService getRightService() {
        return rightService;
    }

    public void setRightService(XzService rightService) {
        this.rightService = rightService;
    }
}
