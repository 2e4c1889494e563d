package com.lanvevex.xiangzhao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.view.CustomProgressDialog;

/**
 * 所有页面的基类
 */
public class BaseActivity extends FragmentActivity {

    public MyApplication myApplication;

    protected AlertDialog ad;

    private CustomProgressDialog baseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = (MyApplication) getApplication();
    }

    // 加载提示框
    public CustomProgressDialog getBaseDialog() {
        if (baseDialog == null) {
            baseDialog = new CustomProgressDialog(this);
        }
        return baseDialog;
    }

    // 网络是否可用
    public boolean isNetWorkOk() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
