/*
 * Lets a logged-in user change their payment password. The user types the current password once
 * and the new password twice. doChangePass then checks these entries one at a time on the client,
 * stopping at the first problem. If all checks pass, it sends MD5 hashes of the old and new
 * passwords with the user id to user/changePayPass. The page closes on status "1"; for any other
 * status it shows the server's message. The three String fields hold the trimmed inputs from the
 * most recent submit.
 */
package com.lanvevex.xiangzhao.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.MD5;

import cz.msebera.android.httpclient.Header;

/*
修改支付密码页面
 */
public class MyWalletSettingEditPassActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Input fields for the current pay password, the new one and its repeat; they are read only
     * when the submit button triggers doChangePass.
     */
    private EditText etEditpassOldpass;
    private EditText etEditpassNewpass;
    private EditText etEditpassConfirmnewpass;
    private TextView tvBarTitle;
    private ImageButton btnBack;

    /**
     * Trimmed copies of the three inputs, refreshed on each submit; they start as empty strings
     * rather than null.
     */
    String oldPass = "";
    String newPass = "";
    String newConfirmPass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet_setting_editpass);

        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);

        //初始化标题栏
        btnBack.setVisibility(View.VISIBLE);
        // The back button and the submit button share this activity as listener, and onClick tells
        // them apart by view id.
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("修改支付密码");

        etEditpassOldpass = (EditText) findViewById(R.id.et_editpass_oldpass);
        etEditpassNewpass = (EditText) findViewById(R.id.et_editpass_newpass);
        etEditpassConfirmnewpass = (EditText) findViewById(R.id.et_editpass_confirmnewpass);
        findViewById(R.id.editpaypass_submit_btn).setOnClickListener(this);

    }

    /**
     * 执行修改支付密码
     */
    private void doChangePass() {
        // Trimming first means an input of only spaces counts as empty and is caught by the checks
        // below.
        oldPass = etEditpassOldpass.getText().toString().trim();
        newPass = etEditpassNewpass.getText().toString().trim();
        newConfirmPass = etEditpassConfirmnewpass.getText().toString().trim();
        // The checks run in order and stop at the first failure, so if both the old and new fields
        // are blank only the old-password field shakes.
        if (oldPass == null || "".equals(oldPass)) {
            Animation shakeAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.shake_anim);
            etEditpassOldpass.setAnimation(shakeAnim);
            etEditpassOldpass.startAnimation(shakeAnim);
        } else if (newPass == null || "".equals(newPass)) {
            Animation shakeAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.shake_anim);
            etEditpassNewpass.setAnimation(shakeAnim);
            etEditpassNewpass.startAnimation(shakeAnim);
        } else if (newConfirmPass == null || "".equals(newConfirmPass)) {
            Animation shakeAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.shake_anim);
            etEditpassConfirmnewpass.setAnimation(shakeAnim);
            etEditpassConfirmnewpass.startAnimation(shakeAnim);
        } else if (!newPass.equals(newConfirmPass)) {
            Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
        } else if (MD5.encode(newPass).equals(MyApplication.getInstance().getUserPasswordEncode())) {
            Toast.makeText(this, "支付密码不能与登录密码相同", Toast.LENGTH_SHORT).show();
        } else if (!isNetWorkOk()) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            // Both passwords are sent as hashes, never as typed, together with the user id from
            // the base activity's application reference.
            RequestParams requestParams = new RequestParams();
            requestParams.put("userId", myApplication.getUserId_2());
            requestParams.put("oldPass", MD5.encode(oldPass));
            requestParams.put("newPass", MD5.encode(newPass));
            AsyncHttpClientUtil.post("user/changePayPass", requestParams, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // An empty body does nothing; otherwise status "1" closes the page, and any
                    // other status shows the server's message while the user stays on the page to
                    // retry.
                    if (response != null && !"".equals(response)) {
                        JsonBean jsonBean = JSON.parseObject(response, JsonBean.class);
                        if ("1".equals(jsonBean.getStatus())) {
                            Toast.makeText(MyWalletSettingEditPassActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            MyWalletSettingEditPassActivity.this.finish();
                        } else {
                            Toast.makeText(MyWalletSettingEditPassActivity.this, jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editpaypass_submit_btn://修改支付密码
                doChangePass();
                break;
            case R.id.ib_main_bar_back:
                finish();
                break;
        }
    }
}
