package com.lanvevex.xiangzhao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanvevex.xiangzhao.util.AppUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.XzServer;

import static org.junit.Assert.fail;

/**
 * Runs the real screens under Robolectric against the backend stand-in, started once in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static XzServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new XzServer(0);
            server.start();
            System.setProperty("xiangzhao.server", server.getBaseUrl());
            System.setProperty("xiangzhao.rsa.n", server.getRsaModulus());
        }
    }

    @Before
    public void resetServer() {
        server.store().reset();
    }

    /** Logs a seeded user in: the stored fields LoginAccountActivity saves, and the ones it keeps in memory. */
    protected static void loginAs(String userId) {
        JSONObject u = server.store().get("users", userId);
        JSONObject shop = server.store().get("shops", u.get("shopId"));
        SharedPreferences.Editor sp = AppUtils.getUserSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sp_user_config_userid", userId).putString("sp_user_config_account", u.getString("account"))
                .putString("sp_user_config_username", u.getString("userName")).putString("sp_user_config_password", u.getString("pass"))
                .putString("sp_user_config_phone", u.getString("telephone")).putString("sp_user_config_portraturi", u.getString("portraitUri"))
                .putString("sp_user_config_rongtoken", u.getString("rongtoken")).putInt("sp_user_config_usersex", u.getIntValue("sex"));
        if (shop != null) {
            sp.putString("sp_user_config_shopid", shop.getString("id")).putString("sp_user_config_shopCatalogId", shop.getString("shopcatalogid"))
                    .putString("sp_user_config_shopCatalogName", AppUtils.getCatalogName(shop.getString("shopcatalogid")));
        }
        sp.commit();
        MyApplication app = MyApplication.getInstance();
        app.cleanUserInfo();
        app.setSignature(u.getString("signature"));
        app.setIsSeller(u.getIntValue("isseller") == 1);
        app.setIsLogin(true);
    }

    /** Runs the main looper, its clock moving on, until the condition holds (loopj answers on its own threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Rows of a list's own adapter, without the header and footer views. */
    protected static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a pull-to-refresh view down with the finger, through its own gesture handling. */
    protected static void pullDown(PullToRefreshBase<?> v) {
        long t = SystemClock.uptimeMillis();
        v.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        for (int y = 120; y <= 600; y += 20) {
            v.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.onTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }
}
