/*
 * Runs the first step of password recovery. The user enters a phone number and asks for an SMS
 * code: after a confirm dialog, the number is posted to "user/sendSms", and on success a 60-second
 * countdown locks the request button. Submitting the phone and the typed code posts both to
 * "user/forgetCheck". A status of "1" hands the same pair to ForgetTwoActivity and closes this
 * screen. mobileStr and verCode are re-read from the inputs on each click and read again by the
 * network callbacks. An empty input shakes instead of sending a request.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 找回密码第一步
 */
public class ForgetOneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both input getters search the view tree on each call, so they are valid only after
     * setContentView.
     */
    private EditText getForget1Mobile() {
        return (EditText) findViewById(R.id.forget_1_mobile);
    }

    private EditText getForget1Vercode() {
        return (EditText) findViewById(R.id.forget_1_vercode);
    }

    private TextView tvBarTitle;
    private ImageButton btnBack;

    /**
     * Kept as a field because the TimeCount callbacks change its text, background and clickability
     * long after onCreate returns.
     */
    private Button forget1GetvercodeBtn;


    // 电话号码
    private String mobileStr;
    // 验证码
    private String verCode;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpass_1);

        initMainActivityBar();

        forget1GetvercodeBtn = (Button) findViewById(R.id.forget_1_getvercode_btn);
        forget1GetvercodeBtn.setOnClickListener(this);
        findViewById(R.id.forget_1_submit_btn).setOnClickListener(this);

    }

    protected void initMainActivityBar() {
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("找回密码步骤一");
    }


    // 判断验证码是否输入正确
    private void doCheckVerCode() {
        // flag stays 0 throughout, so each empty-field branch always loads the shake animation
        // before applying it.
        int flag = 0;
        Animation shake = null;
        // Writing the fields here means the async callback sends the values from the latest click
        // when it builds the extras for step two.
        mobileStr = getForget1Mobile().getText().toString().trim();
        verCode = getForget1Vercode().getText().toString().trim();
        // Checks run in order: empty phone shakes the phone field, empty code shakes the code
        // field, an invalid number or no network shows a toast, and only then is the request sent.
        if (mobileStr != null && !"".equals(mobileStr)) {
            if (verCode != null && !"".equals(verCode)) {
                if (!AppUtils.isMobileNO(mobileStr)) {
                    Toast.makeText(this, "手机号码不合法", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isNetWorkOk()) {
                        Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
                    } else {
                        // 发送http请求验证验证码是否正确
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("phone", mobileStr);
                        requestParams.put("verCode", verCode);
                        // onFailure is empty, so a network or HTTP error leaves the user with no
                        // feedback.
                        AsyncHttpClientUtil.post("user/forgetCheck", requestParams, null, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String res) {
                                // A null or empty body is ignored silently, and no toast appears.
                                if (res != null && !"".equals(res)) {
                                    JsonBean jb = JSON.parseObject(res, JsonBean.class);
                                    Log.i("com.xz", "code res=============" + res);
                                    // Comparing from the literal side means a null status takes
                                    // the else branch instead of throwing.
                                    if ("1".equals(jb.getStatus())) {
                                        // 验证码正确，进入第二步
                                        Intent forgetIntent = new Intent(ForgetOneActivity.this, ForgetTwoActivity.class);
                                        // Both values are forwarded because step two must send the
                                        // phone and code again along with the new password.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("verCode", verCode);
                                        bundle.putString("phone", mobileStr);
                                        forgetIntent.putExtras(bundle);
                                        startActivity(forgetIntent);
                                        // Closing step one means back from step two does not
                                        // return here.
                                        finish();
                                    } else {
                                        // Shows the server's own message, for example when the
                                        // code is wrong or expired.
                                        Toast.makeText(ForgetOneActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                }
            } else {
                if (0 == flag) {
                    shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
                }
                // The animation is attached and then started, so the field shakes once for this
                // click.
                getForget1Vercode().setAnimation(shake);
                getForget1Vercode().startAnimation(shake);
            }
        } else {
            if (0 == flag) {
                shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
            }
            getForget1Mobile().setAnimation(shake);
            getForget1Mobile().startAnimation(shake);
        }
    }

    // 发送验证码
    private AlertDialog ad;

    /**
     * Validates the phone the same way as doCheckVerCode, but it needs no code. It asks for
     * confirmation before any SMS request is made.
     */
    private void doSendSMS() {
        int flag = 0;
        Animation shake = null;
        mobileStr = getForget1Mobile().getText().toString().trim();
        if (mobileStr != null && !"".equals(mobileStr)) {
            if (!AppUtils.isMobileNO(mobileStr)) {
                Toast.makeText(this, "手机号码不合法", Toast.LENGTH_SHORT).show();
            } else {
                if (!isNetWorkOk()) {
                    Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is kept in ad so both button listeners can dismiss it; show()
                    // returns it before any button can be pressed.
                    ad = new AlertDialog.Builder(this).setTitle("确认手机号")
                            .setMessage("我们将发送验证码短信到" + mobileStr)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog closes first, so the request runs with no dialog
                                    // on screen.
                                    ad.dismiss();
                                    // 发送短信
                                    RequestParams requestParams = new RequestParams();
                                    requestParams.put("phone", mobileStr);
                                    requestParams.put("smstype", 2);
                                    // Uses the mobileStr field as it was when the dialog opened.
                                    // smstype is sent as the fixed value 2.
                                    AsyncHttpClientUtil.post("user/sendSms", requestParams, null, new TextHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            Toast.makeText(ForgetOneActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String res) {
                                            if (res != null && !"".equals(res)) {
                                                JsonBean jb = JSON.parseObject(res, JsonBean.class);
                                                if ("1".equals(jb.getStatus())) {
                                                    Toast.makeText(ForgetOneActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                                                    // Runs for 60000 ms and ticks every 1000 ms. The
                                                    // countdown starts only after the server confirms
                                                    // the send, so the button stays usable while the
                                                    // request is pending.
                                                    TimeCount time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                                                    time.start();//开始计时
                                                } else {
                                                    Toast.makeText(ForgetOneActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                // A null or empty body counts as a failed send.
                                                Toast.makeText(ForgetOneActivity.this, "验证码发送失败",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                // 点击"取消"按钮之后关闭对话框
                                public void onClick(DialogInterface dialog, int which) {
                                    ad.dismiss();
                                }
                            }).show();
                }
            }
        } else {
            if (0 == flag) {
                shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
            }
            getForget1Mobile().setAnimation(shake);
            getForget1Mobile().startAnimation(shake);
        }
    }

    /**
     * Routes clicks from the code button, the submit button and the back button, which all share
     * this listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_1_getvercode_btn:
                doSendSMS();
                break;
            case R.id.forget_1_submit_btn:
                doCheckVerCode();
                break;
            case R.id.ib_main_bar_back:
                finish();
                break;
        }
    }


    /**
     * 定时器
     */
    class TimeCount extends CountDownTimer {
        /**
         * millisInFuture is the total time and countDownInterval is the tick period, both in
         * milliseconds.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            forget1GetvercodeBtn.setText("获取验证码");
            // Restores the clickable look once the countdown ends. Context.getDrawable(int) needs
            // API level 21 or higher.
            forget1GetvercodeBtn.setBackground(getDrawable(R.color.btn_blue));
            forget1GetvercodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Disabled again on every tick, so the button cannot start a second send during the
            // countdown. Only onFinish enables it again.
            forget1GetvercodeBtn.setClickable(false);
            forget1GetvercodeBtn.setBackgroundColor(0xff999999);
            // Integer division truncates. With 45300 ms left, 45300 / 1000 = 45, so the label
            // shows "45s".
            forget1GetvercodeBtn.setText(millisUntilFinished / 1000 + "s");
        }
    }


}
