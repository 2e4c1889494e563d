/*
 * Final step of the pay-password reset or first-time setup. onCreate reads the phone, the SMS code
 * and the optional title that MyWalletSettingResetPass1Activity passed after the server accepted
 * the code. doResetPayPass checks the two password entries and posts the phone, the code and the
 * MD5 of the new password to user/resetPayPass. On status "1" the hash is stored as the
 * application's signature, which the first step reads to choose its SMS type, and the page closes.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
重置支付密码第二步
 */
public class MyWalletSettingResetPass2Activity extends BaseActivity implements View.OnClickListener {

    private TextView tvBarTitle;
    private ImageButton btnBack;
    private String title = null;

    private ImageView resetpass1GetvercodeBtn;
    private EditText resetpass2Pass;
    private EditText resetpass2Confirmpass;

    /**
     * Trimmed entries from the latest submit; password1 is read again in the success callback to
     * store its hash.
     */
    private String password1;
    private String password2;
    /**
     * Phone and code received from step one; they stay null if the extras are missing and are sent
     * as they are.
     */
    private String verCode;
    private String mobileStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet_setting_resetpass_2);

        findViewById(R.id.resetpass_2_submit_btn).setOnClickListener(this);

        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);

        //初始化标题栏
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        resetpass2Pass = (EditText) findViewById(R.id.resetpass_2_pass);
        resetpass2Confirmpass = (EditText) findViewById(R.id.resetpass_2_confirmpass);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mobileStr = bundle.getString("phone");
                verCode = bundle.getString("verCode");
                title = bundle.getString("title");
            }
        }
        // A title from step one marks the first-time setup path: it replaces the default title and
        // the tip text, and later selects the success message.
        if (title == null) {
            tvBarTitle.setText("重置支付密码二");
        } else {
            tvBarTitle.setText(title);
            TextView helpTextView = (TextView) findViewById(R.id.tip_textview);
            helpTextView.setText("请设置您的新密码(6-23个字符)");
        }
    }

    /**
     * 执行重置支付密码
     */
    private void doResetPayPass() {
        Animation shakeAnim = null;
        password1 = resetpass2Pass.getText().toString().trim();
        password2 = resetpass2Confirmpass.getText().toString().trim();

        // The checks run in order and stop at the first failure, so a blank or mismatched pair
        // never reaches the network.
        if (password1 == null || "".equals(password1)) {
            shakeAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.shake_anim);
            resetpass2Pass.setAnimation(shakeAnim);
            resetpass2Pass.startAnimation(shakeAnim);
        } else if (password2 == null || "".equals(password2)) {
            shakeAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.shake_anim);
            resetpass2Confirmpass.setAnimation(shakeAnim);
            resetpass2Confirmpass.startAnimation(shakeAnim);
        } else if (!password1.equals(password2)) {
            Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
        } else if (MD5.encode(password1).equals(MyApplication.getInstance().getUserPasswordEncode())) {
            Toast.makeText(this, "支付密码不能与登录密码相同", Toast.LENGTH_SHORT).show();
        } else if (!isNetWorkOk()) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams requestParams = new RequestParams();
            // The phone and code verified in step one are sent again so the server can tie the new
            // password to that verification.
            requestParams.put("phone", mobileStr);
            requestParams.put("verCode", verCode);
            requestParams.put("passWord", MD5.encode(password1));
            AsyncHttpClientUtil.post("user/resetPayPass", requestParams, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(MyWalletSettingResetPass2Activity.this, "重置失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    if (response != null && !"".equals(response)) {
                        JsonBean jsonBean = JSON.parseObject(response, JsonBean.class);
                        if ("1".equals(jsonBean.getStatus())) {
                            if (title == null) {
                                Toast.makeText(MyWalletSettingResetPass2Activity.this, "重置成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyWalletSettingResetPass2Activity.this, "初始化支付密码成功", Toast.LENGTH_SHORT).show();
                            }
                            // Storing the hash as the signature marks that a pay password now
                            // exists, so later code requests from step one use the other SMS type.
                            MyApplication.getInstance().setSignature(MD5.encode(password1));
                            MyWalletSettingResetPass2Activity.this.finish();
                        } else {
                            // Any status other than "1" shows a fixed failure message and keeps
                            // the page open, so the user can try again with the same phone and
                            // code.
                            Toast.makeText(MyWalletSettingResetPass2Activity.this, "重置失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resetpass_2_submit_btn://完成重置支付密码
                doResetPayPass();
                break;
            case R.id.ib_main_bar_back:
                finish();
                break;
        }

    }
}
