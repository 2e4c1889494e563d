/*
 * First step of resetting the pay password, or of setting one up for the first time when a title
 * extra is passed in. doSendSMS checks the phone number and asks the user to confirm it in a
 * dialog. It then posts to user/sendSms, and on success starts TimeCount, which locks the code
 * button for 60 seconds. doCheckVerCode checks the phone and code and posts them to
 * user/forgetPayCheck. On status "1" it passes the title, code and phone to
 * MyWalletSettingResetPass2Activity and finishes. The mobileStr and verCode fields carry the
 * values taken at click time into the asynchronous callbacks.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

/*
重置支付密码页面
 */
public class MyWalletSettingResetPass1Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Code-request button; TimeCount changes its text, background and clickability during the
     * countdown.
     */
    private Button resetpass1GetvercodeBtn;
    private EditText resetpass1Mobile;
    private EditText resetpass1Vercode;
    private TextView tvBarTitle;
    private ImageButton btnBack;

    /**
     * Optional title extra: null means a plain reset, while a value replaces the title bar and tip
     * text and is passed on to the next step.
     */
    private String title = null;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private AlertDialog ad;

    /**
     * Set from the inputs on each click and read again inside the response callbacks, so they hold
     * the values of the most recent attempt.
     */
    private String mobileStr;
    private String verCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet_setting_resetpass_1);

        // Either the intent or its extras may be absent; in both cases title stays null and the
        // default title is shown.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                title = bundle.getString("title");
            }
        }

        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);

        //初始化标题栏
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        if (title == null) {
            tvBarTitle.setText("重置支付密码一");
        } else {
            tvBarTitle.setText(title);
            TextView helpTextView = (TextView) findViewById(R.id.tip_textview);
            helpTextView.setText("选择验证方式 > 安全验证 > 设置支付密码");
        }
        resetpass1GetvercodeBtn = (Button) findViewById(R.id.resetpass_1_getvercode_btn);
        findViewById(R.id.resetpass_1_submit_btn).setOnClickListener(this);
        resetpass1GetvercodeBtn.setOnClickListener(this);
        resetpass1Mobile = (EditText) findViewById(R.id.resetpass_1_mobile);
        resetpass1Vercode = (EditText) findViewById(R.id.resetpass_1_vercode);
        // The phone field is prefilled with the logged-in user's number but stays editable, so the
        // checks validate whatever it holds at click time.
        resetpass1Mobile.setText(myApplication.getUserMobile());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resetpass_1_getvercode_btn://获取验证码
                doSendSMS();
                break;
            case R.id.resetpass_1_submit_btn://下一步
                doCheckVerCode();
                break;
            case R.id.ib_main_bar_back://返回
                finish();
                break;
        }

    }

    /**
     * 执行判断验证码是否正确
     */
    private void doCheckVerCode() {
        // Copied into a final local that the response handler reads when building the next step's
        // bundle.
        final String titleparam = title;
        Animation shakeAnim = null;
        mobileStr = resetpass1Mobile.getText().toString().trim();
        verCode = resetpass1Vercode.getText().toString().trim();
        // The checks stop at the first failure: empty phone, empty code, a phone rejected by
        // AppUtils.isMobileNO, then no network; a request is sent only when all of them pass.
        if (mobileStr == null || "".equals(mobileStr)) {
            shakeAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.shake_anim);
            resetpass1Mobile.setAnimation(shakeAnim);
            resetpass1Mobile.startAnimation(shakeAnim);
        } else if (verCode == null || "".equals(verCode)) {
            shakeAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.shake_anim);
            resetpass1Vercode.setAnimation(shakeAnim);
            resetpass1Vercode.startAnimation(shakeAnim);
        } else if (!AppUtils.isMobileNO(mobileStr)) {
            Toast.makeText(this, "手机号码不合法", Toast.LENGTH_SHORT).show();
        } else if (!isNetWorkOk()) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.put("phone", mobileStr);
            requestParams.put("verCode", verCode);
            // Phone and code are sent as typed; only the server decides whether the code is valid.
            AsyncHttpClientUtil.post("user/forgetPayCheck", requestParams, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    if (response != null && !"".equals(response)) {
                        JsonBean jsonBean = JSON.parseObject(response, JsonBean.class);
                        // Status "1" means the code was accepted. The same phone and code are
                        // passed on because step two sends them again with the new password, and
                        // finishing removes this step from the back stack.
                        if ("1".equals(jsonBean.getStatus())) {
                            Intent forgetIntent = new Intent(MyWalletSettingResetPass1Activity.this, MyWalletSettingResetPass2Activity.class);
                            Bundle bundle = new Bundle();
                            // The title is put only when it is non-null, so step two reads the
                            // missing key as null and shows its default reset title.
                            if (titleparam != null) {
                                bundle.putString("title", titleparam);
                            }
                            bundle.putString("verCode", MyWalletSettingResetPass1Activity.this.verCode);
                            bundle.putString("phone", mobileStr);
                            forgetIntent.putExtras(bundle);
                            MyWalletSettingResetPass1Activity.this.startActivity(forgetIntent);
                            MyWalletSettingResetPass1Activity.this.finish();
                        } else {
                            // Any status other than "1" is reported as a wrong code, whatever the
                            // server's message says.
                            Toast.makeText(MyWalletSettingResetPass1Activity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });


        }


    }

    /**
     * 执行发送短信验证码
     */
    private void doSendSMS() {
        // Sending a code needs only a valid phone number; the code field is not checked here.
        Animation shakeAnim = null;
        mobileStr = resetpass1Mobile.getText().toString().trim();
        if (mobileStr == null || "".equals(mobileStr)) {
            shakeAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.shake_anim);
            resetpass1Mobile.setAnimation(shakeAnim);
            resetpass1Mobile.startAnimation(shakeAnim);
        } else if (!AppUtils.isMobileNO(mobileStr)) {
            Toast.makeText(this, "手机号码不合法", Toast.LENGTH_SHORT).show();
        } else if (!isNetWorkOk()) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            // The request is sent only after the user confirms the number shown in the dialog;
            // cancelling just closes it.
            ad = new AlertDialog.Builder(this)
                    .setTitle("确认手机号")
                    .setMessage("我们将发送验证码短信到" + mobileStr)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ad.dismiss();
                                    RequestParams requestParams = new RequestParams();
                                    requestParams.put("phone", mobileStr);
                                    //已设置支付密码用5，未设置用6
                                    if (MyApplication.getInstance().getSignature() != null && MyApplication.getInstance().getSignature().trim().length()>0){
                                        requestParams.put("smstype", 5);
                                    }else{
                                        requestParams.put("smstype", 6);
                                    }
                                    AsyncHttpClientUtil.post("user/sendSms", requestParams, null, new TextHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            Toast.makeText(MyWalletSettingResetPass1Activity.this, "提交失败", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String response) {
                                            if (response != null && !"".equals(response)) {
                                                JsonBean jsonBean = JSON.parseObject(response, JsonBean.class);
                                                if ("1".equals(jsonBean.getStatus())) {
                                                    Toast.makeText(MyWalletSettingResetPass1Activity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();

                                                    // 60000 ms in total with a 1000 ms interval, so the
                                                    // button counts down roughly once a second for a
                                                    // minute; a timer starts only after a successful
                                                    // send.
                                                    TimeCount timeCount = new TimeCount(60000, 1000);
                                                    timeCount.start();
                                                } else {
                                                    Toast.makeText(MyWalletSettingResetPass1Activity.this, jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(MyWalletSettingResetPass1Activity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });


                                }
                            }
                    )
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ad.dismiss();
                                }
                            }
                    ).show();

        }
    }

    /**
     * Countdown tied to the code button: each tick locks the button and shows the seconds left,
     * and onFinish restores the label, blue background and clickability.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            resetpass1GetvercodeBtn.setText("获取验证码");
            resetpass1GetvercodeBtn.setBackground(getDrawable(R.color.btn_blue));
            resetpass1GetvercodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Clickability is turned off again on every tick, so the button stays locked until
            // onFinish runs.
            resetpass1GetvercodeBtn.setClickable(false);
            resetpass1GetvercodeBtn.setBackgroundColor(0xff999999);
            // Integer division truncates, so 42700 ms left is shown as "42s".
            resetpass1GetvercodeBtn.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
