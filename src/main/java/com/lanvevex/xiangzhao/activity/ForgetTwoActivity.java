/*
 * Runs the second step of password recovery. The phone and verification code arrive in the Intent
 * extras from ForgetOneActivity, and the user types a new password twice. Submitting checks that
 * both entries are non-empty and equal and that the network is up. It then posts the phone, the
 * code and the MD5.encode result of the password to "user/reset". A status of "1" opens
 * LoginAccountActivity and closes this screen; any other status shows a failure toast.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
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
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.MD5;

import cz.msebera.android.httpclient.Header;

/**
 * 找回密码第二步
 */
public class ForgetTwoActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Input getters look the view up on each call, so they depend on setContentView having run.
     */
    private EditText getForget2Pass() {
        return (EditText) findViewById(R.id.forget_2_pass);
    }

    private EditText getForget2Confirmpass() {
        return (EditText) findViewById(R.id.forget_2_confirmpass);
    }

    private TextView tvBarTitle;
    private ImageButton btnBack;

    /**
     * Re-read from the inputs on every submit; only password1 is sent, after the equality check.
     */
    private String password1;
    private String password2;


    // 电话号码
    private String mobileStr;
    // 验证码
    private String verCode;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpass_2);
        initMainActivityBar();
        // If the activity starts without these extras, mobileStr and verCode stay null and are
        // still put into the reset request.
        Intent intent = getIntent();
        if(null != intent){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                mobileStr = bundle.getString("phone");
                verCode = bundle.getString("verCode");
            }
        }
        // Listener set after the extras are read, so a submit always sees the forwarded phone and
        // code.
        findViewById(R.id.forget_2_submit_btn).setOnClickListener(this);

    }

    protected void initMainActivityBar() {
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("找回密码步骤二");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_2_submit_btn:
                doResetPass();
                break;
            case R.id.ib_main_bar_back:
                finish();
                break;
        }
    }

    private void doResetPass() {
        int flag = 0;
        Animation shake = null;
        password1 = getForget2Pass().getText().toString().trim();
        password2 = getForget2Confirmpass().getText().toString().trim();
        // Check order: empty first field shakes it, empty confirmation shakes that field, a
        // mismatch or no network shows a toast, and only then is the request sent.
        if (password1 != null && !"".equals(password1)) {
            if (password2 != null && !"".equals(password2)) {
                // Both entries are trimmed first, so "abc " and "abc" count as equal and "abc" is
                // what gets hashed.
                if (!password1.equals(password2)){
                    Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
                }else{
                    if (!isNetWorkOk()) {
                        Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
                    } else {
                        // 发送http请求，发送到服务器，修改用户密码
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("phone", mobileStr);
                        requestParams.put("verCode", verCode);
                        // The password is passed through MD5.encode instead of being sent as
                        // typed. phone and verCode are sent back so the server can match them to
                        // step one.
                        requestParams.put("passWord", MD5.encode(password1));
                        AsyncHttpClientUtil.post("user/reset", requestParams, null, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            }
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String res) {
                                if (res != null && !"".equals(res)) {
                                    JsonBean jb = JSON.parseObject(res, JsonBean.class);
                                    // Compared from the literal side, so a null status takes the
                                    // failure toast instead of throwing.
                                    if ("1".equals(jb.getStatus())) {
                                        Toast.makeText(ForgetTwoActivity.this, "重置成功", Toast.LENGTH_SHORT).show();
                                        Intent forgetIntent = new Intent(ForgetTwoActivity.this, LoginAccountActivity.class);
                                        // Opens the login screen and finishes this one, so back
                                        // does not return to the reset form.
                                        startActivity(forgetIntent);
                                        finish();

                                    } else {
                                        Toast.makeText(ForgetTwoActivity.this, "重置失败",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        }
                    }
                } else {
                    // flag is never changed from 0, so the shake animation is always loaded in
                    // this branch.
                    if (0 == flag) {
                        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
                    }
                    getForget2Confirmpass().setAnimation(shake);
                    getForget2Confirmpass().startAnimation(shake);
                }
            } else {
                if (0 == flag) {
                    shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
                }
                getForget2Pass().setAnimation(shake);
                getForget2Pass().startAnimation(shake);
            }
        }
}
