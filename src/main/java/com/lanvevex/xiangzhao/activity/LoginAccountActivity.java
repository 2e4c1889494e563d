/*
 * Lets the user sign in with a mobile number and password, and sets up the app session on success.
 * Taps go through onClick: register and SMS login replace this screen, forgot password opens on
 * top of it, and the login button runs login. login validates the inputs, MD5-encodes the password
 * and posts it to user/loginAccount, with a progress dialog from BaseActivity shown for the
 * request. On status "1" the reply fills MyApplication and the user preferences, broadcasts a
 * login notice, connects RongIM with the returned token and closes the screen.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.lanvevex.xiangzhao.util.MD5;
import com.lanvevex.xiangzhao.view.ClearEditText;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 账号登陆界面
 */
public class LoginAccountActivity extends BaseActivity implements View.OnClickListener{
    private ClearEditText editMobile;
    private ClearEditText editPass;
    private TextView loginaccForgetPass;//忘记密码
    private TextView loginaccLoginMobile;//短信登录

    private TextView tvBarTitle ;
    private ImageButton btnBack ;
    private TextView btnRegist ;//注册

    /**
     * Set only when a request is actually sent. They hold the trimmed number and the MD5 of the
     * trimmed password.
     */
    private String account;
    private String md5_psd;
    private MyApplication myApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_account);
        initMainActivityBar();
        loginaccForgetPass=(TextView)findViewById(R.id.loginacc_forget_pass);
        loginaccLoginMobile=(TextView)findViewById(R.id.loginacc_login_mobile);
        loginaccForgetPass.setOnClickListener(this);
        loginaccLoginMobile.setOnClickListener(this);
        editMobile=(ClearEditText)findViewById(R.id.loginacc_mobile);
        editPass=(ClearEditText)findViewById(R.id.loginacc_pass);
        findViewById(R.id.loginacc_login_btn).setOnClickListener(this);
        findViewById(R.id.loginacc_login_qq).setOnClickListener(this);
        findViewById(R.id.loginacc_login_wx).setOnClickListener(this);
        findViewById(R.id.loginacc_login_weibo).setOnClickListener(this);
        // Reuses the application reference BaseActivity already holds, so the response handlers
        // can write the session.
        myApplication = super.myApplication;

        // A caller can pass a "phone" extra to pre-fill the number field. A missing intent, bundle
        // or key leaves the field empty.
        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String mobile=bundle.getString("phone");
                if(mobile!=null){
                    editMobile.setText(mobile);
                }
            }
        }
    }





    /**
     * Configures the shared title bar: back closes the screen, the right-hand text opens
     * registration and the title shows the login label. It must run after setContentView, because
     * it looks up views in the inflated layout.
     */
    protected void initMainActivityBar(){
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnRegist = (TextView) findViewById(R.id.tv_title_right_text);
        btnRegist.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        btnRegist.setOnClickListener(this);

        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("登录");
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Registration replaces this screen, so pressing back from it does not return here.
            case R.id.tv_title_right_text://注册
                Intent registIntent=new Intent(LoginAccountActivity.this,RegistActivity.class);
                startActivity(registIntent);
                finish();
                break;
            case R.id.loginacc_login_btn:
                login();
                break;
            // Forgot password leaves this screen on the stack, unlike register and SMS login, so
            // back returns here.
            case R.id.loginacc_forget_pass:
                Intent intent=new Intent(LoginAccountActivity.this,ForgetOneActivity.class);
                startActivity(intent);
                break;
            case R.id.loginacc_login_mobile:
                Intent loginSmsIntent=new Intent(LoginAccountActivity.this,LoginSMSActivity.class);
                startActivity(loginSmsIntent);
                finish();
                break;
            case R.id.ib_main_bar_back:
                finish();
                break;
            default:break;
        }

    }

    public void sendLoginMessage(String userName,String userHeader){
        Intent intent = new Intent("com.xiangzhao.userLogin");
        Bundle bundle = new Bundle();
        bundle.putInt("msgType", 30);
        bundle.putString("userName", userName);
        bundle.putString("userHeader", userHeader);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Checks run in this order: an empty number shakes the number field, an empty password shakes
     * the password field, and an invalid number or no network shows a toast. Only after all of
     * these pass is the request sent. Example: number filled and password blank means the password
     * field shakes and nothing is posted.
     */
    private void login() {
        int isError = 0;
        Animation shake = null;
        // Both inputs are trimmed, so a password made only of spaces counts as empty.
        String ed_mobile = editMobile.getText().toString().trim();
        String ed_psd=editPass.getText().toString().trim();
        //判断手机号是否合法
        if(ed_mobile!=null&&!"".equals(ed_mobile)) {
            if(ed_psd!=null&&!"".equals(ed_psd)){
                if (!AppUtils.isMobileNO(ed_mobile)) {
                    Toast.makeText(LoginAccountActivity.this, "手机号码不合法", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isNetWorkOk()) {
                        Toast.makeText(LoginAccountActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
                    } else {
                        account=ed_mobile;
                        // Only the MD5 of the typed password is sent; the plain text is not kept
                        // in any field.
                        md5_psd= MD5.encode(ed_psd);
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("account", account);
                        requestParams.put("password", md5_psd);
                        Log.i("开始请求-----","开始请求啦。。。。。。");
                        AsyncHttpClientUtil.post("user/loginAccount", requestParams, null, new TextHttpResponseHandler() {

                            // onFinish runs after either onSuccess or onFailure, so the dialog
                            // opened in onStart is dismissed however the request ends.
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                getBaseDialog().dismiss();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                getBaseDialog().setMessage("登录中...");
                                getBaseDialog().show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String res) {

                                // A blank body or a null parse result shows a generic error toast.
                                // A status other than "1" shows the server's own message instead.
                                if (res != null && !"".equals(res.trim())) {
                                    JsonBean jb = JSON.parseObject(res, JsonBean.class);
                                    if (jb != null) {
                                        if(jb.getStatus().equals("1")) {
                                            // The session and preference writes that follow match
                                            // the launch screen's auto-login step for step, so
                                            // both paths leave the same state.
                                            BsUser bu = JSON.parseObject(jb.getContent(), BsUser.class);
                                            myApplication.setUserId(bu.getId());
                                            myApplication.setUserAccount(bu.getAccount());
                                            myApplication.setUserName(bu.getUserName());
                                            myApplication.setUserPasswordEncode(bu.getPass());
                                            myApplication.setUserRongToken(bu.getRongtoken());
                                            myApplication.setUserLoginType(1004);
                                            myApplication.setUserPortraitUri(bu.getPortraitUri());
                                            myApplication.setUserMobile(bu.getTelephone());
                                            myApplication.setUserSex(bu.getSex());
                                            myApplication.setSignature(bu.getSignature());
                                            //设置用户关联店铺
                                            if(bu.getUserShop()!=null){
                                                myApplication.setShopId(bu.getUserShop().getId());
                                                AppUtils.getUserSharedPreferences(LoginAccountActivity.this).edit().putString("sp_user_config_shopid",bu.getUserShop().getId()).commit();

                                                if(bu.getUserShop().getShopCatalog()!=null) {
                                                    myApplication.setShopCatalogId(bu.getUserShop().getShopCatalog().getId());
                                                    myApplication.setShopCatalogName(bu.getUserShop().getShopCatalog().getCatalogname());

                                                    AppUtils.getUserSharedPreferences(LoginAccountActivity.this).edit().putString("sp_user_config_shopCatalogId", bu.getUserShop().getShopCatalog().getId()).commit();
                                                    AppUtils.getUserSharedPreferences(LoginAccountActivity.this).edit().putString("sp_user_config_shopCatalogName", bu.getUserShop().getShopCatalog().getCatalogname()).commit();
                                                }
                                            }
                                            if (bu.getIsseller() == 1) {
                                                myApplication.setIsSeller(true);
                                            }
                                            myApplication.setIsLogin(true);
                                            //将个人数据保存
                                            AppUtils.getUserSharedPreferences(LoginAccountActivity.this).edit().putString("sp_user_config_userid", bu.getId()).commit();
                                            AppUtils.getUserSharedPreferences(LoginAccountActivity.this).edit().putString("sp_user_config_account", bu.getAccount()).commit();
                                            AppUtils.getUserSharedPreferences(LoginAccountActivity.this).edit().putString("sp_user_config_username", bu.getUserName()).commit();
                                            // The stored password is the reply's pass field, not
                                            // md5_psd. The launch screen later posts this stored
                                            // value for its silent login.
                                            AppUtils.getUserSharedPreferences(LoginAccountActivity.this).edit().putString("sp_user_config_password", bu.getPass()).commit();
                                            AppUtils.getUserSharedPreferences(LoginAccountActivity.this).edit().putString("sp_user_config_phone", bu.getTelephone()).commit();
                                            AppUtils.getUserSharedPreferences(LoginAccountActivity.this).edit().putString("sp_user_config_portraturi", bu.getPortraitUri()).commit();
                                            AppUtils.getUserSharedPreferences(LoginAccountActivity.this).edit().putString("sp_user_config_rongtoken", bu.getRongtoken()).commit();
                                            // A null sex is saved as 0, because putInt cannot take
                                            // null.
                                            AppUtils.getUserSharedPreferences(LoginAccountActivity.this).edit().putInt("sp_user_config_usersex", bu.getSex()!=null?bu.getSex():0).commit();

                                            // Carries the user name and portrait URI, with msgType
                                            // 30, to any receiver registered for the login action.
                                            sendLoginMessage(bu.getUserName(),bu.getPortraitUri());

                                            // Connects with the token from the reply. An incorrect
                                            // token is ignored and an error is only logged, and
                                            // the screen closes without waiting for either
                                            // outcome.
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

                                            // Registers a receive listener through the static
                                            // RongIM call; it logs each message's content and
                                            // returns false.
                                            RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                                                @Override
                                                public boolean onReceived(Message message, int i) {
                                                    Log.i("message---",""+message.getContent());
                                                    return false;
                                                }
                                            });
                                            // Closing returns to whichever screen opened login.
                                            finish();
                                        }else{
                                            // The server rejected the login, and its message text
                                            // is shown unchanged.
                                            Toast.makeText(LoginAccountActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(LoginAccountActivity.this,"登录异常",Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(LoginAccountActivity.this,"登录异常",Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // Any failure reported by the HTTP client, including network
                                // errors, is shown as a wrong account or password.
                                Toast.makeText(LoginAccountActivity.this,"账号或密码错误",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }else{
                // Loads the shake animation and plays it on the empty password field to mark it.
                if (isError == 0) {
                    shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
                }
                editPass.setAnimation(shake);
                editPass.startAnimation(shake);
            }
        }else{
            // Same handling for an empty number, applied to the number field.
            if (isError == 0) {
                shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
            }
            editMobile.setAnimation(shake);
            editMobile.startAnimation(shake);
        }
    }

    /**
     * Only logs the request code, result code and data; no result is acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult","requestCode="+requestCode+";resultCode="+resultCode+";data="+data);
    }

}
