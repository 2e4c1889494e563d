/*
 * Pairs a help entry id with its title; only those two strings are held, with no body text.
 */
package com.lanvevex.xiangzhao.model.base;

import java.io.Serializable;

/** 帮助条目 */
public class BsHelp implements Serializable {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
