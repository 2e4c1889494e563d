/*
 * Read-only view of an array for WheelView: the item count and each item's text come straight from
 * the array.
 */
package com.lanvevex.xiangzhao.view.wheelview;

/**
 * 用数组做数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> {

    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * 第index项的文字
     */
    public String getItem(int index) {
        // Text comes from toString, so items must not be null and index must be in range.
        return items[index].toString();
    }
}
