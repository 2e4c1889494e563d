/*
 * Tests the custom-request flows: the paged list in the main screen's custom tab, the detail
 * screen as seen by its creator and by others, the user's own customs and custom order tabs,
 * choosing a bidder, ordering a bid, and joining another user's custom. The seed has custom 1 of
 * user 1 with bid 1 from user 2. Tests add more customs by copying it, and they change store
 * fields in place to show how screens render a missing user, name or bidder. Login state and the
 * seller flag in MyApplication decide which buttons a detail screen offers.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvevex.xiangzhao.AppTestBase;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.seller.CustomBidActivity;
import com.lanvevex.xiangzhao.fragment.CustomListFragment;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class CustomTest extends AppTestBase {

    /** Another open custom of user 1, like the seeded one. */
    private static String newCustom(String name, long time) {
        // Only name and createtime differ from the seeded custom, and the returned id lets a test
        // change that record later.
        return copy("customs", "1", "customname", name, "createtime", time).getString("id");
    }

    @Test
    public void customTabPagesRefreshesOpensDetailAndShowsAnAddedCustom() {
        // Ten customs plus the seeded one make 11 open customs of user 1. That is one more than a
        // page of 10, so the second page holds exactly one row. second keeps the id of the last
        // one added.
        String second = null;
        for (int i = 0; i < 10; i++) {
            second = newCustom("空调清洗", 1600000000000L + i);
        }
        // The location is set before the main screen starts, so each row shows a distance, here 距您
        // 1.11千米.
        MyApplication.getInstance().setLat(30.2845);
        MyApplication.getInstance().setLon(120.1555);
        MainActivity m = start(MainActivity.class, null);
        click(m, R.id.tab_custom);
        CustomListFragment f = customTab(m);
        PullToRefreshListView refresh = (PullToRefreshListView) f.getView().findViewById(R.id.custom_list);
        final ListView list = refresh.getRefreshableView();
        waitFor(() -> rows(list) == 10);
        assertEquals("空调清洗(张小明)", text(row(list, 0), R.id.custom_pub_name));
        assertEquals("距您 1.11千米", text(row(list, 0), R.id.custom_pub_distance));
        scrollToEnd(refresh);
        scrollToEnd(refresh); // page 2 is on its way: not asked for again
        waitFor(() -> rows(list) == 11);
        // A third scroll past the end asks again, finds nothing and toasts 无数据, and the 11 rows
        // stay.
        scrollToEnd(refresh);
        waitForToast("无数据");
        assertEquals(11, rows(list));
        // A creator id with no user record and a custom without a name show how rows render
        // missing data after a refresh. The missing user gives empty parentheses, and the missing
        // name leaves both the name and time empty.
        server.store().get("customs", "1").put("createuserid", "99");
        server.store().get("customs", second).remove("customname");
        pullDown(refresh);
        waitFor(() -> rows(list) == 10);
        assertEquals("空调清洗()", text(row(list, 0), R.id.custom_pub_name));
        assertEquals("距您 1.11千米", text(row(list, 0), R.id.custom_pub_distance));
        assertEquals("", text(row(list, 1), R.id.custom_pub_name) + text(row(list, 1), R.id.custom_pub_time));
        // Position 0 of the pull-to-refresh list is its header, so position 1 is the first row
        // shown, custom 1.
        Shadows.shadowOf(list).performItemClick(1);
        assertEquals("1", nextStarted(m, CustomDetailActivity.class).getStringExtra("customId"));

        // While logged out, adding only toasts and opens the login screen. After loginAs the same
        // button starts CustomAddActivity, which the test runs on its own.
        f.btnAdd.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        nextStarted(m, LoginAccountActivity.class);

        loginAs("1");
        f.btnAdd.performClick();
        Intent started = nextStarted(m, CustomAddActivity.class);
        CustomAddActivity add = start(CustomAddActivity.class, started);
        type(add, R.id.custom_name, "换灯泡");
        type(add, R.id.customadd_et_content, "客厅吊灯");
        pickCatalog(add, R.id.customadd_layout_class, "4:维修");
        pickAddress(add, server.store().get("addresses", "1"));
        click(add, R.id.customadd_submit_btn);
        // Once the add screen's result reaches the main screen, the tab shows the new custom first
        // with the creator's name.
        returnResult(m, started, add);
        waitFor(() -> "换灯泡(张小明)".equals(text(row(list, 0), R.id.custom_pub_name)));
    }

    private static CustomListFragment customTab(MainActivity m) {
        // Keeps the last CustomListFragment the fragment manager lists, or null if none is
        // attached.
        CustomListFragment f = null;
        for (Fragment x : m.getSupportFragmentManager().getFragments()) {
            f = x instanceof CustomListFragment ? (CustomListFragment) x : f;
        }
        return f;
    }

    @Test
    public void customTabLeftWhileAnEmptyPageIsOnItsWay() throws Exception {
        // The only seeded custom gets status 3, the value a cancelled custom is given in
        // myCustomsAndCustomTabsCancelWaitingOnesAndOpenSellers, so the tab's first request comes
        // back empty.
        server.store().get("customs", "1").put("status", 3);
        MainActivity m = start(MainActivity.class, null);
        m.findViewById(R.id.tab_custom).performClick();
        // The pending transaction is forced through so the fragment exists, then the fragment is
        // removed while its request is still out. Once settle handles the reply, no toast may
        // appear for the removed fragment.
        m.getSupportFragmentManager().executePendingTransactions();
        m.getSupportFragmentManager().beginTransaction().remove(customTab(m)).commitNow();
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailShowsRequestPicturesAndBidsAndOthersChatCallAndBid() {
        // User 3 is neither the creator nor the bidder, so tapping the bid's description starts
        // nothing. Chat and call go to the creator's phone, 13800000001.
        loginAs("3");
        CustomDetailActivity d = start(CustomDetailActivity.class, new Intent().putExtra("customId", "1"));
        final ListView bids = (ListView) d.findViewById(R.id.seller_list);
        waitFor(() -> rows(bids) == 1);
        assertEquals("空调清洗(张小明)", text(d, R.id.custom_shop_name));
        // The description is the address in parentheses followed by the text. The category line
        // shows only the catalog name.
        assertEquals("(浙江省杭州市西湖区文三路100号1幢101室)两台挂机需要清洗，周末上门", text(d, R.id.custom_desc));
        assertEquals("所属分类: 维修", text(d, R.id.custom_type));
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.custom_image_container)).getChildCount());
        View bid = row(bids, 0);
        assertEquals("报价:150.0", text(bid, R.id.selectseller_price_value));
        assertEquals("两台一起150元，含消毒", text(bid, R.id.selectseller_tv_desc));
        click(bid, R.id.selectseller_tv_desc);
        assertNull(nextStarted(d));

        click(d, R.id.customdetail_link1_btn);
        assertChat("13800000001", "张小明");
        click(d, R.id.customdetail_link2_btn);
        Intent call = nextStarted(d);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
        click(d, R.id.customdetail_price_btn);
        assertEquals("1", nextStarted(d, CustomBidActivity.class).getStringExtra("customId"));
        // Once the user is no longer a seller, the bid button only toasts an invitation to open a
        // shop.
        MyApplication.getInstance().setIsSeller(false);
        click(d, R.id.customdetail_price_btn);
        assertEquals("亲！您能提供这项服务吗？花30秒开个店接单吧！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creatorChatsWithBidderAndOrdersABidFromDetail() {
        loginAs("1");
        CustomDetailActivity d = start(CustomDetailActivity.class, new Intent().putExtra("customId", "1"));
        final ListView bids = (ListView) d.findViewById(R.id.seller_list);
        waitFor(() -> rows(bids) == 1);
        // The creator gets no bid button. They can chat with the bidder through the avatar and
        // order the bid through its description, which passes orderType custom.
        assertEquals(View.GONE, d.findViewById(R.id.customdetail_price_btn).getVisibility());
        click(row(bids, 0), R.id.selectseller_iv_image);
        assertChat("13800000002", "李师傅");
        click(row(bids, 0), R.id.selectseller_tv_desc);
        Intent submit = nextStarted(d, CustomOrderSubmitActivity.class);
        assertEquals("1", submit.getStringExtra("bidId"));
        assertEquals("custom", submit.getStringExtra("orderType"));
    }

    @Test
    public void myCustomsAndCustomTabsCancelWaitingOnesAndOpenSellers() {
        loginAs("1");
        MyCustomActivity my = start(MyCustomActivity.class, null);
        // The creator's own list shows custom 1, and its right icon opens SelectSellerActivity for
        // it.
        final ListView mine = refreshable(my, R.id.mycustom_list);
        waitFor(() -> rows(mine) == 1);
        assertEquals("空调清洗", text(row(mine, 0), R.id.mycustom_shop_name));
        click(row(mine, 0), R.id.mycustom_right_icon);
        assertEquals("1", nextStarted(my, SelectSellerActivity.class).getStringExtra("customId"));

        // A new custom without bids sits in the waiting tab. Custom 1, which has bid 1, sits in
        // the choosing tab.
        String waitingId = newCustom("换灯泡", System.currentTimeMillis());
        MyOrderActivity o = start(MyOrderActivity.class, new Intent().putExtra("showType", "custom"));
        ListView[] tabs = new ListView[2];
        // Tabs are matched by their order_viewpager_index argument rather than by their place in
        // getFragments. Index 0 is waiting, 1 is choosing, and higher indexes are ignored.
        for (Fragment f : o.getSupportFragmentManager().getFragments()) {
            int i = f.getArguments().getInt("order_viewpager_index");
            if (i < 2) {
                tabs[i] = refreshable(f.getView(), R.id.myorder_list);
            }
        }
        final ListView waiting = tabs[0], choosing = tabs[1];
        waitFor(() -> rows(waiting) == 1 && rows(choosing) == 1);
        assertEquals("空调清洗", text(row(choosing, 0), R.id.mycustom_shop_name));
        // Here the row itself opens the seller choice. idle lets the click's work run before the
        // started intent is checked.
        row(choosing, 0).performClick();
        idle();
        assertEquals("1", nextStarted(o, SelectSellerActivity.class).getStringExtra("customId"));
        assertEquals("换灯泡", text(row(waiting, 0), R.id.mycustom_shop_name));
        click(row(waiting, 0), R.id.mycustom_right_icon);
        // Cancelling asks first. After confirming, the row leaves the waiting tab and the store
        // holds status 3 for that custom.
        confirm("确认取消定制？");
        waitFor(() -> rows(waiting) == 0);
        assertEquals(3, server.store().get("customs", waitingId).getIntValue("status"));
    }

    @Test
    public void selectSellerCallsChatsWithTheAccountAndBuys() {
        loginAs("1");
        // The number the seller row dials comes from the bidder's user record, so changing it in
        // the store changes the tel: URI.
        server.store().get("users", "2").put("telephone", "057188886666");
        SelectSellerActivity s = start(SelectSellerActivity.class, new Intent().putExtra("customId", "1"));
        final ListView sellers = refreshable(s, R.id.seller_list);
        waitFor(() -> rows(sellers) == 1);
        View bid = row(sellers, 0);
        assertEquals("李师傅", text(bid, R.id.selectseller_tv_name));
        assertEquals("150.0", text(bid, R.id.selectseller_price_value));
        click(bid, R.id.selectseller_iv_mobile);
        assertEquals("tel:057188886666", nextStarted(s).getDataString());
        click(bid, R.id.selectseller_iv_cusservice);
        assertChat("13800000002", "李师傅");
        click(bid, R.id.selectseller_iv_bug);
        assertEquals("1", nextStarted(s, CustomOrderSubmitActivity.class).getStringExtra("bidId"));

        // With the bidder id pointing at no user, the refreshed row shows an empty name, and its
        // call and chat icons start nothing.
        server.store().get("bids", "1").put("biduserid", "99");
        pullDown((PullToRefreshListView) s.findViewById(R.id.seller_list));
        waitFor(() -> "".equals(text(row(sellers, 0), R.id.selectseller_tv_name)));
        click(row(sellers, 0), R.id.selectseller_iv_mobile);
        click(row(sellers, 0), R.id.selectseller_iv_cusservice);
        assertNull(nextStarted(s));
    }

    @Test
    public void customOrderTakesTheBidWithDefaultAddressAndOpensPayment() {
        loginAs("1");
        // A second, non-default address of user 1 named 李四. The screen first fills in the default
        // one, 张小明, and picking this one replaces it.
        JSONObject other = copy("addresses", "1", "addressusername", "李四", "isdefault", 0);
        CustomOrderSubmitActivity a = start(CustomOrderSubmitActivity.class,
                new Intent().putExtra("bidId", "1").putExtra("orderType", "custom"));
        waitFor(() -> "张小明".equals(text(a, R.id.order_username_tv)));
        assertEquals("空调清洗", text(row((ListView) a.findViewById(R.id.ordersubmit_service_list), 0), R.id.order_service_name));
        assertEquals("150.0", text(a, R.id.order_realamount));
        pickAddress(a, other);
        assertEquals("李四", text(a, R.id.order_username_tv));
        type(a, R.id.order_service_desc, "请带梯子");
        click(a, R.id.order_submit_btn);
        // Submitting finishes the screen and opens payment with the bid price to two places. The
        // new order keeps the picked address and note, and custom 1 moves to status 1.
        waitFor(a::isFinishing);
        Intent pay = nextStarted(a, OrderPayActivity.class);
        assertEquals("150.00", pay.getStringExtra("mount"));
        assertEquals("custom", pay.getStringExtra("orderType"));
        JSONObject order = server.store().get("orders", pay.getStringArrayExtra("orderIds")[0]);
        assertEquals("李四", order.getString("addressusername"));
        assertEquals("请带梯子", order.getString("orderdesc"));
        assertEquals(1, server.store().get("customs", "1").getIntValue("status"));
    }

    @Test
    public void orderedCustomIsNotOrderedAgain() {
        loginAs("1");
        // Status 1 is what the test above leaves on an ordered custom. Submitting again only
        // toasts, keeps the screen open and stores no order.
        server.store().get("customs", "1").put("status", 1);
        CustomOrderSubmitActivity a = start(CustomOrderSubmitActivity.class, new Intent().putExtra("bidId", "1"));
        waitFor(() -> "张小明".equals(text(a, R.id.order_username_tv)));
        click(a, R.id.order_submit_btn);
        waitForToast("该需求已下单或已删除");
        assertFalse(a.isFinishing());
        assertEquals(0, server.store().all("orders").size());
    }

    @Test
    public void joiningACustomStoresItWithDescriptionAndAddress() {
        loginAs("3");
        // A copy of address 1 owned by user 3. Joining stores a new custom for user 3 that takes
        // custom 1's name, the typed description and this address id.
        JSONObject home = copy("addresses", "1", "addressuserid", "3", "addressusername", "王阿姨", "isdefault", 0);
        CustomJoinActivity j = start(CustomJoinActivity.class, new Intent().putExtra("customId", "1").putExtra("userId", "1"));
        // The mobile shown belongs to the logged-in user 3, not to the creator.
        assertEquals("13800000003", text(j, R.id.customjoin_tv_mobileval));
        type(j, R.id.customjoin_et_content, "我家也有两台");
        pickAddress(j, home);
        assertEquals("王阿姨", text(j, R.id.order_username_tv));
        click(j, R.id.customjoin_submit_btn);
        waitFor(j::isFinishing);
        JSONObject c = server.store().one("customs", "createuserid", "3");
        assertEquals("空调清洗", c.getString("customname"));
        assertEquals("我家也有两台", c.getString("customdesc"));
        assertEquals(home.getString("id"), c.getString("customaddress"));
    }
}
