/*
 * Maps sex codes to labels and back through one label table, and builds the hourly list of shop
 * opening times. Index 0 is the unset label, and both the selectable list and the reverse lookup
 * skip it.
 */
package com.lanvevex.xiangzhao.util;

import java.util.ArrayList;

/**
 * 字典数据：性别、店铺营业时间
 */
public class DicDataUtil {

    // 性别：0 未设置，1 男，2 女
    private static final String[] SEX_LABELS = {"未设置", "男", "女"};

    /**
     * 性别值转显示文字，未知的值显示“未设置”
     */
    public static String getSexStr(Integer sex) {
        // Null, 0, negative values and values of 3 or more all fall through to the unset label.
        if (sex != null && sex > 0 && sex < SEX_LABELS.length) {
            return SEX_LABELS[sex];
        }
        return SEX_LABELS[0];
    }

    /**
     * 可选的性别文字
     */
    public static ArrayList<String> getSexList() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 1; i < SEX_LABELS.length; i++) {
            list.add(SEX_LABELS[i]);
        }
        return list;
    }

    /**
     * 性别文字转值，未知的文字为 0
     */
    public static Integer getSexInteger(String label) {
        // The loop starts at 1, so the unset label itself also gives 0, through the fallback.
        for (int i = 1; i < SEX_LABELS.length; i++) {
            if (SEX_LABELS[i].equals(label)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 店铺营业时间可选项：00:00 到 24:00，每小时一项，共25项
     */
    public static String[] getShopTimesArray() {
        String[] times = new String[25];
        for (int i = 0; i < times.length; i++) {
            // Hours below 10 get a leading zero: 7 becomes "07:00", and the last entry is "24:00".
            times[i] = (i < 10 ? "0" + i : "" + i) + ":00";
        }
        return times;
    }
}
