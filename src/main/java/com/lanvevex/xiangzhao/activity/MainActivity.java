/*
 * Hosts the app's five bottom tabs as fragments in one container, and tracks the visible one in
 * currentFragment. Switching tabs hides the current fragment, then adds the selected one or shows
 * it if it is already added. On creation it also registers an update check and gives RongIM a
 * user-info provider; when a token exists, it also sets up a connection and a message listener.
 * The provider answers asynchronously: it starts an HTTP lookup, and MainHandler later refreshes
 * RongIM's cache with the parsed fields. Two broadcast receivers registered in initView listen for
 * cart and login events, and the cart one adds to the badge on the cart button.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.fragment.CustomListFragment;
import com.lanvevex.xiangzhao.fragment.HomeFragment;
import com.lanvevex.xiangzhao.fragment.MeFragment;
import com.lanvevex.xiangzhao.fragment.MessageFragment;
import com.lanvevex.xiangzhao.fragment.ShoppingCartFragment;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.view.BadgeView;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private RadioGroup tabRadioGroup;
    private BadgeView shoppingCartBadge;
    /**
     * The fragment now shown in the tab container. onCheckedChanged hides it before showing the
     * next, so it must be set before the first tab change; onCreate sets it when it adds
     * homeFragment itself.
     */
    private Fragment currentFragment;

    /**
     * Each tab fragment is created once in initData and then reused; isAdded decides between add
     * and show whenever its tab is picked.
     */
    private HomeFragment homeFragment = null;
    private CustomListFragment customFragment = null;
    private MessageFragment messageFragment = null;
    private MeFragment meFragment = null;
    private ShoppingCartFragment shopcartFragment = null;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long mExitTime;

    // 所有用户信息
    private final Map<String, UserInfo> userInfoMap = new HashMap<String, UserInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        // initData must run before the block below, because homeFragment is created there.
        this.initView();
        this.initListener();
        this.initData();

        // The tag lookup stops a second home fragment being added when the manager already holds
        // one under that tag.
        if (getSupportFragmentManager().findFragmentByTag("homeFragment") == null) {
            currentFragment = homeFragment;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.main_tab_content, homeFragment, "homeFragment");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }
        initRongIMConnect();

        //使用蒲公英检测更新
        PgyUpdateManager.register(this,
                new UpdateManagerListener() {

                    @Override
                    public void onUpdateAvailable(final String result) {
                        // 将新版本信息封装到AppBean中
                        final AppBean appBean = getAppBeanFromString(result);
                        // The dialog is titled with the new version name and shows its release
                        // notes. Its only button starts downloading from the bean's download URL.
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("【想找】V"
                                        + appBean.getVersionName() + " 更新")
                                .setMessage(appBean.getReleaseNote())
                                .setNegativeButton(
                                        "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                startDownloadTask(
                                                        MainActivity.this,
                                                        appBean.getDownloadURL());
                                            }
                                        }).show();
                    }

                    // Nothing is shown when the installed version is current.
                    @Override
                    public void onNoUpdateAvailable() {
                    }
                });
    }

    /**
     * super is not called, so nothing from this activity or its fragments is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {}

    //融云SDK事件监听处理
    public void initRongIMConnect(){

        // 设置用户信息提供者。
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                UserInfo myInfo =new UserInfo(s,"",Uri.EMPTY);
                RequestParams params =new RequestParams();
                params.put("account", s);
                String url = "user/getUserByAccount";
                // The request is only fired here, and getUserInfo returns null before any response
                // arrives. The real info reaches RongIM later through MainHandler, not as this
                // method's return value.
                AsyncHttpClientUtil.get(url, params, null, new TextHttpResponseHandler() {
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
                        // A null or blank body is ignored, and RongIM gets no info for this id.
                        if (res == null || "".equals(res.trim())) {
                        } else {
                            JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
                            // Only status "1" counts as success; a missing or different status is
                            // dropped silently.
                            if (jsonBean.getStatus() == null || !jsonBean.getStatus().equals("1")) {
                            } else {
                                // content is itself a JSON string and is parsed a second time.
                                // account, name and url must all be present, because toString is
                                // called on each value.
                                JSONObject json = JSON.parseObject(jsonBean.getContent());
                                if (json != null) {
                                    // Packs the three fields into a what=1 message for
                                    // MainHandler. For example, url "/x.png" later becomes an
                                    // avatar URI of Constants.SERVER + "FILE/x.png".
                                    Message msg = new Message();
                                    msg.what=1;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("account",json.get("account").toString());
                                    bundle.putString("name",json.get("name").toString());
                                    bundle.putString("url",json.get("url").toString());
                                    msg.setData(bundle);
                                    new MainHandler(MainActivity.this).sendMessage(msg);

                                }
                            }
                        }
                    }

                    // Network failures are ignored, so no user info is filled in for this id.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }
                });
                Log.i("Main-->getUserInfo",s);
                return null;
            }
        }, false);

        // The IM connection and the receive listener are set up only when the application holds a
        // token; without one, only the user-info provider is registered.
        if(myApplication.getUserRongToken()!=null) {
            String token = myApplication.getUserRongToken();
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {
                }

                /**
                 * 连接融云成功
                 * @param userid 当前 token 对应的用户 id
                 */
                @Override
                public void onSuccess(String userid) {
                    Log.e("MainActivity", "——onSuccess—-" + userid);
                }

                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // Connection errors are only logged; nothing here retries the connection.
                    Log.e("MainActivity", "——onError—-" + errorCode);

                }

            });

            // 设置消息接收监听器
            RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {

                /**
                 * 收到消息的处理。
                 *
                 * @param message 收到的消息实体。
                 * @param left    剩余未拉取消息数目。
                 */
                @Override
                public boolean onReceived(io.rong.imlib.model.Message message, int left) {
                    // Every received message is logged and answered with false.
                    Log.i("message---",""+message.getContent());
                    return false;
                }
            });
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * 初始化视图
     */
    public void initView() {
        tabRadioGroup = (RadioGroup) this.findViewById(R.id.main_radio_group);
        Button btn_shoppingCart = (Button) findViewById(R.id.btn_shoppingCart);

        // The badge sits at the top right of the cart button in red; CartReceiver and
        // setShoppingCartCount change its count.
        shoppingCartBadge = new BadgeView(this);
        shoppingCartBadge.setBadgeGravity(Gravity.TOP|Gravity.RIGHT);//显示的位置
        shoppingCartBadge.setBackground(360, Color.RED);//显示的角度和颜色
        shoppingCartBadge.setTargetView(btn_shoppingCart);//显示的按钮

        // Both receivers are registered on this activity for the cart and login actions.
        // CartReceiver changes the badge, and LoginReceiver only reads the user's name and header
        // extras.
        CartReceiver br = new CartReceiver();
        IntentFilter filter = new IntentFilter("com.xiangzhao.shoppingCart");
        registerReceiver(br, filter);
        LoginReceiver lr = new LoginReceiver();
        IntentFilter lfilter = new IntentFilter("com.xiangzhao.userLogin");
        registerReceiver(lr, lfilter);
    }

    /**
     * 初始化监听器
     */
    public void initListener() {
        tabRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // These are the instances that onCreate adds and onCheckedChanged toggles. If they were
        // replaced later, the isAdded checks would refer to objects that are not in the container.
        homeFragment = new HomeFragment();
        customFragment = new CustomListFragment();
        messageFragment = new MessageFragment();
        meFragment = new MeFragment();
        shopcartFragment = new ShoppingCartFragment();
    }

    /**
     * A thread that runs initRongIMConnect when started, off the thread that starts it.
     */
    class initRongIMConnectRunnable extends Thread {
        @Override
        public void run() {
            initRongIMConnect();
        }
    }

    class MainHandler extends Handler {
        /**
         * Holds the activity only weakly; handleMessage reads it but updates RongIM directly.
         */
        WeakReference<Activity> mActivityReference;

        MainHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            Activity activity = mActivityReference.get();
            switch (msg.what){
                // what 1 carries a fetched user. The url extra is appended after Constants.SERVER
                // plus "FILE" to form the avatar URI, and then RongIM's user-info cache is
                // refreshed with the new UserInfo.
                case 1:
                        Log.i("Main-->handleMessage-res=",bundle.getString("account"));
                        UserInfo userInfo = new UserInfo(bundle.getString("account"), bundle.getString("name"), Uri.parse(Constants.SERVER + "FILE" + bundle.getString("url")));
                        RongIM.getInstance().refreshUserInfoCache(userInfo);

                    break;
            }
        }

    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Hides the visible fragment first, then adds the selected one on its first visit or shows
        // it afterwards, all in one transaction. currentFragment is updated after commit so the
        // next change hides the right one. An unlisted id falls to default without a commit, so
        // the hide is never applied and the current fragment stays visible.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(currentFragment);
        switch (checkedId) {
            case R.id.tab_home :
                if (!homeFragment.isAdded()) {
                    fragmentTransaction.add(R.id.main_tab_content, homeFragment);
                } else {
                    fragmentTransaction.show(homeFragment);
                }
                fragmentTransaction.commit();
                currentFragment = homeFragment;
                break;
            case R.id.tab_custom:
                if (!customFragment.isAdded()) {
                    fragmentTransaction.add(R.id.main_tab_content, customFragment);
                } else {
                    fragmentTransaction.show(customFragment);
                }
                fragmentTransaction.commit();
                currentFragment = customFragment;
                break;


            case R.id.tab_message:
                if (!messageFragment.isAdded()) {
                    fragmentTransaction.add(R.id.main_tab_content, messageFragment);
                } else {
                    fragmentTransaction.show(messageFragment);
                }
                fragmentTransaction.commit();
                currentFragment = messageFragment;
                // 首先判断用户是否登录
                MyApplication application = MyApplication.getInstance();
                if(!application.isLogin()){
                    Toast.makeText(this, "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this,LoginAccountActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tab_shopcart:
                if (!shopcartFragment.isAdded()) {
                    fragmentTransaction.add(R.id.main_tab_content, shopcartFragment);
                } else {
                    fragmentTransaction.show(shopcartFragment);
                }
                fragmentTransaction.commit();
                currentFragment = shopcartFragment;
                break;
            case R.id.tab_me:
                if (!meFragment.isAdded()) {
                    fragmentTransaction.add(R.id.main_tab_content, meFragment);
                } else {
                    fragmentTransaction.show(meFragment);
                }
                fragmentTransaction.commit();
                currentFragment = meFragment;
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled; every click falls through to default.
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Sets the badge to an absolute count, whereas CartReceiver adds to the existing count.
     */
    private void setShoppingCartCount(int count){
        shoppingCartBadge.setBadgeCount(count);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first, non-repeated back press counts, and two presses within 2000 ms end the
        // process. A press at 10000 ms shows the toast and stores 10000. A press at 11500 ms (gap
        // 1500) kills the process, while one at 12500 ms (gap 2500) shows the toast again and
        // restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            }else {

                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Treats the int extra cartCount as a change rather than a total: with the badge at 3 and
     * cartCount 2 it shows 5, and a negative value lowers it. A bundle without that key yields 0
     * and leaves the count as it was; an intent without extras is ignored.
     */
    class CartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("CartReceiver----", "CartReceiver");
            if(intent!=null){
                Log.i("CartReceiver----", "intent!=null");
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                int tempCount = bundle.getInt("cartCount");
                shoppingCartBadge.setBadgeCount(shoppingCartBadge.getBadgeCount()+tempCount);
            }
        }
    }


    /**
     * Reads userName and userHeader from the extras; an intent without extras is ignored.
     */
    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MainActivity-LoginReceiver----", "LoginReceiver");
            if(intent!=null){
                Log.i("LoginReceiver----", "intent!=null");
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                String userName = bundle.getString("userName");
                String userHeader = bundle.getString("userHeader");

            }
        }
    }
}
