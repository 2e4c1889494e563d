/*
 * Shared constants and static state: the server address, the key parts and image options filled in
 * at startup, and the integer codes for order and refund states.
 */
package com.lanvevex.xiangzhao.common;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 常量
 */
public class Constants {

    // 服务器地址, 由设置 xiangzhao.server 指定, 默认本机
    public static final String SERVER = System.getProperty("xiangzhao.server", "http://127.0.0.1:8080/XZ/");

    // RSA 公钥, 启动时由 MyApplication.initEnceptData 写入
    public static String PUBLIC_N;
    /**
     * Null until written at startup, like the image options below, so code that reads these
     * earlier sees null.
     */
    public static String PUBLIC_E;

    // 图片显示配置, 由 MyApplication.initImageLoader 写入
    public static DisplayImageOptions imegeServiceRoundOptions;
    public static DisplayImageOptions imegeServiceOptions;
    public static DisplayImageOptions imegeHeaderRoundOptions;
    public static DisplayImageOptions imegeHeaderOptions;
    public static DisplayImageOptions imegeBannerOptions;

    // 订单状态: 待付款, 待服务, 待确认, 已完成, 退款
    public static final int ORDER_STATUS_DFK = 1;
    /**
     * Compared as plain ints, so these values must match the codes carried in the order data.
     */
    public static final int ORDER_STATUS_DFW = 2;
    public static final int ORDER_STATUS_DQR = 3;
    public static final int ORDER_STATUS_YWC = 4;
    public static final int ORDER_STATUS_TK = 5;

    // 退款状态: 同意退款, 拒绝退款 (1 为退款中)
    public static final int ORDER_REFUND_STATUS_TK_YES = 2;
    public static final int ORDER_REFUND_STATUS_TK_NO = 3;
}
