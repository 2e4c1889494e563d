/*
 * Builds the about screen: a back button, an update check and a link to the service agreement, all
 * handled by one onClick. The update check shows a progress dialog, then registers a
 * PgyUpdateManager listener, and whichever callback fires hides that dialog. When a newer build is
 * reported, an alert offers to start its download. The agreement link opens WebViewActivity with a
 * title and a page address built from Constants.SERVER. The progress dialog is created once in
 * onCreate and reused by every check, so clicks depend on onCreate having run first.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBarTitle,checkupdate,version,protocal;
    private ImageButton btnBack;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("关于想找");

        checkupdate = (TextView) findViewById(R.id.checkupdate);
        checkupdate.setOnClickListener(this);
        version = (TextView) findViewById(R.id.version);
        protocal = (TextView) findViewById(R.id.protocal);
        protocal.setOnClickListener(this);
        dialog = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_main_bar_back:
                finish();
                break;
            //检查更新
            case R.id.checkupdate:
                // The dialog is shown before registering, so the user sees progress until one of
                // the two listener callbacks hides it.
                dialog.show();

                // The outcome arrives only through the listener: onUpdateAvailable when a newer
                // build exists, onNoUpdateAvailable otherwise.
                PgyUpdateManager.register(AboutActivity.this,
                        new UpdateManagerListener() {

                            @Override
                            public void onUpdateAvailable(final String result) {

                                // 将新版本信息封装到AppBean中
                                dialog.hide();
                                // The raw result string becomes an AppBean. Its version name and
                                // release note fill the alert, and its download URL is kept for
                                // the button.
                                final AppBean appBean = getAppBeanFromString(result);
                                new AlertDialog.Builder(AboutActivity.this)
                                        .setTitle("【想找】V"+appBean.getVersionName()+" 更新")
                                        .setMessage(appBean.getReleaseNote())
                                        .setNegativeButton(
                                                "确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // The download starts only when the user taps the 确定
                                                        // button. The alert alone changes nothing.
                                                        startDownloadTask(
                                                                AboutActivity.this,
                                                                appBean.getDownloadURL());
                                                    }
                                                }).show();

                            }

                            @Override
                            public void onNoUpdateAvailable() {
                                // 没有更新是回调此方法
                                dialog.hide();
                                // The toast uses the application context rather than the activity.
                                Toast.makeText(getApplicationContext(), "当前是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            //用户协议
            case R.id.protocal:
                // WebViewActivity receives its page through the "title" and "url" extras. The url
                // is the Constants.SERVER base with "protocal.html" appended.
                Intent intent = new Intent(AboutActivity.this,WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title","想找服务协议");
                bundle.putString("url", Constants.SERVER + "protocal.html");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
