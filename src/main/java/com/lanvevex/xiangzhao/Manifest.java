/*
 * Holds the app's custom permission name as one string constant.
 */
package com.lanvevex.xiangzhao;

public final class Manifest {

    public static final class permission {
        public static final String xiangzhao = "getui.permission.GetuiService.com.xchl.xiangzhao";
    }
}
