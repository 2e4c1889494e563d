/*
 * Base screen that every activity here extends. onCreate caches the application object. One
 * progress dialog, built lazily, is shared by all requests a screen makes. The camera file Uri is
 * written to the saved state under the key "fileUri" and read back, so a subclass that sets
 * fileUri before launching the camera still has it after the screen is recreated.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.view.CustomProgressDialog;

/**
 * 所有页面的基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Set in onCreate, so subclasses may use it only after calling super.onCreate.
     */
    public MyApplication myApplication;

    protected AlertDialog ad;

    private CustomProgressDialog baseDialog;

    /**
     * 从照相机中取得的URI. Kept across a recreation of the screen while the camera is in front.
     */
    protected Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = (MyApplication) getApplication();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The system calls this only with a non-null bundle, so no check is needed; it gives null
        // if fileUri was null when saved.
        fileUri = savedInstanceState.getParcelable("fileUri");
    }

    // 加载提示框
    public CustomProgressDialog getBaseDialog() {
        // Built once per activity and then returned to every caller, so a show from one request
        // and a dismiss from another act on the same window.
        if (baseDialog == null) {
            baseDialog = new CustomProgressDialog(this);
        }
        return baseDialog;
    }

    // 网络是否可用
    public boolean isNetWorkOk() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // offline here.
        return info != null && info.isConnected();
    }
}
