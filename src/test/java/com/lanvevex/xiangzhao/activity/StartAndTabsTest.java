/*
 * Robolectric tests that drive the app from splash to tabs: the splash leads to GuideActivity on
 * first run and to MainActivity after that, each tab shows one fragment, a city picked in
 * LocationActivity changes the home list, recreated tab hosts keep no duplicate fragments, and
 * every core screen starts while logged in. Each test starts screens through AppTestBase helpers.
 * It then checks the visible texts from shown(), list row counts, toasts or the next started
 * intent. In the first test the order of steps matters: its last afterSplash call reaches
 * MainActivity only because the guide version was stored earlier in that test.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevex.xiangzhao.AppTestBase;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.seller.OrderManageActivity;
import com.lanvevex.xiangzhao.activity.seller.RefundManageActivity;
import com.lanvevex.xiangzhao.activity.seller.SellerHomeActivity;
import com.lanvevex.xiangzhao.activity.seller.ServiceManageActivity;
import com.lanvevex.xiangzhao.activity.seller.ShopDetailActivity;
import com.lanvevex.xiangzhao.fragment.CustomListFragment;
import com.lanvevex.xiangzhao.fragment.HomeCatalogServiceFragment;
import com.lanvevex.xiangzhao.fragment.HomeFragment;
import com.lanvevex.xiangzhao.fragment.HomeFragment2;
import com.lanvevex.xiangzhao.fragment.MeFragment;
import com.lanvevex.xiangzhao.fragment.MessageFragment;
import com.lanvevex.xiangzhao.fragment.MyCollectionServiceFragment;
import com.lanvevex.xiangzhao.fragment.OrderSubmitServiceListFragment;
import com.lanvevex.xiangzhao.fragment.ShoppingCartFragment;
import com.lanvevex.xiangzhao.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartAndTabsTest extends AppTestBase {

    /** Lets the 3 s splash pass; the splash closes and gives the screen it starts. */
    private static String afterSplash() {
        // The splash gets no intent; after 3000 ms it must have finished itself and started
        // exactly the screen whose class name is returned.
        IndexActivity index = start(IndexActivity.class, null);
        idleFor(3000);
        assertTrue(index.isFinishing());
        return nextStarted(index).getComponent().getClassName();
    }

    /** The texts of the visible TextViews under v. */
    private static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        // A view that is not VISIBLE adds nothing, and neither do its children, so a GONE layout
        // holding a TextView "a" gives "" rather than "a|".
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                // Each text is followed by '|', so two views "ab" and "c" give "ab|c|", not the
                // "abc" that a join without separators would give.
                sb.append(((TextView) v).getText()).append('|');
            }
            // The loop condition checks instanceof before casting, so plain views skip it and only
            // groups recurse into their children in order.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(shown(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void firstStartShowsGuideThenHomeWithSeededCatalogsAndServices() {
        // a splash left before its 3 s starts nothing
        ActivityController<IndexActivity> left = Robolectric.buildActivity(IndexActivity.class).setup();
        // Leaving the splash by Back and destroying it before the 3 s have passed must cancel the
        // pending start, which the null check after the idle proves.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idleFor(3000);
        assertNull(nextStarted(left.get()));
        // With no guide version stored, the splash opens the guide, and by then version 1 has been
        // recorded.
        assertEquals(GuideActivity.class.getName(), afterSplash());
        assertEquals(1, AppUtils.getGuideVersion(RuntimeEnvironment.getApplication()));

        GuideActivity guide = start(GuideActivity.class, null);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        // The first guide page hides its button, so the guide can only be left from the second
        // page.
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.ib_guide).getVisibility());
        pager.setCurrentItem(1);
        pager.getChildAt(1).findViewById(R.id.ib_guide).performClick();
        assertTrue(guide.isFinishing());
        final MainActivity m = start(MainActivity.class, nextStarted(guide, MainActivity.class));
        // The list is read only once the seeded service text appears, so the checks do not run
        // against an empty list.
        waitFor(() -> shown(m.findViewById(R.id.home_list)).contains("足底按摩"));
        String home = shown(m.findViewById(R.id.home_list));
        for (String seeded : new String[]{"家政", "按摩", "配送", "足底按摩", "舒心按摩", "80.00 元/次", "全身推拿"}) {
            assertTrue(seeded + " in " + home, home.contains(seeded));
        }
        // ads, catalogs, then the 5 seeded services in pairs
        assertEquals(2 + 3, rows(refreshable(m, R.id.home_list)));

        // The same splash now goes straight to MainActivity, because the guide version stored
        // above is kept.
        assertEquals(MainActivity.class.getName(), afterSplash());
    }

    @Test
    public void tabsSwitchMessageNeedsLoginBackTwiceLeaves() {
        MainActivity m = start(MainActivity.class, null);
        Object[][] tabs = {{R.id.tab_custom, CustomListFragment.class}, {R.id.tab_shopcart, ShoppingCartFragment.class},
                {R.id.tab_me, MeFragment.class}, {R.id.tab_message, MessageFragment.class}, {R.id.tab_home, HomeFragment.class}};
        // After each tab click, only the fragment of that tab's class may be visible, and every
        // other attached fragment must be hidden.
        for (Object[] tab : tabs) {
            click(m, (Integer) tab[0]);
            for (Fragment f : m.getSupportFragmentManager().getFragments()) {
                assertEquals(f.getClass() == tab[1], f.isVisible());
            }
            // With no login the message tab still shows its fragment, but it also toasts the login
            // prompt and starts LoginAccountActivity.
            if ((Integer) tab[0] == R.id.tab_message) {
                assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
                nextStarted(m, LoginAccountActivity.class);
            }
        }
        // Apart from that login screen, switching tabs starts no other activity.
        assertEquals(null, nextStarted(m));

        // The first Back only toasts the exit prompt and leaves the process alive.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        idleFor(1500);
        // A second Back 1500 ms later still falls inside the exit window and kills the process.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void homeTakesTheCityPickedInLocation() {
        MainActivity m = start(MainActivity.class, null);
        final ListView list = refreshable(m, R.id.home_list);
        // The home list must first reach its full five rows, so the drop to two rows later comes
        // from the city change and not from loading.
        waitFor(() -> rows(list) == 5);
        click(m, R.id.ll_main_bar_location);
        Intent pick = nextStarted(m, LocationActivity.class);
        LocationActivity location = start(LocationActivity.class, pick);
        // Clicking row 1 of the city list makes LocationActivity finish with a result intent,
        // which is fed back to MainActivity as the answer to the pick intent.
        Shadows.shadowOf((ListView) location.findViewById(R.id.location_city_list)).performItemClick(1);
        assertTrue(location.isFinishing());
        Shadows.shadowOf(m).receiveResult(pick, 100, Shadows.shadowOf(location).getResultIntent());
        assertEquals("北京", text(m, R.id.tv_main_bar_cityname));
        // no seeded service in 010: ads and catalogs only
        waitFor(() -> rows(list) == 2);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tabHostsRecreatedSwitchTabsWithoutDoubles() throws Exception {
        loginAs("1");
        // host, tab tapped before and after it is recreated, the fragment then shown alone
        Object[][] hosts = {{MainActivity.class, R.id.tab_me, R.id.tab_me, MeFragment.class},
                {CatalogServiceActivity.class, R.id.ib_title_shop, R.id.ib_title_service, HomeCatalogServiceFragment.class},
                {MyCollectionActivity.class, R.id.ib_title_shop, R.id.ib_title_service, MyCollectionServiceFragment.class}};
        for (Object[] h : hosts) {
            // Each host gets the same catalogId extra, whether or not it reads it.
            ActivityController<FragmentActivity> c = Robolectric.buildActivity((Class<FragmentActivity>) h[0], new Intent().putExtra("catalogId", "1")).setup();
            click(c.get(), (Integer) h[1]);
            settle();
            // recreate() destroys the activity and builds a new one from saved state, so the
            // fragments restored there must not be added again when a tab is tapped.
            FragmentActivity a = c.recreate().get();
            settle();
            click(a, (Integer) h[2]);
            settle();
            Set<Class<?>> types = new HashSet<>();
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // HashSet.add returns false for a class already seen, so two fragments of one
                // class fail here with that fragment named.
                assertTrue(f + " twice", types.add(f.getClass()));
                assertEquals(f.getClass() == h[3], f.isVisible());
            }
            // The expected fragment must also be present, not merely absent from the visible set.
            assertTrue(types.contains(h[3]));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyCoreScreenOpensLoggedIn() {
        loginAs("2");
        Object[][] screens = {
                {IndexActivity.class}, {GuideActivity.class}, {MainActivity.class},
                {LoginAccountActivity.class}, {LoginSMSActivity.class}, {RegistActivity.class},
                {ForgetOneActivity.class}, {ForgetTwoActivity.class, "phone", "13800000002", "verCode", "1234"},
                {ChangePassActivity.class}, {SettingActivity.class}, {HelpActivity.class},
                {SearchActivity.class}, {LocationActivity.class},
                {CatalogServiceActivity.class, "catalogName", "家政", "catalogId", "1"},
                {ServiceDetailActivity.class, "serviceName", "日常保洁", "serviceId", "1"},
                {ShopDetailActivity.class, "shopName", "洁净家政", "shopId", "1"},
                {MyCollectionActivity.class}, {ShoppingCartActivity.class},
                {OrderSubmitActivity.class, "serviceIds", new String[]{"1"}},
                {OrderPayActivity.class, "mount", "50", "orderIds", new String[]{"1"}},
                {MyOrderActivity.class}, {MyOrderDetailActivity.class, "orderId", "1"},
                {MyOrderEvaluationActivity.class, "orderId", "1"}, {MyOrderRefundActivity.class},
                {RefundActivity.class, "orderId", "1"},
                {CustomDetailActivity.class, "customId", "1"}, {MyCustomActivity.class},
                {CustomJoinActivity.class, "customId", "1", "userId", "2"},
                {SelectSellerActivity.class, "customId", "1"}, {CustomOrderSubmitActivity.class, "bidId", "1"},
                {SellerHomeActivity.class}, {ServiceManageActivity.class},
                {OrderManageActivity.class}, {RefundManageActivity.class},
        };
        for (Object[] s : screens) {
            Intent intent = new Intent();
            // Row entries after the class are key and value pairs, so k walks 1, 3, 5 and so on; a
            // row with an odd number of entries after the class would index past its end.
            for (int k = 1; k < s.length; k += 2) {
                // The cast chooses the putExtra overload, so an array value is stored as a
                // String[] extra and not as a String.
                if (s[k + 1] instanceof String[]) {
                    intent.putExtra((String) s[k], (String[]) s[k + 1]);
                } else {
                    intent.putExtra((String) s[k], (String) s[k + 1]);
                }
            }
            try {
                Activity a = Robolectric.buildActivity((Class<Activity>) s[0], intent).setup().get();
                settle();
                if (a instanceof MainActivity) {
                    // Each MainActivity tab is opened once, so every tab fragment is created with
                    // a logged-in user.
                    for (int tab : new int[]{R.id.tab_custom, R.id.tab_message, R.id.tab_shopcart, R.id.tab_me, R.id.tab_home}) {
                        click(a, tab);
                        settle();
                    }
                }
                // the two fragments nothing shows yet, in the hosts they need
                Fragment unused = a instanceof MainActivity ? new HomeFragment2()
                        : a instanceof OrderSubmitActivity ? new OrderSubmitServiceListFragment() : null;
                if (unused != null) {
                    ((FragmentActivity) a).getSupportFragmentManager().beginTransaction().add(android.R.id.content, unused).commitNow();
                    settle();
                }
            } catch (Throwable e) {
                // Any failure, even one that is not an assertion, is rethrown under the screen's
                // simple class name, so the failing screen is named in the report.
                throw new AssertionError(((Class<?>) s[0]).getSimpleName(), e);
            }
        }
    }
}
