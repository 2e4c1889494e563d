/*
 * Computes the great-circle distance in metres between two latitude/longitude points given in
 * degrees, using the haversine formula on a sphere of the equatorial radius.
 */
package com.lanvevex.xiangzhao.util;

/**
 * 地图相关计算
 */
public class MapUtils {

    // 地球赤道半径，单位米
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 两点经纬度之间的球面距离，单位米。
     * 第二个点的经纬度可以是 Double 或 BigDecimal（服务和需求的坐标类型不同）。
     */
    public static double getDistance(double lat1, double lon1, Number lat2, Number lon2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2.doubleValue());
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lon1) - Math.toRadians(lon2.doubleValue());
        // s is the central angle in radians; times the radius it gives metres, so one degree of
        // latitude along a meridian is about 111319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }
}
