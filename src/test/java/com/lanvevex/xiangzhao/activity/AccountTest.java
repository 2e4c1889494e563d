/*
 * Robolectric tests of the account flows, driven through the real screens. They cover password and
 * SMS login, auto-login from stored preferences, registration, forgotten and changed passwords,
 * the settings and help screens, and the Me and message tabs of MainActivity. Each step starts the
 * next screen from the intent the previous one started, types into fields and taps buttons. It
 * then waits on a toast, on isFinishing or on the login state while XzServer answers. SMS codes
 * are read back from the server with lastSmsCode, and AppTestBase's reset means every test starts
 * from the seeded users and their seed passwords.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lanvevex.xiangzhao.AppTestBase;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.seller.OpenShopActivity;
import com.lanvevex.xiangzhao.activity.seller.SellerHomeActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.fragment.MeFragment;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestBase {

    /**
     * Every row of the Me tab that a logged-out user can tap; the logged-out test expects each one
     * to lead to the login screen.
     */
    private static final int[] ME_ROWS = {R.id.me_tv_myorder_layout, R.id.me_tv_mycustom_layout, R.id.me_tv_order_dfk_layout,
            R.id.me_tv_order_dfw_layout, R.id.me_tv_order_dqr_layout, R.id.me_tv_order_tk_layout, R.id.me_layout_meopenshop,
            R.id.me_layout_mebusinees, R.id.me_layout_mewallet, R.id.me_layout_mefavorite, R.id.me_layout_meaddress,
            R.id.me_layout_mesetting};

    private static Intent nextStartedAfter(Activity a, int id) {
        // click idles the looper, so an activity started inside the listener is already recorded;
        // the intent is null when the click starts nothing.
        click(a, id);
        return nextStarted(a);
    }

    private static String opened(Activity a, int id) {
        return nextStartedAfter(a, id).getComponent().getClassName();
    }

    /** Taps "get code", confirms the phone in the dialog, waits for the toast; the code the stand-in "sent", or null. */
    private static String sendCode(Activity a, int button, String phone, String toast) {
        click(a, button);
        // The dialog's message is built from the typed phone number, so a mismatch fails here
        // before any code is sent.
        confirm("我们将发送验证码短信到" + phone);
        waitForToast(toast);
        // Returns null when the server sent no code, as it does for a phone that is already
        // registered.
        return server.lastSmsCode(phone);
    }

    /** Opens the login screen with the intent given, types the phone (unless null) and password, taps 登录. */
    private static LoginAccountActivity login(Intent intent, String phone, String pass) {
        LoginAccountActivity a = start(LoginAccountActivity.class, intent);
        // A null phone keeps whatever the login screen prefilled from its intent.
        if (phone != null) {
            type(a, R.id.loginacc_mobile, phone);
        }
        type(a, R.id.loginacc_pass, pass);
        click(a, R.id.loginacc_login_btn);
        return a;
    }

    @Test
    public void loginWithPasswordFillsMeTabAndConnectsChat() {
        MainActivity m = start(MainActivity.class, null);
        click(m, R.id.tab_me);
        assertEquals("未登录", text(m, R.id.me_text_me_nick));
        // A wrong password comes first: the screen must stay open with its toast, and the app must
        // stay logged out.
        final LoginAccountActivity a = login(nextStartedAfter(m, R.id.me_img_me_head), "13800000001", "654321");
        waitForToast("手机号或密码不正确");
        assertFalse(a.isFinishing());
        assertFalse(MyApplication.getInstance().isLogin());

        // Only the password is retyped; the phone typed earlier stays in its field.
        type(a, R.id.loginacc_pass, "123456");
        click(a, R.id.loginacc_login_btn);
        waitFor(a::isFinishing);
        SharedPreferences sp = AppUtils.getUserSharedPreferences(a);
        assertEquals("1", sp.getString("sp_user_config_userid", ""));
        // The preference holds the MD5 of the typed password, not the plain text.
        assertEquals(MD5.encode("123456"), sp.getString("sp_user_config_password", ""));
        assertTrue(MyApplication.getInstance().isLogin());
        assertEquals("张小明", text(m, R.id.me_text_me_nick));
        // resetState cleared the memory cache, so a cached portrait here was loaded by this login.
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(Constants.SERVER + "FILE/seed/user1.png",
                ImageLoader.getInstance().getMemoryCache()).isEmpty());
        boolean connected = false;
        // Chat connection is seen only through the app's log, as a MainActivity line ending with
        // the success suffix shown.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MainActivity")) {
            connected |= l.msg.endsWith("onSuccess—-rt-13800000001");
        }
        assertTrue(connected);
    }

    @Test
    public void smsLoginRefusesWrongCode() {
        LoginAccountActivity l = start(LoginAccountActivity.class, null);
        final LoginSMSActivity a = start(LoginSMSActivity.class, nextStartedAfter(l, R.id.loginacc_login_mobile));
        type(a, R.id.loginsms_mobile, "13800000002");
        String code = sendCode(a, R.id.loginsms_vercode_btn, "13800000002", "验证码发送成功");
        // The wrong code is the real one plus 1, wrapped to six digits: 123456 gives 123457 and
        // 999999 gives 000000, so it always differs from the sent code.
        type(a, R.id.loginsms_vercode, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        click(a, R.id.loginsms_login_btn);
        waitForToast("登录失败");
        assertFalse(a.isFinishing());

        type(a, R.id.loginsms_vercode, code);
        click(a, R.id.loginsms_login_btn);
        waitFor(a::isFinishing);
        assertTrue(MyApplication.getInstance().isLogin());
        // User 2 logs in by SMS, so seller state and shop 1 come from the server's answer, not
        // from loginAs.
        assertTrue(MyApplication.getInstance().isSeller());
        assertEquals("2", AppUtils.getUserSharedPreferences(a).getString("sp_user_config_userid", ""));
        assertEquals("1", AppUtils.getUserSharedPreferences(a).getString("sp_user_config_shopid", ""));
    }

    @Test
    public void autoLoginAtStartFromStoredAccount() {
        // Only the account and the hashed password are stored, which is what a previous login
        // leaves behind for IndexActivity to use.
        AppUtils.getUserSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("sp_user_config_account", "13800000002")
                .putString("sp_user_config_password", MD5.encode("123456")).commit();
        start(IndexActivity.class, null);
        // Moves the looper clock 3 s so that IndexActivity's delayed work runs; the login answer
        // is then awaited on the wall clock.
        idleFor(3000);
        final MyApplication app = MyApplication.getInstance();
        waitFor(app::isLogin);
        assertEquals("2", app.getUserId_2());
        assertEquals("李师傅", app.getUserName());
        assertTrue(app.isSeller());
        assertEquals(MD5.encode("123456"), app.getSignature());
    }

    @Test
    public void registerRefusesExistingPhoneThenNewAccountLogsIn() {
        LoginAccountActivity l = start(LoginAccountActivity.class, null);
        // The register screen opens from the title-bar text on the login screen.
        final RegistActivity a = start(RegistActivity.class, nextStartedAfter(l, R.id.tv_title_right_text));
        click(a, R.id.regist_agree_txt);
        Intent page = nextStarted(a, WebViewActivity.class);
        assertEquals("想找服务协议", page.getStringExtra("title"));
        assertEquals(server.getBaseUrl() + "protocal.html", page.getStringExtra("url"));

        type(a, R.id.regist_mobile, "13800000001");
        // The phone of seeded user 1 is already registered, so the send is refused and no code
        // exists.
        assertNull(sendCode(a, R.id.regist_getvercode_btn, "13800000001", "验证码发送失败"));

        type(a, R.id.regist_mobile, "13900000009");
        type(a, R.id.regist_vercode, sendCode(a, R.id.regist_getvercode_btn, "13900000009", "验证码发送成功"));
        type(a, R.id.regist_pass, "abc123");
        type(a, R.id.regist_pay_pass, "abc123");
        ((CheckBox) a.findViewById(R.id.regist_agree_checkbox)).setChecked(false);
        click(a, R.id.regist_regist_btn);
        assertEquals("请先同意想找服务协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.regist_agree_checkbox)).setChecked(true);
        click(a, R.id.regist_regist_btn);
        waitFor(a::isFinishing);

        // A finished registration starts the login screen with the new phone in the phone extra.
        Intent next = nextStarted(a);
        assertEquals("13900000009", next.getStringExtra("phone"));
        // A null phone here relies on the login screen prefilling the field from that extra, which
        // the next line asserts.
        final LoginAccountActivity b = login(next, null, "abc123");
        assertEquals("13900000009", text(b, R.id.loginacc_mobile));
        waitFor(b::isFinishing);
        assertEquals("13900000009", MyApplication.getInstance().getUserAccount());
    }

    @Test
    public void forgotPasswordInTwoStepsThenNewOneLogsIn() {
        LoginAccountActivity l = start(LoginAccountActivity.class, null);
        final ForgetOneActivity a = start(ForgetOneActivity.class, nextStartedAfter(l, R.id.loginacc_forget_pass));
        type(a, R.id.forget_1_mobile, "13800000001");
        String code = sendCode(a, R.id.forget_1_getvercode_btn, "13800000001", "验证码发送成功");
        type(a, R.id.forget_1_vercode, code);
        click(a, R.id.forget_1_submit_btn);
        // Step one finishes once the code is accepted and starts step two, which nextStarted then
        // picks up.
        waitFor(a::isFinishing);

        ForgetTwoActivity b = start(ForgetTwoActivity.class, nextStarted(a));
        assertEquals("找回密码步骤二", text(b, R.id.tv_title_bar_text));
        type(b, R.id.forget_2_pass, "new789");
        type(b, R.id.forget_2_confirmpass, "new789");
        click(b, R.id.forget_2_submit_btn);
        waitForToast("重置成功");
        // After the reset toast, step two starts the login screen, where the new password must
        // work.
        final LoginAccountActivity c = login(nextStarted(b), "13800000001", "new789");
        waitFor(c::isFinishing);
    }

    @Test
    public void changePasswordRefusesWrongOldThenNewOneIsStoredAndLogsIn() {
        loginAs("1");
        SettingActivity s = start(SettingActivity.class, null);
        ChangePassActivity a = start(ChangePassActivity.class, nextStartedAfter(s, R.id.setting_layout_account));
        type(a, R.id.old_pass, "111111");
        type(a, R.id.new_pass, "new789");
        type(a, R.id.new_confirmpass, "new789");
        click(a, R.id.chanage_submit_btn);
        // A wrong old password leaves the screen open, so the same screen is reused with only the
        // old password retyped.
        waitForToast("原密码错误");
        assertFalse(a.isFinishing());

        type(a, R.id.old_pass, "123456");
        click(a, R.id.chanage_submit_btn);
        waitForToast("修改成功");
        // After the change the stored hash is the one of the new password, before any new login.
        assertEquals(MD5.encode("new789"), AppUtils.getUserSharedPreferences(a).getString("sp_user_config_password", ""));
        final LoginAccountActivity c = login(nextStarted(a), "13800000001", "new789");
        waitFor(c::isFinishing);
    }

    @Test
    public void settingRowsOpenTheirScreens() {
        loginAs("1");
        SettingActivity s = start(SettingActivity.class, null);
        // The pay row's label depends on the signature: one set by loginAs gives this label, and a
        // cleared one gives the initialise label below.
        assertEquals("修改支付密码", text(s, R.id.setting_text_pay));
        assertEquals(ChangePassActivity.class.getName(), opened(s, R.id.setting_layout_account));
        assertEquals(MyWalletSettingEditPassActivity.class.getName(), opened(s, R.id.setting_layout_pay));
        assertEquals(HelpActivity.class.getName(), opened(s, R.id.setting_layout_help));
        assertEquals(FeedBackActivity.class.getName(), opened(s, R.id.setting_layout_feedback));
        assertEquals(AboutActivity.class.getName(), opened(s, R.id.setting_layout_about));

        MyApplication.getInstance().setSignature(null);
        // A new SettingActivity is built so that its label is made with the cleared signature.
        s = start(SettingActivity.class, null);
        assertEquals("初始化支付密码", text(s, R.id.setting_text_pay));
        click(s, R.id.setting_layout_pay);
        assertEquals("初始化支付密码", nextStarted(s, MyWalletSettingResetPass1Activity.class).getStringExtra("title"));
    }

    @Test
    public void helpListsItemsAndRowOpensItsPage() {
        HelpActivity a = start(HelpActivity.class, null);
        final ListView list = refreshable(a, R.id.help_list);
        // The seed holds three help items; the wait ends when the first page has landed.
        waitFor(() -> rows(list) == 3);
        assertEquals("如何下单购买服务？", text(row(list, 0), R.id.help_title));
        // The position includes the header views, so this clicks the second item.
        Shadows.shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
        Intent page = nextStarted(a, WebViewActivity.class);
        assertEquals("如何申请退款？", page.getStringExtra("title"));
        assertEquals(server.getBaseUrl() + "api/public/forward_details/app_help_info/2.htm", page.getStringExtra("url"));
    }

    @Test
    public void meTabLoggedOutEveryRowLeadsToLogin() {
        MainActivity m = start(MainActivity.class, null);
        click(m, R.id.tab_me);
        for (int row : ME_ROWS) {
            // Cleared for each row, so every row must raise its own toast, not leave an earlier
            // one in place.
            ShadowToast.reset();
            assertEquals(LoginAccountActivity.class.getName(), opened(m, row));
            assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
        }
        // the tab's view made again keeps one login receiver, not one per view
        Fragment me = null;
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            me = f instanceof MeFragment ? f : me;
        }
        // Detaching and attaching again destroys and rebuilds the fragment's view, so a receiver
        // registered per view would now be counted twice.
        m.getSupportFragmentManager().beginTransaction().detach(me).commitNow();
        m.getSupportFragmentManager().beginTransaction().attach(me).commitNow();
        int receivers = 0;
        for (BroadcastReceiver r : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.xiangzhao.userLogin"))) {
            // Only receivers declared inside MeFragment are counted, so other listeners for the
            // same broadcast do not change the total.
            receivers += r.getClass().getEnclosingClass() == MeFragment.class ? 1 : 0;
        }
        assertEquals(1, receivers);
    }

    @Test
    public void meTabShowsOrderBadgesAndRowsOpenTheirScreens() {
        loginAs("1");
        // Six orders of buyer 1. The badges below expect two with status 1, one each with statuses
        // 2, 3 and 5, and 5 on my orders, which is 2+1+1+1; the status-0 order adds to none of
        // these four.
        for (int status : new int[]{1, 1, 2, 3, 5, 0}) {
            order(status, "1");
        }
        final MainActivity m = start(MainActivity.class, null);
        click(m, R.id.tab_me);
        assertEquals("张小明", text(m, R.id.me_text_me_nick));
        // The counts come from the server, so only the first badge is awaited; the rest are
        // already drawn when it shows.
        waitFor(() -> "2".equals(badge(m, R.id.me_tv_order_dfk_layout)));
        assertEquals("1", badge(m, R.id.me_tv_order_dfw_layout));
        assertEquals("1", badge(m, R.id.me_tv_order_dqr_layout));
        assertEquals("1", badge(m, R.id.me_tv_order_tk_layout));
        assertEquals("5", badge(m, R.id.me_tv_myorder_layout));
        assertEquals("1", badge(m, R.id.me_tv_mycustom_layout));

        // Each entry holds the row id and the screen it opens, optionally followed by the tabIndex
        // and showType extras expected; two-element entries skip the extras check.
        Object[][] rows = {{R.id.me_tv_myorder_layout, MyOrderActivity.class, 0, null},
                {R.id.me_tv_mycustom_layout, MyOrderActivity.class, 0, "custom"},
                {R.id.me_tv_order_dfk_layout, MyOrderActivity.class, 0, "service"},
                {R.id.me_tv_order_dfw_layout, MyOrderActivity.class, 1, null},
                {R.id.me_tv_order_dqr_layout, MyOrderActivity.class, 2, null},
                {R.id.me_tv_order_tk_layout, MyOrderRefundActivity.class}, {R.id.me_layout_meopenshop, OpenShopActivity.class},
                {R.id.me_layout_mewallet, MyWalletActivity.class}, {R.id.me_layout_mefavorite, MyCollectionActivity.class},
                {R.id.me_layout_meaddress, CommonAddressListActivity.class}, {R.id.me_layout_mesetting, SettingActivity.class},
                {R.id.me_img_me_head, PersonInfoActivity.class}};
        for (Object[] row : rows) {
            Intent next = nextStartedAfter(m, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            if (row.length > 2) {
                // A default of -1 makes a missing tabIndex fail against an expected 0.
                assertEquals(row[2], next.getIntExtra("tabIndex", -1));
                assertEquals(row[3], next.getStringExtra("showType"));
            }
        }
        // A buyer never sees the business row; a seller never sees the open-shop row, as checked
        // below.
        assertEquals(View.GONE, m.findViewById(R.id.me_layout_mebusinees).getVisibility());
        MyApplication.getInstance().setSignature(null);
        // With the signature cleared, the wallet row opens the reset screen instead of the wallet.
        click(m, R.id.me_layout_mewallet);
        assertEquals("初始化支付密码", nextStarted(m, MyWalletSettingResetPass1Activity.class).getStringExtra("title"));

        loginAs("2");
        // A new MainActivity after loginAs("2"), so the Me tab is built with seller state.
        MainActivity seller = start(MainActivity.class, null);
        click(seller, R.id.tab_me);
        assertEquals(View.GONE, seller.findViewById(R.id.me_layout_meopenshop).getVisibility());
        assertEquals(SellerHomeActivity.class.getName(), opened(seller, R.id.me_layout_mebusinees));
    }

    @Test
    public void messageTabListsChatsOpenedElsewhereWithUserInfoAndReopensOne() {
        loginAs("1");
        MainActivity m = start(MainActivity.class, null);
        final ServiceDetailActivity d = start(ServiceDetailActivity.class, new Intent().putExtra("serviceName", "日常保洁").putExtra("serviceId", "1"));
        // The price shows only after the service detail is loaded, so the wait ensures the shop's
        // seller is known before the customer row is tapped.
        waitFor(() -> text(d, R.id.servicedetail_service_price).startsWith("50"));
        // the chat stand-in lives as long as the process: forget the user info earlier tests got
        RongIM.getInstance().refreshUserInfoCache(new UserInfo("13800000002", "", null));
        // The customer row opens a chat with the shop's seller, and the wait below expects that
        // user's name and portrait to be fetched from the server into RongIM.
        click(d, R.id.servicedetail_customer_layout);
        waitFor(() -> "李师傅".equals(RongIM.getInstance().getUserInfo("13800000002").getName()));
        assertEquals(Constants.SERVER + "FILE/seed/user2.png", RongIM.getInstance().getUserInfo("13800000002").getPortraitUri().toString());
        // A second conversation is opened directly through RongIM, so the list must show chats
        // started outside the message tab.
        RongIM.getInstance().startConversation(m, Conversation.ConversationType.PRIVATE, "13800000003", "王阿姨");

        click(m, R.id.tab_message);
        // Switching tabs starts no activity.
        assertNull(nextStarted(m));
        ListView list = (ListView) m.findViewById(R.id.message_list);
        // The adapter's items are conversation titles, newest first.
        assertEquals("王阿姨", list.getAdapter().getItem(0));
        assertEquals("李师傅", list.getAdapter().getItem(1));
        // Clicking the older chat reopens it and moves it to the top, which both the adapter and
        // assertChat then confirm.
        Shadows.shadowOf(list).performItemClick(1);
        assertEquals("李师傅", list.getAdapter().getItem(0));
        assertChat("13800000002", "李师傅");
    }
}
