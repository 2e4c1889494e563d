/*
 * Lets a user sign in with a phone number and an SMS code. One button asks the server to text a
 * code, but only after the user confirms the number in a dialog. Another button posts the number
 * and code; on success it copies the returned account into the shared application object and the
 * user preferences, broadcasts the login, connects the RongIM client and closes the screen. Both
 * flows first read the text fields into shared fields, reject empty or malformed input locally,
 * and check the network before any request. After a code is sent, a 60-second countdown disables
 * the code button and then restores it.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.base.BsUser;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.view.ClearEditText;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Every clickable view in the layout and title bar registers this activity as its listener, so all
 * taps end up in the single onClick switch.
 */
public class LoginSMSActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private TextView btnRegist, tvBarTitle;
    private Button loginsmsVercodeBtn;
    private TextView  loginsmsForgetPass, loginsmsLoginMobile;
    private ClearEditText editMobile, editVerCode;
    private MyApplication myApplication;

    /**
     * Both fields are overwritten by each doSMSLogin or doSendSMS call. The confirm button in
     * doSendSMS reads mobileStr when the user taps it, so it sends the number that was read during
     * the last validation.
     */
    private String mobileStr, verCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sms);

        // Must run after setContentView, because it looks up the title bar views in the inflated
        // layout.
        initMainActivityBar();
        loginsmsVercodeBtn = (Button) findViewById(R.id.loginsms_vercode_btn);
        loginsmsForgetPass = (TextView) findViewById(R.id.loginsms_forget_pass);
        loginsmsLoginMobile = (TextView) findViewById(R.id.loginsms_login_mobile);
        loginsmsVercodeBtn.setOnClickListener(this);
        loginsmsForgetPass.setOnClickListener(this);
        loginsmsLoginMobile.setOnClickListener(this);
        editMobile = (ClearEditText) findViewById(R.id.loginsms_mobile);
        editVerCode = (ClearEditText) findViewById(R.id.loginsms_vercode);
        findViewById(R.id.loginsms_login_btn).setOnClickListener(this);
        findViewById(R.id.loginsms_login_qq).setOnClickListener(this);
        findViewById(R.id.loginsms_login_wx).setOnClickListener(this);
        findViewById(R.id.loginsms_login_weibo).setOnClickListener(this);
        // Copies the inherited value into this class's own field of the same name, which hides the
        // base one. The login callback writes the user data through this copy.
        myApplication = super.myApplication;
    }

    public void initMainActivityBar() {
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnRegist = (TextView) findViewById(R.id.tv_title_right_text);
        btnRegist.setVisibility(View.VISIBLE);
        btnRegist.setOnClickListener(this);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("快速登录");
    }

    /**
     * Holds the confirmation dialog built in doSendSMS so that its own button listeners can
     * dismiss it. Each tap of the code button replaces it with a new dialog.
     */
    private AlertDialog ad;

    /**
     * Validates the two fields, then posts them to "user/loginPV". The method returns at once, and
     * the result is handled in the response callbacks.
     */
    private void doSMSLogin() {
        Animation shake = null;
        int shakeFlag = 0;
        // Whitespace is trimmed, so a field containing only spaces counts as empty below.
        mobileStr = editMobile.getText().toString().trim();
        verCode = editVerCode.getText().toString().trim();

        // The number is checked before the code. If both are empty, only the mobile field shakes,
        // and the method stops without a request.
        if (mobileStr == null || "".equals(mobileStr)) {
            if (shakeFlag == 0) {
                shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
            }
            editMobile.setAnimation(shake);
            editMobile.startAnimation(shake);
            return;
        }
        if (verCode == null || "".equals(verCode)) {
            if (shakeFlag == 0) {
                shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
            }
            editVerCode.setAnimation(shake);
            editVerCode.startAnimation(shake);
            return;
        }
        // The format check runs only after both fields are non-empty. An invalid number shows a
        // toast instead of a shake.
        if (!AppUtils.isMobileNO(mobileStr)) {
            Toast.makeText(this, "手机号码不合法", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!isNetWorkOk()) {
                Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
                return;
            } else {
                final RequestParams requestParams = new RequestParams();
                requestParams.put("phone", mobileStr);
                requestParams.put("verCode", verCode);
                // The progress dialog opens in onStart and is closed in onFinish. onFinish runs
                // after either success or failure, so the dialog never stays open after a
                // response.
                AsyncHttpClientUtil.post("user/loginPV", requestParams, null, new TextHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        getBaseDialog().dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        getBaseDialog().setMessage("登录中,请稍后...");
                        getBaseDialog().show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(LoginSMSActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // An empty body and a status other than "1" both end in the same failure
                        // toast, and the screen stays open.
                        if (responseString != null && !"".equals(responseString)) {
                            JsonBean jb = JSON.parseObject(responseString, JsonBean.class);
                            if ("1".equals(jb.getStatus())) {
                                // The envelope's content is itself a JSON string, parsed a second
                                // time into the user object.
                                BsUser bu = JSON.parseObject(jb.getContent(), BsUser.class);
                                myApplication.setUserId(bu.getId());
                                myApplication.setUserAccount(bu.getAccount());
                                myApplication.setUserName(bu.getUserName());
                                myApplication.setUserPasswordEncode(bu.getPass());
                                myApplication.setUserRongToken(bu.getRongtoken());
                                // This path always records login type 1004.
                                myApplication.setUserLoginType(1004);
                                myApplication.setUserPortraitUri(bu.getPortraitUri());
                                myApplication.setUserMobile(bu.getTelephone());
                                myApplication.setUserSex(bu.getSex());
                                myApplication.setSignature(bu.getSignature());
                                // Shop and catalog data are written only when present. When
                                // absent, values left in the application object or preferences
                                // from an earlier session are not cleared here.
                                if (bu.getUserShop() != null) {
                                    myApplication.setShopId(bu.getUserShop().getId());
                                    // Each value gets its own editor and its own commit, so every
                                    // line is a separate synchronous preference write.
                                    AppUtils.getUserSharedPreferences(LoginSMSActivity.this).edit().putString("sp_user_config_shopid", bu.getUserShop().getId()).commit();
                                    if (bu.getUserShop().getShopCatalog() != null) {
                                        myApplication.setShopCatalogId(bu.getUserShop().getShopCatalog().getId());
                                        myApplication.setShopCatalogName(bu.getUserShop().getShopCatalog().getCatalogname());
                                        AppUtils.getUserSharedPreferences(LoginSMSActivity.this).edit().putString("sp_user_config_shopCatalogId", bu.getUserShop().getShopCatalog().getId()).commit();
                                        AppUtils.getUserSharedPreferences(LoginSMSActivity.this).edit().putString("sp_user_config_shopCatalogName", bu.getUserShop().getShopCatalog().getCatalogname()).commit();
                                    }
                                }
                                // The seller flag is only ever set to true here, never to false.
                                // Any other isseller value leaves the current flag unchanged.
                                if (bu.getIsseller() == 1) {
                                    myApplication.setIsSeller(true);
                                }
                                // The application object is marked as logged in before the
                                // preferences are written and before the chat connection is
                                // attempted.
                                myApplication.setIsLogin(true);
                                AppUtils.getUserSharedPreferences(LoginSMSActivity.this).edit().putString("sp_user_config_userid", bu.getId()).commit();
                                AppUtils.getUserSharedPreferences(LoginSMSActivity.this).edit().putString("sp_user_config_account", bu.getAccount()).commit();
                                AppUtils.getUserSharedPreferences(LoginSMSActivity.this).edit().putString("sp_user_config_username", bu.getUserName()).commit();
                                AppUtils.getUserSharedPreferences(LoginSMSActivity.this).edit().putString("sp_user_config_password", bu.getPass()).commit();
                                AppUtils.getUserSharedPreferences(LoginSMSActivity.this).edit().putString("sp_user_config_phone", bu.getTelephone()).commit();
                                AppUtils.getUserSharedPreferences(LoginSMSActivity.this).edit().putString("sp_user_config_portraturi", bu.getPortraitUri()).commit();
                                AppUtils.getUserSharedPreferences(LoginSMSActivity.this).edit().putString("sp_user_config_rongtoken", bu.getRongtoken()).commit();
                                // A null sex is stored in preferences as 0. The application object
                                // above receives the raw value unchanged.
                                AppUtils.getUserSharedPreferences(LoginSMSActivity.this).edit().putInt("sp_user_config_usersex", bu.getSex() != null ? bu.getSex() : 0).commit();
                                // The broadcast goes out before the chat connection starts, so
                                // receivers learn of the login whatever the connection outcome.
                                sendLoginMessage(bu.getUserName(), bu.getPortraitUri());
                                // The connection is asynchronous, and its callbacks only log: an
                                // incorrect token does nothing, and an error is just written to
                                // the log. Login counts as complete regardless.
                                RongIM.connect(bu.getRongtoken(), new RongIMClient.ConnectCallback() {
                                    @Override
                                    public void onTokenIncorrect() {

                                    }

                                    @Override
                                    public void onSuccess(String s) {
                                        Log.e("MainActivity", "——onSuccess—-" + s);
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        Log.e("MainActivity", "——onError—-" + errorCode);
                                    }
                                });

                                // Registers a listener that logs the content of each incoming
                                // message. It returns false for every message.
                                RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                                    @Override
                                    public boolean onReceived(Message message, int i) {
                                        Log.i("message---", message.getContent() + "");
                                        return false;
                                    }
                                });
                                // Closes this screen right after starting the connection, without
                                // waiting for its result.
                                LoginSMSActivity.this.finish();
                            } else {
                                Toast.makeText(LoginSMSActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(LoginSMSActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Announces a successful login to the rest of the app through a broadcast carrying type 30,
     * the user name and the portrait URI.
     */
    public void sendLoginMessage( String userName, String userHeader) {
        Intent intent = new Intent("com.xiangzhao.userLogin");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putInt("msgType", 30);
        bundle.putString("userName", userName);
        bundle.putString("userHeader", userHeader);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Checks only the number, with the same empty, format and network checks as login. The server
     * request is sent only if the user confirms the number in the dialog.
     */
    private void doSendSMS() {
        Animation shake = null;
        int shakeFlag = 0;
        mobileStr = editMobile.getText().toString().trim();
        if (mobileStr == null || "".equals(mobileStr)) {
            if (shakeFlag == 0) {
                shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
            }
            editMobile.setAnimation(shake);
            editMobile.startAnimation(shake);
            return;
        }
        if (!AppUtils.isMobileNO(mobileStr)) {
            Toast.makeText(this, "手机号码不合法", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!isNetWorkOk()) {
                Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The dialog is stored in ad before any button can be tapped, because the
                // listeners dismiss it through that field.
                ad = new AlertDialog.Builder(this)
                        .setTitle("确认手机号")
                        .setMessage("我们将发送验证码短信到" + mobileStr)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ad.dismiss();
                                RequestParams requestParams = new RequestParams();
                                requestParams.put("phone", mobileStr);
                                // smstype is fixed at 1 for this screen.
                                requestParams.put("smstype", 1);
                                AsyncHttpClientUtil.post("user/sendSms", requestParams, null, new TextHttpResponseHandler() {
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        Toast.makeText(LoginSMSActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                        if (responseString != null && !"".equals(responseString)) {
                                            JsonBean jb = JSON.parseObject(responseString, JsonBean.class);
                                            if ("1".equals(jb.getStatus())) {
                                                Toast.makeText(LoginSMSActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                                                // Starts the countdown only after the server reports
                                                // success, so a failed send leaves the button
                                                // usable. The arguments mean a 60000 ms total with a
                                                // tick every 1000 ms.
                                                new TimeCount(60000, 1000).start();//获取验证码，60秒倒计时
                                            } else {
                                                // A non-"1" status shows the server's own message
                                                // text rather than a fixed string.
                                                Toast.makeText(LoginSMSActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(LoginSMSActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ad.dismiss();
                    }
                }).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right_text:
                Intent registIntent = new Intent(LoginSMSActivity.this, RegistActivity.class);
                startActivity(registIntent);
                finish();
                break;
            case R.id.loginsms_vercode_btn:
                doSendSMS();
                break;
            case R.id.loginsms_login_btn:
                doSMSLogin();
                break;
            case R.id.loginsms_forget_pass://忘记密码
                Intent forgetPassIntent = new Intent(LoginSMSActivity.this, ForgetOneActivity.class);
                startActivity(forgetPassIntent);
                break;
            case R.id.loginsms_login_mobile://账号密码登录
                Intent intent = new Intent(LoginSMSActivity.this, LoginAccountActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ib_main_bar_back:
                this.finish();
                break;
        }
    }


    /**
     * An inner class, so it can reach the outer activity's code button and resources directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the label, the blue background and the clickable state that onTick changed.
            loginsmsVercodeBtn.setText("获取验证码");
            loginsmsVercodeBtn.setBackground(getDrawable(R.color.btn_blue));
            loginsmsVercodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Disabling the button on every tick blocks repeat sends while the countdown runs. The
            // button stays clickable until the first tick arrives.
            loginsmsVercodeBtn.setClickable(false);
            loginsmsVercodeBtn.setBackgroundColor(0xFF999999);
            // Integer division floors the remaining time: for example, 42980 ms left gives 42980 /
            // 1000 = 42, shown as "42s".
            loginsmsVercodeBtn.setText(millisUntilFinished / 1000 + "s");
        }
    }

}
