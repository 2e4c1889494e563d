/*
 * Holds one evaluation of a service on an order: who gave it, a remark, three scores and when it
 * was made, plus the service and user objects. The order, service and appraiser are linked by id
 * strings. xzService and bsUser are optional filled-in objects that nothing here checks against
 * orderId, serviceId or appraiser.
 */
package com.lanvevex.xiangzhao.model;

import com.lanvevex.xiangzhao.model.base.BsUser;
import java.io.Serializable;

/** 服务评价 */
public class XzServiceEvaluate implements Serializable {

    private String orderId;
    private String serviceId;
    private String appraiser;
    private String remark;
    /**
     * The scores are primitive floats, so an unset score reads 0.0 and can't be told apart from a
     * real zero; no range is enforced here.
     */
    private float serverScore;
    private float efficiencyScore;
    private float attitudeScore;
    /**
     * Boxed Long, null when unset. Its camel-case name differs from createtime in the other
     * models, which matters to anything that maps fields by name.
     */
    private Long createTime;
    private XzService xzService;
    private BsUser bsUser;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getAppraiser() {
        return appraiser;
    }

    public void setAppraiser(String appraiser) {
        this.appraiser = appraiser;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public float getServerScore() {
        return serverScore;
    }

    public void setServerScore(float serverScore) {
        this.serverScore = serverScore;
    }

    public float getEfficiencyScore() {
        return efficiencyScore;
    }

    public void setEfficiencyScore(float efficiencyScore) {
        this.efficiencyScore = efficiencyScore;
    }

    public float getAttitudeScore() {
        return attitudeScore;
    }

    public void setAttitudeScore(float attitudeScore) {
        this.attitudeScore = attitudeScore;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public XzService getXzService() {
        return xzService;
    }

    public void setXzService(XzService xzService) {
        this.xzService = xzService;
    }

    public BsUser getBsUser() {
        return bsUser;
    }

    public void setBsUser(BsUser bsUser) {
        this.bsUser = bsUser;
    }
}
