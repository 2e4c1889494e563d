/*
 * Holds one feedback text and its creation time; createTime is a boxed Long, so it stays null
 * until set.
 */
package com.lanvevex.xiangzhao.model.base;

import java.io.Serializable;

/** 意见反馈 */
public class BsFeedback implements Serializable {

    private String content;
    private Long createTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
