/*
 * Shared harness for Robolectric tests that run the app's real screens against one XzServer in
 * this process. startServer runs once per process and publishes the server's base url and RSA
 * modulus as system properties before any screen is built. resetState then returns the server
 * store to its seed and empties the local state the process keeps, before each test. Fixtures
 * (loginAs, copy, order) write straight into the server store or the user preferences. waitFor,
 * idle and settle drive the paused main looper while loopj answers on its own threads, and the
 * view, list and dialog helpers act as a user would, handing activity results back by hand.
 */
package com.lanvevex.xiangzhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvevex.xiangzhao.activity.CommonAddressListActivity;
import com.lanvevex.xiangzhao.db.ShoppingCartDao;
import com.lanvevex.xiangzhao.model.XzUserAddress;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import server.XzServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the real screens under Robolectric against the backend stand-in, started once in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so every subclass in the process shares one server; it stays null until the first
     * startServer.
     */
    protected static XzServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The null check makes later test classes reuse the running server instead of binding a
        // second one; port 0 lets it take any free port.
        if (server == null) {
            server = new XzServer(0);
            server.start();
            // Set before any test builds a screen, so the app's requests and its RSA key both
            // point at this server.
            System.setProperty("xiangzhao.server", server.getBaseUrl());
            System.setProperty("xiangzhao.rsa.n", server.getRsaModulus());
        }
    }

    /**
     * The stand-in's store back to its seed; what the process keeps from test to test emptied: the cart table, the
     * pay password count and the pictures in memory (uploads get the same urls in every test).
     */
    @Before
    public void resetState() {
        // The store is reset first, so rows added by the previous test's copy or order calls are
        // gone before the local tables are emptied.
        server.store().reset();
        // The cart is kept in the app's own greenDAO database rather than the server store, so the
        // store reset does not reach it.
        cart().deleteAll();
        // A static field outlives each test in the same process, so a failed pay-password count
        // would otherwise carry into the next test.
        MyApplication.pwdErrorNum = 0;
        ImageLoader.getInstance().clearMemoryCache();
    }

    /** Logs a seeded user in: the stored fields LoginAccountActivity saves, and the ones it keeps in memory. */
    protected static void loginAs(String userId) {
        // Throws a NullPointerException on the next line if userId is not a row of the users
        // table.
        JSONObject u = server.store().get("users", userId);
        JSONObject shop = server.store().get("shops", u.get("shopId"));
        SharedPreferences.Editor sp = AppUtils.getUserSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sp_user_config_userid", userId).putString("sp_user_config_account", u.getString("account"))
                .putString("sp_user_config_username", u.getString("userName")).putString("sp_user_config_password", u.getString("pass"))
                .putString("sp_user_config_phone", u.getString("telephone")).putString("sp_user_config_portraturi", u.getString("portraitUri"))
                .putString("sp_user_config_rongtoken", u.getString("rongtoken")).putInt("sp_user_config_usersex", u.getIntValue("sex"));
        // A user without a shop leaves the three shop keys unwritten.
        if (shop != null) {
            sp.putString("sp_user_config_shopid", shop.getString("id")).putString("sp_user_config_shopCatalogId", shop.getString("shopcatalogid"))
                    .putString("sp_user_config_shopCatalogName", AppUtils.getCatalogName(shop.getString("shopcatalogid")));
        }
        // commit writes synchronously, so the preferences are in place before the caller starts a
        // screen.
        sp.commit();
        MyApplication app = MyApplication.getInstance();
        // Called before the setters so that they are the last to write, even when a test calls
        // loginAs twice (AccountTest switches from user 1 to user 2).
        app.cleanUserInfo();
        app.setSignature(u.getString("signature"));
        // Only isseller equal to 1 makes a seller; a missing field reads as 0 through fastjson's
        // getIntValue and gives a buyer.
        app.setIsSeller(u.getIntValue("isseller") == 1);
        app.setIsLogin(true);
    }

    /** The local greenDAO cart table (one for the process). */
    protected static ShoppingCartDao cart() {
        return MyApplication.getDaoSession(RuntimeEnvironment.getApplication()).getShoppingCartDao();
    }

    /** Stores a copy of a row of the stand-in's table under a new id, with the given fields (name, value, …) changed. */
    protected static JSONObject copy(String table, String id, Object... fields) {
        // Going through JSON text yields a deep copy, so the field changes below never touch the
        // stored row.
        JSONObject row = JSON.parseObject(server.store().get(table, id).toJSONString());
        // The id is dropped so the inserted row does not carry the original's id.
        row.remove("id");
        // fields are name/value pairs: copy("services", "1", "serviceprice", 80) stores service 1
        // again with price 80. An odd count throws ArrayIndexOutOfBoundsException, and a name that
        // is not a String throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            row.put((String) fields[i], fields[i + 1]);
        }
        return server.store().insert(table, row);
    }

    /** An order of buyer 1 in this status for one of the service at its price, as the stand-in's order/createOrder stores it. */
    protected static JSONObject order(int status, String serviceId) {
        JSONObject svc = server.store().get("services", serviceId);
        // The service's serviceshopid finds its shop, and the shop's shopuserid becomes the
        // order's seller.
        JSONObject shop = server.store().get("shops", svc.get("serviceshopid"));
        JSONObject link = new JSONObject();
        link.put("serviceId", serviceId);
        link.put("linktype", 1);
        link.put("servicenum", 1);
        // The link and orderamount both use the service price with servicenum 1, so the order
        // total equals one unit's price.
        link.put("serviceprice", svc.getBigDecimal("serviceprice"));
        JSONObject o = new JSONObject();
        o.put("buyerid", "1");
        o.put("sellerid", shop.get("shopuserid"));
        o.put("shopid", shop.get("id"));
        o.put("linktype", 1);
        o.put("orderstatus", status);
        o.put("orderamount", svc.getBigDecimal("serviceprice"));
        o.put("ordercreatetime", System.currentTimeMillis());
        o.put("isPj", 0);
        o.put("orderdesc", "请带工具");
        o.put("addressusername", "张小明");
        o.put("addressusermoblie", "13800000001");
        o.put("addressprovince", "浙江省");
        o.put("addresscity", "杭州市");
        o.put("addressarea", "西湖区");
        o.put("addressdetails", "文三路100号");
        // A single service link, matching linktype 1 on both the link and the order.
        o.put("serviceLinkList", new JSONArray(Collections.<Object>singletonList(link)));
        return server.store().insert("orders", o);
    }

    /** Runs the main looper, its clock moving on, until the condition holds (loopj answers on its own threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline uses the wall clock, because answers come from real threads that the
        // looper's clock does not drive.
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before each pass, so one that already holds costs only the
            // final idle. Each pass moves the looper clock 20 ms and then sleeps 10 ms of real
            // time, so the server threads can post their answers.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is an Error and not an Exception, so it
                    // passes the catch below unchanged; only exceptions from the condition itself
                    // are wrapped.
                    fail("timed out");
                }
                idleFor(20);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Runs what the step that made the condition true posted, so callers see its effects.
        idle();
    }

    protected static void waitForToast(final String text) {
        // text is the receiver of equals, so a test with no toast yet reads as false instead of
        // throwing.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        // Runs only tasks already due; unlike idleFor, it never moves the clock.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by ms, running what falls due. */
    protected static void idleFor(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume, so its views are laid out
        // and its first requests are sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextStarted(Activity a) {
        // Robolectric removes the intent it returns, so each call yields the next started screen,
        // or null once none is left.
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** The next screen the activity started, which must be of this type. */
    protected static Intent nextStarted(Activity a, Class<?> type) {
        Intent next = nextStarted(a);
        // Throws a NullPointerException if the activity started nothing.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the child screen to close and hands its result to the screen that started it, as the system does. */
    protected static void returnResult(Activity parent, Intent started, Activity child) {
        // The result code and intent are read only after the child finishes, so whatever it set
        // last is what the parent receives.
        waitFor(child::isFinishing);
        Shadows.shadowOf(parent).receiveResult(started, Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    protected static void click(Activity a, int id) {
        // Searches from the decor view, so ids in the title bar are found as well as those in the
        // content view.
        click(a.getWindow().getDecorView(), id);
    }

    /** Clicks the view id under v (a screen, a list row) and runs what the click posted. */
    protected static void click(View v, int id) {
        // performClick runs the listener synchronously; idle then runs whatever the listener
        // posted to the main looper.
        v.findViewById(id).performClick();
        idle();
    }

    /** The list inside the pull-to-refresh view id. */
    protected static ListView refreshable(Activity a, int id) {
        return refreshable(a.getWindow().getDecorView(), id);
    }

    protected static ListView refreshable(View v, int id) {
        return ((PullToRefreshListView) v.findViewById(id)).getRefreshableView();
    }

    /** What the badge (a BadgeView, beside the view id in its parent) shows: its text, or "" while hidden. */
    protected static String badge(Activity a, int id) {
        // Assumes the badge is the second child of the view's parent, at index 1.
        TextView b = (TextView) ((ViewGroup) a.findViewById(id).getParent()).getChildAt(1);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    /** Rows of a list's own adapter, without the header and footer views. */
    protected static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Once a ListView has header or footer views it wraps its adapter in a
        // HeaderViewListAdapter, whose count includes them; unwrapping counts data rows only.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Row i (headers skipped) as the list lays it out. */
    protected static View row(ListView list, int i) {
        // Under Robolectric a ListView lays out no children until populateItems. Child indexes
        // include headers, so with one header row 0 is child 1.
        Shadows.shadowOf(list).populateItems();
        return list.getChildAt(list.getHeaderViewsCount() + i);
    }

    /** Pulls a pull-to-refresh view down with the finger, through its own gesture handling. */
    protected static void pullDown(PullToRefreshBase<?> v) {
        // Every event shares down time t; event times step forward so the gesture has a plausible
        // speed.
        long t = SystemClock.uptimeMillis();
        // The intercept pass sees the finger go down at y 10 and move to y 100. The loop then
        // sends 25 moves in 20 px steps from 120 to 600, and the up at 600 releases the pull.
        v.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        for (int y = 120; y <= 600; y += 20) {
            v.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.onTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        idle();
    }

    /** Scrolls a pull-to-refresh list so its last row is in view and the scroll comes to rest (the next page loads). */
    protected static void scrollToEnd(PullToRefreshListView v) {
        ListView list = v.getRefreshableView();
        // A first visible item of 0 with the visible count equal to the total tells the view that
        // the last row is shown; the idle state change that follows is what acts on it.
        v.onScroll(list, 0, list.getCount(), list.getCount());
        v.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Answers the latest alert dialog, which must ask this question (its message, else its title), with its 确认 or 确定 button. */
    protected static void confirm(String question) {
        answer(question, "确认", "确定");
    }

    /** Answers the latest alert dialog, which must ask this question (its message, else its title), with the first button it has of these labels. */
    protected static void answer(String question, String... labels) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = Shadows.shadowOf(d).getMessage();
        // The message is used when it is non-empty; otherwise the title is compared.
        assertEquals(question, String.valueOf(message != null && message.length() > 0 ? message : Shadows.shadowOf(d).getTitle()));
        for (String label : labels) {
            // Labels take priority over buttons: each label is tried on the positive button, then
            // the negative one, before the next label. The neutral button is never tried.
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button b = d.getButton(which);
                if (label.contentEquals(b.getText())) {
                    b.performClick();
                    idle();
                    return;
                }
            }
        }
        fail("no button " + Arrays.toString(labels) + " in: " + question);
    }

    /** Answers the catalog editor (FormEdit 23) started by clicking row with "id:name". */
    protected static void pickCatalog(Activity a, int row, String value) {
        // The click starts the editor, but the result is handed back directly, so the editor
        // screen itself is never built.
        click(a, row);
        Intent edit = nextStarted(a);
        assertEquals(23, edit.getIntExtra("textFromType", 0));
        // Result code 100 carries the value in the textReturnValue extra.
        Shadows.shadowOf(a).receiveResult(edit, 100, new Intent().putExtra("textReturnValue", value));
    }

    /** Taps the address block (order_user_info) and answers the address list it opens in pick mode with this stored address. */
    protected static void pickAddress(Activity a, JSONObject address) {
        click(a, R.id.order_user_info);
        Intent pick = nextStarted(a, CommonAddressListActivity.class);
        // isSelectFlag true is the flag that opens the list in pick mode.
        assertTrue(pick.getBooleanExtra("isSelectFlag", false));
        Shadows.shadowOf(a).receiveResult(pick, 100,
                new Intent().putExtra("selectAddress", JSON.parseObject(address.toJSONString(), XzUserAddress.class)));
    }

    /** Taps the picture row, picks "from album" in the popup and answers the gallery with a media store row and its image file. */
    protected static void pickPicture(Activity a, int row) throws IOException {
        click(a, row);
        // The row's click shows a popup window, and its pick-photo button is what starts the
        // ACTION_PICK intent asserted next.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        // The inserted row's DATA column is read back so that a real image file can be written at
        // that path before the result is delivered.
        Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        Cursor c = a.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        picture(c.getString(0));
        c.close();
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Writes a 40×30 picture at path. */
    protected static File picture(String path) throws IOException {
        File f = new File(path);
        f.getParentFile().mkdirs();
        // A new TYPE_INT_RGB image is all black; the screen only needs a file it can decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** The newest conversation the chat stand-in holds is with this account, titled with this name. */
    protected static void assertChat(String account, String name) {
        // Throws an IndexOutOfBoundsException when no conversation exists yet.
        Conversation c = RongIM.getInstance().getConversationList().get(0);
        assertEquals(account, c.getTargetId());
        assertEquals(name, c.getConversationTitle());
    }

    /**
     * Runs the main looper until the app has no request in flight (loopj's pool, in AsyncHttpClientUtil's
     * private client) and nothing is due, twice in a row: every answer has landed, and a crash in one fails the test.
     */
    protected static void settle() throws Exception {
        // The client is a private static field, so it is read by reflection with a null receiver.
        Field client = AsyncHttpClientUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
        // Quiet means no pool thread is running a request and the main looper has nothing due.
        final Callable<Boolean> quiet = () -> pool.getActiveCount() == 0 && Shadows.shadowOf(Looper.getMainLooper()).isIdle();
        // After quiet is reached, 20 ms of real time pass and it is checked again. An answer
        // handler that sends a new request in that gap makes the check fail, and the loop waits
        // again.
        do {
            waitFor(quiet);
            Thread.sleep(20);
        } while (!quiet.call());
    }
}
