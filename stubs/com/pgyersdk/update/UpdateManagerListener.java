package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.pgyersdk.javabean.AppBean;

/**
 * Stand-in for the Pgyer update listener (not served by any registry). The update text is JSON
 * with the AppBean keys: {"versionName":"…","releaseNote":"…","downloadURL":"…"}.
 */
public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    public static AppBean getAppBeanFromString(String result) {
        return JSON.parseObject(result, AppBean.class);
    }

    /** No download service here: the address is handed to whatever app views it. */
    public static void startDownloadTask(Activity activity, String downloadURL) {
        // The Pgyer SDK downloads the package and starts its install itself; here another app only
        // gets the address to view.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
    }
}
