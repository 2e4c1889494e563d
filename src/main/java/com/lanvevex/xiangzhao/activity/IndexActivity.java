/*
 * Shows a full-screen launch page and, three seconds after creation, decides where the user goes
 * next and tries a silent login. The delayed runnable compares the saved guide version with the
 * manifest version code. It queues message 2 (save the version, open GuideActivity) or message 1
 * (open MainActivity). If an account and password were saved earlier, it also queues message 3,
 * which posts them to user/loginAccount. A successful reply fills the shared MyApplication session
 * and rewrites the user preferences that this screen reads back on its next run.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.base.BsUser;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class IndexActivity extends Activity{

    private MyApplication myApplication;
    /**
     * Built during field initialisation on the main thread, so it binds to the main looper. The
     * delayed runnable therefore runs on the main thread, and the IndexHandler instances it
     * creates bind to the same looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature throws if called after content has been added, so it must stay
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //去掉信息栏，必须在setContentView之前执行才会生效，
        setContentView(R.layout.activity_index);

        myApplication = (MyApplication) getApplication();
        // Runs once after 3000 ms. It only reads preferences and queues messages; every real
        // action happens in IndexHandler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Both values fall back to the empty string when nothing was saved, which the
                // check further down treats as no stored login.
                String account=AppUtils.getUserSharedPreferences(IndexActivity.this).getString("sp_user_config_account","");
                String password=AppUtils.getUserSharedPreferences(IndexActivity.this).getString("sp_user_config_password","");

                //判断版本一致性
                int spGuideVersion=AppUtils.getGuideVersion(IndexActivity.this.getApplication());
                int currentAppVersion=AppUtils.getAppVersionCodeFromManifest(IndexActivity.this.getApplication());
                // A stored version of 0 counts as a first launch. Example: saved 5, manifest 6
                // gives 6 > 5, so message 2 saves 6 and opens the guide. Once 6 is the saved
                // value, 6 > 6 is false and message 1 goes straight to MainActivity.
                if (spGuideVersion==0||currentAppVersion>spGuideVersion){
                    Message msg=new Message();
                    msg.what=2;
                    Bundle bundle=new Bundle();
                    bundle.putInt("currentAppVersion",currentAppVersion);
                    msg.setData(bundle);
                    new IndexHandler(IndexActivity.this).sendMessage(msg);
                }else{
                    new IndexHandler(IndexActivity.this).sendEmptyMessage(1);
                }

                // Runs regardless of which version branch was taken, so a stored login is
                // refreshed whether the user lands on the guide or the main screen. Message 3 is
                // queued on the same looper after message 1 or 2, so it is handled after the
                // navigation.
                if(account!=null&&!"".equals(account)&&password!=null&&!"".equals(password)){
                    Message msg=new Message();
                    msg.what=3;
                    Bundle bundle=new Bundle();
                    bundle.putString("account",account);
                    bundle.putString("password",password);
                    msg.setData(bundle);
                    new IndexHandler(IndexActivity.this).sendMessage(msg);
                }
            }
        }, 3000);


        // Started on every creation of this screen, independent of the delayed navigation.
        PushManager.getInstance().initialize(this.getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks on handler drops the 3000 ms runnable if it has not fired yet. No
        // navigation or auto-login then starts for a destroyed screen.
        super.onDestroy();
        // 离开启动页后不再跳转
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Dispatches the three message kinds queued by the delayed runnable. A fresh instance is
     * created per message, and each holds the activity only through a weak reference.
     */
    class IndexHandler extends Handler{
        WeakReference<Activity> mActivityReference;
        IndexHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle=msg.getData();
            // Null if the activity has already been collected. Cases 1 and 2 then do nothing,
            // while case 3 never reads it.
            final Activity activity=mActivityReference.get();
            switch (msg.what){
                case 1://直接登录
                    if(activity!=null){
                        activity.finish();
                        Intent intent = new Intent(activity, MainActivity.class);
                        activity.startActivity(intent);
                        // Called right after startActivity so the fade pair replaces the default
                        // animation for this switch.
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                    break;
                case 2://更新版本
                    if(activity!=null){
                        // Saved before leaving so the version check sees the current version code
                        // on later launches and goes to MainActivity instead.
                        AppUtils.saveGuideVersion(activity,bundle.getInt("currentAppVersion"));
                        activity.finish();
                        Intent intent = new Intent(activity, GuideActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                    break;
                case 3://登录接口
                    if(bundle!=null) {
                        // These are the raw values from preferences. The password is whatever was
                        // last stored under sp_user_config_password, which the success branch
                        // below overwrites with the reply's pass field.
                        String account=bundle.getString("account");
                        String pass=bundle.getString("password");
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("account", account);
                        requestParams.put("password", pass);
                        AsyncHttpClientUtil.post("user/loginAccount", requestParams, null, new TextHttpResponseHandler() {

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String res) {

                                // A blank body, a status other than "1" and an HTTP failure are
                                // all ignored, leaving the session as it was.
                                if (res != null && !"".equals(res.trim())) {
                                    JsonBean jb = JSON.parseObject(res, JsonBean.class);
                                    if (jb != null) {
                                        if(jb.getStatus().equals("1")) {
                                            // The content field holds JSON of its own and is
                                            // parsed a second time into a BsUser.
                                            BsUser bu = JSON.parseObject(jb.getContent(), BsUser.class);
                                            myApplication.setUserId(bu.getId());
                                            myApplication.setUserAccount(bu.getAccount());
                                            myApplication.setUserName(bu.getUserName());
                                            myApplication.setUserPasswordEncode(bu.getPass());
                                            myApplication.setUserRongToken(bu.getRongtoken());
                                            // Sets the same login type value, 1004, that the
                                            // account login screen sets.
                                            myApplication.setUserLoginType(1004);
                                            myApplication.setUserPortraitUri(bu.getPortraitUri());
                                            myApplication.setUserMobile(bu.getTelephone());
                                            myApplication.setUserSex(bu.getSex());
                                            myApplication.setSignature(bu.getSignature());
                                            //设置用户关联店铺
                                            if(bu.getUserShop()!=null){
                                                myApplication.setShopId(bu.getUserShop().getId());
                                                AppUtils.getUserSharedPreferences(IndexActivity.this).edit().putString("sp_user_config_shopid",bu.getUserShop().getId()).commit();

                                                if(bu.getUserShop().getShopCatalog()!=null) {
                                                    myApplication.setShopCatalogId(bu.getUserShop().getShopCatalog().getId());
                                                    myApplication.setShopCatalogName(bu.getUserShop().getShopCatalog().getCatalogname());

                                                    AppUtils.getUserSharedPreferences(IndexActivity.this).edit().putString("sp_user_config_shopCatalogId", bu.getUserShop().getShopCatalog().getId()).commit();
                                                    AppUtils.getUserSharedPreferences(IndexActivity.this).edit().putString("sp_user_config_shopCatalogName", bu.getUserShop().getShopCatalog().getCatalogname()).commit();
                                                }
                                            }
                                            Log.i("IndexActivity",bu.getIsseller()+"-"+(bu.getIsseller()==1));
                                            // The seller flag is only ever set to true here, never
                                            // cleared.
                                            if (bu.getIsseller() == 1) {
                                                myApplication.setIsSeller(true);
                                            }
                                            myApplication.setIsLogin(true);
                                            //将个人数据保存
                                            AppUtils.getUserSharedPreferences(IndexActivity.this).edit().putString("sp_user_config_userid", bu.getId()).commit();
                                            AppUtils.getUserSharedPreferences(IndexActivity.this).edit().putString("sp_user_config_account", bu.getAccount()).commit();
                                            AppUtils.getUserSharedPreferences(IndexActivity.this).edit().putString("sp_user_config_username", bu.getUserName()).commit();
                                            AppUtils.getUserSharedPreferences(IndexActivity.this).edit().putString("sp_user_config_password", bu.getPass()).commit();
                                            AppUtils.getUserSharedPreferences(IndexActivity.this).edit().putString("sp_user_config_phone", bu.getTelephone()).commit();
                                            AppUtils.getUserSharedPreferences(IndexActivity.this).edit().putString("sp_user_config_portraturi", bu.getPortraitUri()).commit();
                                            AppUtils.getUserSharedPreferences(IndexActivity.this).edit().putString("sp_user_config_rongtoken", bu.getRongtoken()).commit();
                                            // A missing sex is stored as 0, because putInt cannot
                                            // take null.
                                            AppUtils.getUserSharedPreferences(IndexActivity.this).edit().putInt("sp_user_config_usersex", bu.getSex()!=null?bu.getSex():0).commit();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            }
                        });
                    }
                    break;
                default:break;
            }
        }
    }

    /**
     * Broadcasts the login action with msgType 32 plus the user name and portrait URI; the account
     * screen sends the same action with msgType 30.
     */
    public void sendLoginMessage(String userName,String userHeader){
        Intent intent = new Intent("com.xiangzhao.userLogin");
        Bundle bundle = new Bundle();
        bundle.putInt("msgType", 32);
        bundle.putString("userName", userName);
        bundle.putString("userHeader", userHeader);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }
}
