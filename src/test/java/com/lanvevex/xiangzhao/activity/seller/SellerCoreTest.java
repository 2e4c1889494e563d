/*
 * Robolectric tests for the seller screens: the seller home with its figures and links, service
 * management, tabbed order management and refund handling. Each test seeds records in the test
 * server's store with helpers such as order, copy and refund, and logs in a seller account. It
 * then drives each screen through clicks, confirm dialogs and pull-to-refresh gestures. Lists load
 * asynchronously in pages of ten, so assertions poll row counts with waitFor. Order tabs live in a
 * ViewPager, and orderTab reaches a tab's list through the fragment tag the pager adapter assigns.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvevex.xiangzhao.AppTestBase;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.MyOrderDetailActivity;
import com.lanvevex.xiangzhao.activity.MyOrderRefundActivity;
import com.lanvevex.xiangzhao.activity.ServiceDetailActivity;
import com.lanvevex.xiangzhao.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;

public class SellerCoreTest extends AppTestBase {

    /** A pending refund of the given amount on an order in refund status. */
    private static void refund(JSONObject order, String amount) {
        JSONObject f = new JSONObject();
        f.put("orderid", order.get("id"));
        f.put("refunduserid", "1");
        // The amount keeps the scale of the given string, so 30.00 stays 30.00.
        f.put("refundmount", new BigDecimal(amount));
        f.put("refundstatus", 1);
        // The order is linked to the new refund by the id of the record that insert returns.
        order.put("refundid", server.store().insert("refunds", f).get("id"));
    }

    private static PullToRefreshListView orderTab(OrderManageActivity a, int i) {
        // The tag follows the android:switcher:<pager id>:<position> form FragmentPagerAdapter
        // gives its fragments. getView is null once that fragment's view is destroyed, so call
        // this only for a tab the pager currently keeps.
        View v = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ordermanage_viewpager + ":" + i).getView();
        return (PullToRefreshListView) v.findViewById(R.id.ordermanage_list);
    }

    /** Turns the pager to tab i as a finished swipe does. */
    private static void showTab(OrderManageActivity a, int i) {
        ((ViewPager) a.findViewById(R.id.ordermanage_viewpager)).setCurrentItem(i, false);
        // Without smooth scrolling the switch is immediate. idle then lets queued pager work run
        // before the caller looks up tab views.
        idle();
    }

    @Test
    public void myBusinessShowsFiguresAndOpensEachScreen() {
        loginAs("2");
        // Orders are seeded for services 1 to 3 in three statuses. The badge expected below is 1
        // while one order is DFW, and empty once that order moves to DQR.
        order(Constants.ORDER_STATUS_DFW, "1");
        order(Constants.ORDER_STATUS_YWC, "2");
        order(Constants.ORDER_STATUS_DFK, "3");
        ActivityController<SellerHomeActivity> c = Robolectric.buildActivity(SellerHomeActivity.class).setup();
        final SellerHomeActivity a = c.get();
        // The status label is filled by the same load as the figures, so once it shows, the trade
        // and order counts can be read directly.
        waitFor(() -> "营业中".equals(text(a, R.id.seller_status)));
        assertEquals("250.00", text(a, R.id.seller_tv_trade));
        assertEquals("2", text(a, R.id.seller_tv_order));
        assertEquals("1", badge(a, R.id.seller_ordermanage_layout));
        final ImageView head = (ImageView) a.findViewById(R.id.seller_img_head);
        // The head image loads on its own, so it is waited for separately.
        waitFor(() -> head.getDrawable() != null);

        int[] rows = {R.id.seller_ordermanage_layout, R.id.seller_custommanage_layout, R.id.seller_refundmanage_layout,
                R.id.seller_servicemanage_layout, R.id.seller_customermanage_layout, R.id.seller_shopincome_layout,
                R.id.seller_shopsetting_layout};
        Class<?>[] screens = {OrderManageActivity.class, CustomManageActivity.class, RefundManageActivity.class,
                ServiceManageActivity.class, CustomerManageActivity.class, ShopIncomeActivity.class, ShopSettingActivity.class};
        Intent next = null;
        // Each row must open its own screen, in this order; nextStarted checks the class of the
        // started intent.
        for (int i = 0; i < rows.length; i++) {
            click(a, rows[i]);
            next = nextStarted(a, screens[i]);
        }
        // Only the last screen, shop settings, is checked for the shop id extra.
        assertEquals("1", next.getStringExtra("shopId"));

        server.store().get("shops", "1").put("status", 2);
        server.store().get("orders", "1").put("orderstatus", Constants.ORDER_STATUS_DQR);
        // Pausing and resuming makes the screen reload and pick up the closed shop and the order
        // that left DFW.
        c.pause().resume();
        waitFor(() -> "停业中".equals(text(a, R.id.seller_status)));
        assertEquals("", badge(a, R.id.seller_ordermanage_layout));
    }

    @Test
    public void serviceManagementPagesTogglesDeletesAndReloads() {
        loginAs("2");
        // Eight copies of service 2 with increasing createtime give the seller two pages: 10 rows
        // first, then 11 after scrolling to the end.
        for (int i = 0; i < 8; i++) {
            copy("services", "2", "createtime", 1600000000000L + i);
        }
        final ServiceManageActivity a = start(ServiceManageActivity.class, null);
        PullToRefreshListView refresh = (PullToRefreshListView) a.findViewById(R.id.manage_service_list);
        final ListView list = refresh.getRefreshableView();
        waitFor(() -> rows(list) == 10);
        scrollToEnd(refresh);
        waitFor(() -> rows(list) == 11);
        assertEquals("擦玻璃", text(row(list, 0), R.id.servicemanage_tv_name));

        // Positions passed to performItemClick count list headers, so the first data row is at
        // getHeaderViewsCount().
        Shadows.shadowOf(list).performItemClick(list.getHeaderViewsCount());
        assertEquals("3", nextStarted(a, ServiceDetailActivity.class).getStringExtra("serviceId"));

        // Each toggle needs the confirm dialog. The switch text and the stored status flip
        // together, 1 to 2 and back again.
        click(row(list, 0), R.id.servicemanage_putaway_switch);
        confirm("确定修改服务状态？");
        waitFor(() -> "上架".equals(text(row(list, 0), R.id.servicemanage_putaway_switch)));
        assertEquals(2, server.store().get("services", "3").getIntValue("status"));
        click(row(list, 0), R.id.servicemanage_putaway_switch);
        confirm("确定修改服务状态？");
        waitFor(() -> "下架".equals(text(row(list, 0), R.id.servicemanage_putaway_switch)));
        assertEquals(1, server.store().get("services", "3").getIntValue("status"));

        click(row(list, 0), R.id.servicemanage_putaway_update);
        Intent edit = nextStarted(a, ServiceUpdateActivity.class);
        assertEquals("3", edit.getStringExtra("serviceId"));
        server.store().get("services", "3").put("servicename", "擦玻璃（内外）");
        // Result code 100 makes the screen reload page one. That drops the list back to 10 rows
        // and shows the edited name.
        Shadows.shadowOf(a).receiveResult(edit, 100, null);
        waitFor(() -> rows(list) == 10 && "擦玻璃（内外）".equals(text(row(list, 0), R.id.servicemanage_tv_name)));

        click(a, R.id.ib_title_bar_add);
        Intent add = nextStarted(a, ServiceAddActivity.class);
        // The added copy gets a later createtime than the seeded services and is expected at the
        // top after the reload.
        copy("services", "1", "servicename", "开荒保洁", "createtime", 1800000000000L);
        Shadows.shadowOf(a).receiveResult(add, 100, null);
        waitFor(() -> "开荒保洁".equals(text(row(list, 0), R.id.servicemanage_tv_name)));

        click(row(list, 0), R.id.servicemanage_delete_lable);
        confirm("确定删除此服务？");
        waitForToast("删除成功");
        // The row is removed locally (10 to 9), while the store keeps the record with status 3.
        assertEquals(9, rows(list));
        assertEquals(3, server.store().one("services", "servicename", "开荒保洁").getIntValue("status"));
    }

    @Test
    public void orderManagementPagesStartsServiceChatsAndOpensDetail() {
        loginAs("2");
        // Eleven DFW orders: the first page shows 10, scrolling adds the 11th, and pulling down
        // resets to page one.
        for (int i = 0; i < 11; i++) {
            order(Constants.ORDER_STATUS_DFW, "1");
        }
        OrderManageActivity a = start(OrderManageActivity.class, null);
        PullToRefreshListView refresh = orderTab(a, 0);
        final ListView paid = refresh.getRefreshableView();
        waitFor(() -> rows(paid) == 10);
        scrollToEnd(refresh);
        waitFor(() -> rows(paid) == 11);
        pullDown(refresh);
        waitFor(() -> rows(paid) == 10);

        View row = row(paid, 0);
        assertEquals("日常保洁", text(row, R.id.order_shop_name));
        assertEquals("买家已付款", text(row, R.id.order_status_text));
        assertEquals("张小明(13800000001)", text(row, R.id.order_buyer_content));
        // The right icon opens a chat with the buyer, identified by phone and name.
        click(row, R.id.order_right_icon);
        assertChat("13800000001", "张小明");
        click(row, R.id.order_info_layout);
        String orderId = nextStarted(a, MyOrderDetailActivity.class).getStringExtra("orderId");
        // The top row is expected to be order 11.
        assertEquals("11", orderId);

        // Starting the service moves the order to DQR. It leaves this tab (10 to 9) and appears on
        // tab 1.
        click(row, R.id.order_left_icon);
        confirm("确认开始服务？");
        waitFor(() -> rows(paid) == 9);
        assertEquals(Constants.ORDER_STATUS_DQR, server.store().get("orders", orderId).getIntValue("orderstatus"));
        // The indicator's first child holds one view per tab, so clicking child 1 selects the
        // second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.ordermanage_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        final ListView waiting = orderTab(a, 1).getRefreshableView();
        waitFor(() -> rows(waiting) == 1);
        assertEquals("等待买家确认.", text(row(waiting, 0), R.id.order_status_text));

        server.store().get("orders", orderId).put("orderstatus", Constants.ORDER_STATUS_YWC);
        // Once the order is done it no longer belongs on tab 1, and a pull-down reload empties the
        // list.
        pullDown(orderTab(a, 1));
        waitFor(() -> rows(waiting) == 0);
    }

    @Test
    public void orderManagementOpensOnAnotherTab() {
        loginAs("2");
        order(Constants.ORDER_STATUS_YWC, "1");
        JSONObject custom = order(Constants.ORDER_STATUS_YWC, "1");
        // Setting linktype 2 on the order and on its first service link makes it the other kind of
        // order. It is expected first, under a different name but with the same buyer.
        custom.put("linktype", 2);
        custom.getJSONArray("serviceLinkList").getJSONObject(0).put("linktype", 2);
        // The tabIndex extra opens the pager on tab 2, the completed orders.
        OrderManageActivity a = start(OrderManageActivity.class, new Intent().putExtra("tabIndex", 2));
        final ListView done = orderTab(a, 2).getRefreshableView();
        waitFor(() -> rows(done) == 2);
        assertEquals("空调清洗", text(row(done, 0), R.id.order_shop_name));
        assertEquals("张小明(13800000001)", text(row(done, 0), R.id.order_buyer_content));
        assertEquals("已完成.", text(row(done, 0), R.id.order_status_text));
        assertEquals("日常保洁", text(row(done, 1), R.id.order_shop_name));
    }

    @Test
    public void orderTabsLoadPageOneOnceAfterPagingAndRecreation() {
        loginAs("2");
        for (int i = 0; i < 11; i++) {
            order(Constants.ORDER_STATUS_DFW, "1");
        }
        order(Constants.ORDER_STATUS_YWC, "1");
        // Eleven paid orders fill page one of tab 0, and one done order sits on tab 2.
        ActivityController<OrderManageActivity> c = Robolectric.buildActivity(OrderManageActivity.class).setup();
        final ListView paid = orderTab(c.get(), 0).getRefreshableView();
        waitFor(() -> rows(paid) == 10);
        // tab 2 is made and selected at once, tab 0's view goes; tab 1 makes tab 0's view again
        showTab(c.get(), 2);
        final ListView done = orderTab(c.get(), 2).getRefreshableView();
        waitFor(() -> rows(done) > 0);
        showTab(c.get(), 1);
        final ListView again = orderTab(c.get(), 0).getRefreshableView();
        waitFor(() -> rows(again) == 10);
        // Rebuilding tab 0 must not reload tab 2, whose single row still appears exactly once.
        assertEquals(1, rows(done));

        // After recreation, the restored tab 2 must show its one row again.
        c.recreate();
        showTab(c.get(), 2);
        final ListView restored = orderTab(c.get(), 2).getRefreshableView();
        waitFor(() -> rows(restored) == 1);
    }

    @Test
    public void refundsAgreedAndRefusedShowOnBuyersList() {
        loginAs("2");
        // Two pending refunds, 50.00 and 30.00, with the newer one listed first.
        refund(order(Constants.ORDER_STATUS_TK, "1"), "50.00");
        refund(order(Constants.ORDER_STATUS_TK, "1"), "30.00");
        RefundManageActivity a = start(RefundManageActivity.class, null);
        final ListView list = refreshable(a, R.id.refundorder_list);
        waitFor(() -> rows(list) == 2);
        assertEquals("等待商家处理退款", text(row(list, 0), R.id.order_status_text));
        assertEquals("30.0", text(row(list, 0), R.id.order_service_price));

        click(row(list, 0), R.id.order_right_icon);
        waitFor(() -> "已同意退款".equals(text(row(list, 0), R.id.order_status_text)));
        // Agreeing credits the buyer's wallet with the refund: 500 + 30.00 = 530.00.
        assertEquals("530.00", server.store().get("wallets", "1").getBigDecimal("money").toPlainString());
        click(row(list, 1), R.id.order_left_icon);
        waitFor(() -> "已拒绝退款".equals(text(row(list, 1), R.id.order_status_text)));
        // Once a refund is refused, its left action icon is hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.order_left_icon).getVisibility());

        // A third refund for buyer 3, on a service copied without images. After the reload it is
        // expected on top with an empty status text.
        JSONObject bare = order(Constants.ORDER_STATUS_TK, copy("services", "1", "listImages", new JSONArray()).getString("id"));
        bare.put("buyerid", "3");
        refund(bare, "20.00");
        pullDown((PullToRefreshListView) a.findViewById(R.id.refundorder_list));
        waitFor(() -> rows(list) == 3);
        assertEquals("", text(row(list, 0), R.id.order_status_text));

        // Switching to the buyer shows only that buyer's two refunds, each with the seller's
        // decision.
        loginAs("1");
        MyOrderRefundActivity b = start(MyOrderRefundActivity.class, null);
        final ListView mine = refreshable(b, R.id.refundorder_list);
        waitFor(() -> rows(mine) == 2);
        assertEquals("商家同意退款", text(row(mine, 0), R.id.order_status_text));
        assertEquals("商家拒绝退款", text(row(mine, 1), R.id.order_status_text));
    }
}
