/*
 * Reply wrapper parsed from server responses. Callers test status against "1", show message
 * otherwise, and parse content again into the target type.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;

/** 接口返回的统一结构 */
public class JsonBean implements Serializable {

    /** "1" 表示成功 */
    private String status;
    /** 提示信息 */
    private String message;
    /** 内容（对象、数组或字符串的 JSON 文本） */
    private String content;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContent() {
        return content;
    }

    /**
     * content holds JSON as text, so the outer parse leaves it for a second step.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
