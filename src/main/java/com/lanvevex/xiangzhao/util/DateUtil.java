/*
 * Formats epoch milliseconds as year-month-day hour:minute text in the device's default time zone.
 */
package com.lanvevex.xiangzhao.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    // 毫秒时间转为 年-月-日 时:分
    public static String getFormatDateYMDHM(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
