/*
 * Static helpers used across the app: named SharedPreferences files for user data, location,
 * search history and the guide version, the manifest version code, a mobile number check, dp-to-px
 * conversion, catalog id to name lookup, list chunking and a file Uri for camera photos. The
 * catalog table is filled once in the static initializer and is only read afterwards.
 */
package com.lanvevex.xiangzhao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.lanvevex.xiangzhao.model.XzCatalog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用工具
 */
public class AppUtils {

    // 服务分类, 编号与搜索页热门分类一致
    private static final Map<String, String> CATALOG_NAMES = new HashMap<>();

    static {
        String[] names = {"家政", "按摩", "汽车", "维修", "丽人", "外卖", "配送", "家居", "其他"};
        for (int i = 0; i < names.length; i++) {
            // Ids start at "1", so names[0] maps to "1" and the ninth name to "9"; any other id
            // has no entry.
            CATALOG_NAMES.put(String.valueOf(i + 1), names[i]);
        }
    }

    // 用户信息
    public static SharedPreferences getUserSharedPreferences(Context context) {
        return context.getSharedPreferences("sp_user_config", Context.MODE_PRIVATE);
    }

    public static void cleanUserSharedPreferences(Context context) {
        // commit() writes synchronously and returns only after the cleared file is saved.
        getUserSharedPreferences(context).edit().clear().commit();
    }

    // 定位信息
    public static SharedPreferences getUserLocationPreferences(Context context) {
        return context.getSharedPreferences("sp_user_location", Context.MODE_PRIVATE);
    }

    // 搜索历史
    public static SharedPreferences getSearchPreferences(Context context) {
        return context.getSharedPreferences("sp_search", Context.MODE_PRIVATE);
    }

    // 引导页版本
    public static int getGuideVersion(Context context) {
        // 0 when no guide version has been saved yet.
        return context.getSharedPreferences("sp_guide", Context.MODE_PRIVATE).getInt("guide_version", 0);
    }

    public static void saveGuideVersion(Context context, int version) {
        context.getSharedPreferences("sp_guide", Context.MODE_PRIVATE).edit().putInt("guide_version", version).commit();
    }

    public static int getAppVersionCodeFromManifest(Context context) {
        try {
            // Looks up this app's own package; if that still fails, 0 is returned, the same value
            // getGuideVersion gives when nothing is saved.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // 手机号码: 1 开头的 11 位数字
    public static boolean isMobileNO(String mobile) {
        // Whole-string match: 13800000000 passes, while 12 digits, a leading 0 or any non-digit
        // fail; null is rejected before matching.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 1.5 gives 15, and 3
        // dp at 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getCatalogName(String catalogId) {
        String name = CATALOG_NAMES.get(catalogId);
        // Unknown or null ids give an empty string, never null.
        return name == null ? "" : name;
    }

    // 按 size 个一组拆分
    public static List<List<XzCatalog>> splitList(List<XzCatalog> list, int size) {
        List<List<XzCatalog>> result = new ArrayList<>();
        // Each chunk is copied out of subList, so it does not depend on the source list; 7 items
        // with size 3 give chunks of 3, 3 and 1. size must be at least 1.
        for (int i = 0; i < list.size(); i += size) {
            result.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return result;
    }

    // 拍照保存的文件
    public static Uri getOutputMediaFileUri(int type) {
        // mkdirs does nothing when the folder already exists; the millisecond timestamp gives each
        // call a new file name.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "xiangzhao");
        dir.mkdirs();
        return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
    }
}
