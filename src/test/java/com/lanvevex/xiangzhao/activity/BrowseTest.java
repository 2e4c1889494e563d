/*
 * Robolectric tests of the browsing screens, run against the server store from AppTestBase: the
 * home list and location, search with history, catalog paging and shop lists, service and shop
 * detail, favourites, and the cart. Seed data is extended with copy helpers. Screens are started
 * directly or from intents captured with nextStarted, and asynchronous loads are awaited with
 * waitFor, waitForToast and settle. The static helper find locates a view by its visible text
 * anywhere in a row tree, so tests can check content without knowing row positions. One test holds
 * the store's lock so the answers arrive only after the screen is destroyed.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvevex.xiangzhao.AppTestBase;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.seller.ShopDetailActivity;
import com.lanvevex.xiangzhao.activity.seller.ShopDetailCommentActivity;
import com.lanvevex.xiangzhao.db.ShoppingCart;
import com.lanvevex.xiangzhao.fragment.HomeFragment;
import com.lanvevex.xiangzhao.fragment.HomeFragment2;
import com.lanvevex.xiangzhao.model.XzDoubleService;
import com.lanvevex.xiangzhao.model.XzService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BrowseTest extends AppTestBase {

    /** A copy of seeded service 1 (shop 1, catalog 1, city 0571) under another name, the newest. */
    private static void addService(String name) {
        // createtime is now, so the copy is the newest service. In the catalog test the last one
        // added, 保洁8, shows as the first row.
        copy("services", "1", "servicename", name, "createtime", System.currentTimeMillis());
    }

    /** The view under v that shows this text, or null. */
    private static View find(View v, String text) {
        // Depth-first and pre-order: a view's own text is checked before its children, and the
        // first match in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views, so the
        // cast is only reached for groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void homeTakesALocationFixAndPullRebuildsTheList() {
        final MainActivity m = start(MainActivity.class, null);
        final ListView list = refreshable(m, R.id.home_list);
        waitFor(() -> rows(list) == 5);
        // AMap has no service here: no city is shown and every city's services are listed
        assertEquals("", text(m, R.id.tv_main_bar_cityname));

        addService("开荒保洁");
        // Keeps the last HomeFragment among the fragments. If there is none, home stays null and
        // the listener call below throws.
        HomeFragment home = null;
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            home = f instanceof HomeFragment ? (HomeFragment) f : home;
        }
        AMapLocation fix = new AMapLocation("gps");
        fix.setCity("杭州市");
        fix.setProvince("浙江省");
        fix.setCityCode("0571");
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        // A location update is fed straight into the fragment's listener. Its city code 0571
        // matches service 1's city.
        home.mLocationListener.onLocationChanged(fix);
        // The wait ends when the reload puts the new service as the left service of the pair at
        // data position 2.
        waitFor(() -> "开荒保洁".equals(((XzDoubleService) list.getItemAtPosition(list.getHeaderViewsCount() + 2)).getLeftService().getServicename()));
        // The bar shows the city name with its last character dropped, and the application keeps
        // the city code for later requests.
        assertEquals("杭州", text(m, R.id.tv_main_bar_cityname));
        assertEquals("0571", MyApplication.getInstance().getCityCode());
        // 6 services in 3 pairs, rebuilt, not appended; service 1 is where the user stands
        assertEquals(5, rows(list));
        assertEquals("距您 0.00 米", text(row(list, 4), R.id.right_item_distance));

        // Renames catalog 2 and adds a service, so that a pull is seen to reload both the catalog
        // row and the service pairs.
        server.store().get("catalogs", "2").put("catalogname", "推拿按摩");
        addService("家电清洗");
        pullDown((PullToRefreshListView) m.findViewById(R.id.home_list));
        waitFor(() -> find(list, "家电清洗") != null);
        assertEquals(2 + 4, rows(list));
        // the catalog row is rebuilt too; a catalog opens its services
        find(list, "推拿按摩").performClick();
        idle();
        Intent catalog = nextStarted(m, CatalogServiceActivity.class);
        assertEquals("2", catalog.getStringExtra("catalogId"));
        assertEquals("推拿按摩", catalog.getStringExtra("catalogName"));
        // a card opens its service
        ((View) find(list, "家电清洗").getParent()).performClick();
        Intent detail = nextStarted(m, ServiceDetailActivity.class);
        assertEquals("家电清洗", detail.getStringExtra("serviceName"));
        assertEquals(server.store().one("services", "servicename", "家电清洗").getString("id"), detail.getStringExtra("serviceId"));

        // a pair whose services lost their shop, bound into the row that showed the pair before it
        BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        XzDoubleService pair = (XzDoubleService) adapter.getItem(3);
        pair.getLeftService().setServiceShop(null);
        pair.getRightService().setServiceShop(null);
        // Row 2's view is reused as the convertView for row 3. The adapter must rebind every
        // field, including clearing the subtitle when the services have no shop, and reset both
        // tags to the new pair's services.
        View v = adapter.getView(3, adapter.getView(2, null, list), list);
        assertEquals(pair.getLeftService(), v.findViewById(R.id.left_service_layout).getTag());
        assertEquals(pair.getRightService(), v.findViewById(R.id.right_service_layout).getTag());
        assertEquals("", text(v, R.id.right_item_subtitle));
    }

    @Test
    public void searchKeepsHistoryHotWordsOpenCatalogsAndHistoryClears() {
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity s = c.get();
        EditText input = (EditText) s.findViewById(R.id.search_edittext_view);
        input.setText("保洁");
        // The IME search action must start CatalogServiceActivity with the typed term in
        // searchValue.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = nextStarted(s, CatalogServiceActivity.class);
        assertEquals("保洁", results.getStringExtra("searchValue"));
        // The history is read back after a pause and resume of the search screen.
        c.pause().resume();
        ListView history = (ListView) s.findViewById(R.id.historysearch_listview);
        assertEquals(1, rows(history));
        assertEquals("保洁", text(row(history, 0), R.id.history_search_value));

        Shadows.shadowOf(history).performItemClick(0);
        assertEquals("保洁", nextStarted(s, CatalogServiceActivity.class).getStringExtra("searchValue"));
        c.pause().resume();
        // Searching again from a history row still leaves one row, so a repeated term is not
        // stored twice.
        assertEquals(1, rows((ListView) s.findViewById(R.id.historysearch_listview)));

        AdapterView<?> hot = (AdapterView<?>) s.findViewById(R.id.hotsearch_gridview);
        // The hot word at position 1 opens catalog 2 by id and carries no searchValue, unlike a
        // typed search.
        hot.performItemClick(null, 1, 1);
        Intent massage = nextStarted(s, CatalogServiceActivity.class);
        assertEquals("2", massage.getStringExtra("catalogId"));
        assertNull(massage.getStringExtra("searchValue"));

        click(s, R.id.clear_history_search);
        // Clearing empties the history list at once, without another search.
        assertEquals(0, rows((ListView) s.findViewById(R.id.historysearch_listview)));

        // the results: services and shops that match the term
        CatalogServiceActivity r = start(CatalogServiceActivity.class, results);
        final ListView services = refreshable(r, R.id.catalog_service_list);
        waitFor(() -> rows(services) == 2);
        assertEquals("深度保洁", text(row(services, 0), R.id.catalogservice_service_name));
        click(r, R.id.ib_title_shop);
        final ListView shops = refreshable(r, R.id.catalog_shop_list);
        waitFor(() -> rows(shops) == 1);
        assertEquals("洁净家政", text(row(shops, 0), R.id.shop_tv_shopname));
    }

    @Test
    public void catalogPagesServicesAndListsOnlyOpenShops() {
        for (int i = 0; i < 9; i++) {
            addService("保洁" + i);
        }
        // The copy of shop 2, moved into catalog 1 with status 2, must be left out. The copy of
        // shop 1, with no status and createtime 0, must be listed last.
        copy("shops", "2", "shopcatalogid", "1", "status", 2);
        copy("shops", "1", "shopname", "新开家政", "status", null, "createtime", 0);
        CatalogServiceActivity c = start(CatalogServiceActivity.class, new Intent().putExtra("catalogName", "家政").putExtra("catalogId", "1"));
        final PullToRefreshListView refresh = (PullToRefreshListView) c.findViewById(R.id.catalog_service_list);
        final ListView services = refresh.getRefreshableView();
        // The first page shows 10 services and scrolling to the end fetches the other 2. A further
        // scroll gets the no-data toast, and a pull reloads only the first page instead of
        // appending.
        waitFor(() -> rows(services) == 10);
        scrollToEnd(refresh);
        waitFor(() -> rows(services) == 12);
        scrollToEnd(refresh);
        waitForToast("无数据");
        pullDown(refresh);
        waitFor(() -> rows(services) == 10);
        // The first data row is the newest service, 保洁8, the last one added.
        Shadows.shadowOf(services).performItemClick(services.getHeaderViewsCount());
        Intent detail = nextStarted(c, ServiceDetailActivity.class);
        assertEquals("保洁8", detail.getStringExtra("serviceName"));

        click(c, R.id.ib_title_shop);
        final ListView shops = refreshable(c, R.id.catalog_shop_list);
        // a shop with no status counts as open
        waitFor(() -> rows(shops) == 2);
        assertEquals("新开家政", text(row(shops, 1), R.id.shop_tv_shopname));
        // Switching to shops hides the services fragment rather than removing it.
        assertTrue(c.getSupportFragmentManager().getFragments().get(0).isHidden());
        row(shops, 0).performClick();
        Intent shop = nextStarted(c, ShopDetailActivity.class);
        assertEquals("1", shop.getStringExtra("shopId"));
        assertEquals("洁净家政", shop.getStringExtra("shopName"));
    }

    @Test
    public void serviceDetailShowsTheServiceAndFavouritesItOnAndOff() {
        loginAs("1");
        final ServiceDetailActivity a = start(ServiceDetailActivity.class, new Intent().putExtra("serviceName", "深度保洁").putExtra("serviceId", "2"));
        waitFor(() -> "深度保洁".equals(text(a, R.id.servicedetail_service_name)));
        // The price is shown with two decimals, followed by its unit.
        assertEquals("200.00 元/次", text(a, R.id.servicedetail_service_price));
        assertEquals("厨房油污、卫生间水垢深度清洁", text(a, R.id.servicedetail_serviceinfo_text));
        assertEquals("三室以上请联系商家", text(a, R.id.servicedetail_buyinfo_text));
        assertEquals("08:00-20:00", text(a, R.id.servicedetail_servicetime_text));
        assertEquals("网友评价(0)", text(a, R.id.servicedetail_evaluation_comment));
        View banner = a.findViewById(R.id.convenientBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, ((ViewPager) ((ViewGroup) banner).getChildAt(0)).getAdapter().getCount());

        final View star = a.findViewById(R.id.servicedetail_collection_image);
        // The star toggles on the server's answer: the first tap stores a collection of service 2
        // for user 1, and the second deletes it, leaving the store empty.
        star.performClick();
        waitFor(star::isSelected);
        List<JSONObject> mine = server.store().find("collections", "collectionuserid", "1");
        assertEquals(1, mine.size());
        assertEquals("2", mine.get(0).getString("collectionid"));
        star.performClick();
        waitFor(() -> !star.isSelected());
        assertTrue(server.store().all("collections").isEmpty());
    }

    @Test
    public void serviceDetailLinksAndTheStepsThatNeedLogin() {
        final ServiceDetailActivity a = start(ServiceDetailActivity.class, new Intent().putExtra("serviceName", "日常保洁").putExtra("serviceId", "1"));
        waitFor(() -> "网友评价(2)".equals(text(a, R.id.servicedetail_evaluation_comment)));
        click(a, R.id.servicedetail_layout_comment);
        assertEquals("1", nextStarted(a, ServiceEvaluationListActivity.class).getStringExtra("serviceId"));
        click(a, R.id.servicedetail_shop_layout);
        Intent shop = nextStarted(a, ShopDetailActivity.class);
        assertEquals("1", shop.getStringExtra("shopId"));
        assertEquals("洁净家政", shop.getStringExtra("shopName"));

        // Logged out, both the contact button and the buy button show the login toast and open
        // LoginAccountActivity.
        for (int id : new int[]{R.id.servicedetail_customer_layout, R.id.servicedetail_submit_btn}) {
            click(a, id);
            assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
            nextStarted(a, LoginAccountActivity.class);
        }
        loginAs("1");
        click(a, R.id.servicedetail_customer_layout);
        assertChat("13800000002", "李师傅");

        click(a, R.id.servicedetail_submit_btn);
        // Buying passes the service id to OrderSubmitActivity as a one-element array.
        assertArrayEquals(new String[]{"1"}, nextStarted(a, OrderSubmitActivity.class).getStringArrayExtra("serviceIds"));
        // With an empty signature, the buy button opens MyWalletSettingResetPass1Activity instead
        // of the order screen.
        MyApplication.getInstance().setSignature("");
        click(a, R.id.servicedetail_submit_btn);
        assertEquals("初始化支付密码", nextStarted(a, MyWalletSettingResetPass1Activity.class).getStringExtra("title"));
    }

    @Test
    public void addToCartStoresTheServiceAndRaisesTheBadge() {
        // MainActivity is started first so its cart badge can be read after the detail screen adds
        // items.
        MainActivity m = start(MainActivity.class, null);
        final ServiceDetailActivity a = start(ServiceDetailActivity.class, new Intent().putExtra("serviceName", "日常保洁").putExtra("serviceId", "1"));
        waitFor(() -> "日常保洁".equals(text(a, R.id.servicedetail_service_name)));
        for (int i = 0; i < 2; i++) {
            click(a, R.id.servicedetail_intocart_btn);
            // the row is written when the fly-in animation, started 1 s after the tap, ends
            idleFor(2000);
        }
        List<ShoppingCart> rows = cart().loadAll();
        // Two taps give one row with sell count 2, so adding the same service again raises the
        // count instead of inserting a row. The badge shows that count, 2.
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0).getServiceId());
        assertEquals("日常保洁", rows.get(0).getServiceName());
        assertEquals(50.0, rows.get(0).getServicePrice(), 0);
        assertEquals("元/小时", rows.get(0).getServicePriceUnit());
        assertEquals(2, (int) rows.get(0).getServiceSellNum());
        assertEquals("2", badge(m, R.id.btn_shoppingCart));

        // a service that failed to load stays out of the cart
        ServiceDetailActivity gone = start(ServiceDetailActivity.class, new Intent().putExtra("serviceName", "日常保洁").putExtra("serviceId", "99"));
        waitForToast("服务不存在或已删除");
        click(gone, R.id.servicedetail_intocart_btn);
        idleFor(2000);
        assertEquals(1, cart().loadAll().size());
        assertEquals("2", badge(m, R.id.btn_shoppingCart));
    }

    @Test
    public void shopDetailShowsTheShopItsServicesAndComments() {
        ShopDetailActivity a = start(ShopDetailActivity.class, new Intent().putExtra("shopName", "洁净家政").putExtra("shopId", "1"));
        assertEquals("洁净家政", text(a, R.id.tv_title_bar_text));
        // The service list view appears only after the shop has loaded, so its presence is the
        // wait condition.
        waitFor(() -> a.findViewById(R.id.shopdetail_service_list) != null);
        assertEquals("专业家庭保洁，十年经验", text(a, R.id.shopdetail_shopdesc));
        ListView services = (ListView) a.findViewById(R.id.shopdetail_service_list);
        assertEquals(3, rows(services));
        Shadows.shadowOf(services).performItemClick(0);
        assertEquals(((XzService) services.getItemAtPosition(0)).getId(), nextStarted(a, ServiceDetailActivity.class).getStringExtra("serviceId"));

        click(a, R.id.shopdetail_comment);
        Intent comments = nextStarted(a, ShopDetailCommentActivity.class);
        // The comment screen receives shopId as a long, unlike the string ids the other screens
        // use.
        assertEquals(1L, comments.getLongExtra("shopId", 0));
        assertEquals("店铺点评", text(start(ShopDetailCommentActivity.class, comments), R.id.tv_title_bar_text));
    }

    @Test
    public void favouritesListServicesAndShopsOpenThemAndRemoveAfterConfirm() {
        loginAs("1");
        // Two favourites for user 1, both with id 2: type 0 shows service 2 in the services tab,
        // and type 1 shows shop 2 in the shops tab.
        for (String[] f : new String[][]{{"2", "0"}, {"2", "1"}}) {
            JSONObject c = new JSONObject();
            c.put("collectionid", f[0]);
            c.put("collectiontype", Integer.valueOf(f[1]));
            c.put("collectionuserid", "1");
            c.put("collectiontime", System.currentTimeMillis());
            server.store().insert("collections", c);
        }
        MyCollectionActivity a = start(MyCollectionActivity.class, null);
        final ListView services = refreshable(a, R.id.mycollection_service_list);
        waitFor(() -> rows(services) == 1);
        assertEquals("深度保洁", text(row(services, 0), R.id.collection_tv_name));
        Shadows.shadowOf(services).performItemClick(services.getHeaderViewsCount());
        assertEquals("2", nextStarted(a, ServiceDetailActivity.class).getStringExtra("serviceId"));
        // the service is deleted: its row, bound again, keeps nothing of it
        server.store().get("services", "2").put("status", 3);
        // After the reload, the row binds empty text, and a tap shows a toast instead of opening
        // the service.
        pullDown((PullToRefreshListView) a.findViewById(R.id.mycollection_service_list));
        waitFor(() -> "".equals(text(row(services, 0), R.id.collection_tv_name)));
        Shadows.shadowOf(services).performItemClick(services.getHeaderViewsCount());
        assertEquals("此服务已被删除!", ShadowToast.getTextOfLatestToast());
        // Removal goes through a confirmation dialog. With no favourites left, the list shows the
        // empty toast and has no rows.
        click(row(services, 0), R.id.mycustom_right_icon);
        confirm("确认取消收藏？");
        waitForToast("暂无收藏");
        assertEquals(0, rows(services));

        click(a, R.id.ib_title_shop);
        final ListView shops = refreshable(a, R.id.mycollection_shop_list);
        waitFor(() -> rows(shops) == 1);
        // Switching to shops hides the services fragment rather than removing it.
        assertTrue(a.getSupportFragmentManager().getFragments().get(0).isHidden());
        assertEquals("舒心按摩", text(row(shops, 0), R.id.collection_tv_name));
        Shadows.shadowOf(shops).performItemClick(shops.getHeaderViewsCount());
        assertEquals("2", nextStarted(a, ShopDetailActivity.class).getStringExtra("shopId"));
        click(row(shops, 0), R.id.mycustom_right_icon);
        confirm("确认取消收藏？");
        waitFor(() -> rows(shops) == 0);
        // Both removals reached the server, leaving no collections.
        assertTrue(server.store().all("collections").isEmpty());
    }

    @Test
    public void favouritesAndCatalogShopsTakeAnswersThatLandAfterTheScreenClosed() throws Exception {
        // the user is gone, so the favourites answers are refusals with a message
        loginAs("1");
        server.store().remove("users", "1");
        ActivityController<MyCollectionActivity> fav;
        // the stand-in waits while its store is held: the answers land after the screen closed
        synchronized (server.store()) {
            fav = Robolectric.buildActivity(MyCollectionActivity.class).setup();
            click(fav.get(), R.id.ib_title_shop);
            fav.pause().stop().destroy();
        }
        settle();
        // No toast at all means answers arriving for a destroyed screen are dropped, not shown.
        assertEquals(0, ShadowToast.shownToastCount());

        // a catalog without shops answers "无数据"
        ActivityController<CatalogServiceActivity> cat = Robolectric.buildActivity(CatalogServiceActivity.class,
                new Intent().putExtra("catalogName", "家政").putExtra("catalogId", "9")).setup();
        settle();
        // Toasts from the first load are cleared, so only the late shop answer could add one.
        ShadowToast.reset();
        synchronized (server.store()) {
            click(cat.get(), R.id.ib_title_shop);
            cat.pause().stop().destroy();
        }
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void secondHomeLayoutShowsBannerGridAndCards() {
        MainActivity m = start(MainActivity.class, null);
        // HomeFragment2 is added over MainActivity's content with commitNow, so its view exists
        // straight away for the checks.
        HomeFragment2 f = new HomeFragment2();
        m.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        View v = f.getView();
        ViewGroup banner = (ViewGroup) v.findViewById(R.id.convenientBanner);
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        AdapterView<?> grid = (AdapterView<?>) v.findViewById(R.id.grid_category);
        assertEquals(8, grid.getAdapter().getCount());
        // Both a grid item tap and a card tap show a toast, checked by its text.
        grid.performItemClick(null, 1, 1);
        assertEquals("按摩", ShadowToast.getTextOfLatestToast());
        ListView cards = (ListView) v.findViewById(R.id.list_service);
        assertEquals(5, rows(cards));
        View card = row(cards, 0);
        assertEquals("喵鲜生", text(card, R.id.right_item_title));
        click(card, R.id.left_service_layout);
        assertEquals("点击我啦囤啦", ShadowToast.getTextOfLatestToast());
    }
}
