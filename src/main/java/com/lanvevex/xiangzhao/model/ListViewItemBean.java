/*
 * Pairs a row position with an untyped view object; readers must cast viewItem back to the type
 * they stored.
 */
package com.lanvevex.xiangzhao.model;

import java.io.Serializable;

/** 列表按钮的标签：行号和行视图 */
public class ListViewItemBean implements Serializable {

    private int position;
    private Object viewItem;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Object getViewItem() {
        return viewItem;
    }

    public void setViewItem(Object viewItem) {
        this.viewItem = viewItem;
    }
}
