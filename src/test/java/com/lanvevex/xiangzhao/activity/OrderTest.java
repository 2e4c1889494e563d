/*
 * Tests ordering and payment with user 1 logged in before each test. It covers the shopping cart
 * in the main tab and in its own activity, order submission, paying by wallet, Alipay or WeChat,
 * the my-orders tabs by status, order detail, evaluation and refunds. Helpers build the steps:
 * addToCart and fillCart write cart rows, cartJob runs the same checks on either cart host,
 * swipeDelete reaches a row's hidden menu, tab selects a pager page and pictureSource opens the
 * picture popup. Orders come from order(status, serviceId), and status and balance read the store
 * back so tests can see what the server changed.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvevex.xiangzhao.AppTestBase;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.db.ShoppingCart;
import com.lanvevex.xiangzhao.fragment.OrderSubmitServiceListFragment;
import com.lanvevex.xiangzhao.fragment.ShoppingCartFragment;
import com.lanvevex.xiangzhao.model.XzOrders;
import com.lanvevex.xiangzhao.view.PullToRefreshSwipMenuListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderTest extends AppTestBase {

    @Before
    public void login() {
        // Every test runs as user 1, whose wallet and orders the helpers read.
        loginAs("1");
    }

    /** Swipes the row left and taps 删除 in the menu it shows. */
    private static void swipeDelete(ListView list, int i) {
        // The swipe crosses the row's vertical middle from 90% to 10% of the list width in three
        // events 10 ms apart. The row's second child is then its menu, and the menu's first child
        // is the delete button.
        View r = row(list, i);
        float y = r.getTop() + r.getHeight() / 2f, w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        View delete = ((ViewGroup) ((ViewGroup) row(list, i)).getChildAt(1)).getChildAt(0);
        assertEquals("删除", ((android.widget.TextView) delete).getText().toString());
        delete.performClick();
        // idle lets the delete's follow-up work run before callers check rows and totals.
        idle();
    }

    private static void addToCart(String serviceId, String name, double price, int num) {
        // Each call adds one cart row with the given service id, name, unit price and count. Tests
        // add rows before starting a cart screen.
        cart().insert(new ShoppingCart(null, serviceId, num, "", name, price, "元/次", null));
    }

    /** The cart job on a host's views: tick, +/-, totals, swipe delete, tick all, submit the ticked rows, pull to refresh. */
    private static void cartJob(Activity host, View root) {
        final ListView list = ((PullToRefreshSwipMenuListView) root.findViewById(R.id.shoppingCartListview)).getRefreshableView();
        // These are fillCart's three rows. Totals count only ticked rows, so nothing ticked gives
        // 0.0. Row 1 is 200 × 2 = 400.0.
        assertEquals(3, rows(list));
        assertEquals("0.0", text(root, R.id.cart_realamount));
        assertEquals("400.0", text(row(list, 1), R.id.cart_service_priceSum));
        // Ticking row 0 adds 50, and its + makes 2 × 50 = 100. The + on the unticked row 2 also
        // ticks it, so 2 × 120 is added for 340. Its − brings the count back to 1, for 100 + 120 =
        // 220.
        click(row(list, 0), R.id.checkBox);
        assertEquals("50.0", text(root, R.id.cart_realamount));
        click(row(list, 0), R.id.cart_service_add_btn);
        assertEquals("100.0", text(root, R.id.cart_realamount));
        click(row(list, 2), R.id.cart_service_add_btn);
        assertTrue(((CheckBox) row(list, 2).findViewById(R.id.checkBox)).isChecked());
        assertEquals("340.0", text(root, R.id.cart_realamount));
        click(row(list, 2), R.id.cart_service_reduce_btn);
        assertEquals("1", text(row(list, 2), R.id.cart_service_num));
        assertEquals("220.0", text(root, R.id.cart_realamount));

        // Deleting row 0 removes it from the list and from the cart table. The rows shift up, so
        // the ticked 全身推拿 is now row 1 and the total drops to 120.
        swipeDelete(list, 0);
        assertEquals(2, rows(list));
        assertEquals(2, cart().count());
        assertEquals("120.0", text(root, R.id.cart_realamount));
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.checkBox)).isChecked());

        // Ticking all gives 400 + 120 = 520. A second tap clears every tick, and the total then
        // reads "0".
        click(root, R.id.allCheck);
        assertEquals("520.0", text(root, R.id.cart_realamount));
        click(root, R.id.allCheck);
        assertEquals("0", text(root, R.id.cart_realamount));
        // Only ticked rows go on, so ticking row 1 alone submits service 4. Reducing the unticked
        // row 0 afterwards leaves the total at 120: − does not tick a row the way + did.
        click(row(list, 1), R.id.checkBox);
        click(root, R.id.cart_submit_btn);
        assertArrayEquals(new String[]{"4"}, nextStarted(host, OrderSubmitActivity.class).getStringArrayExtra("serviceIds"));
        click(row(list, 0), R.id.cart_service_reduce_btn);
        assertEquals("120.0", text(root, R.id.cart_realamount));

        // A row added while the screen is open appears only on pull to refresh. The refresh ends
        // at once and clears every tick, giving 0.0.
        addToCart("5", "足底按摩", 80, 1);
        PullToRefreshSwipMenuListView refresh = (PullToRefreshSwipMenuListView) root.findViewById(R.id.shoppingCartListview);
        pullDown(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals(3, rows(list));
        assertEquals("0.0", text(root, R.id.cart_realamount));
    }

    private static void fillCart() {
        // Rows of 50 × 1, 200 × 2 and 120 × 1, so ticking all of them would total 570.
        addToCart("1", "日常保洁", 50, 1);
        addToCart("2", "深度保洁", 200, 2);
        addToCart("4", "全身推拿", 120, 1);
    }

    /** The cart tab of a new main screen, opened. */
    private static View cartTabView(MainActivity m) {
        // The tab must be opened before its fragment has a view. The last ShoppingCartFragment
        // found supplies the root.
        click(m, R.id.tab_shopcart);
        View root = null;
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            root = f instanceof ShoppingCartFragment ? f.getView() : root;
        }
        return root;
    }

    @Test
    public void cartTab() {
        fillCart();
        MainActivity m = start(MainActivity.class, null);
        cartJob(m, cartTabView(m));
    }

    @Test
    public void cartActivity() {
        fillCart();
        ShoppingCartActivity a = start(ShoppingCartActivity.class, null);
        // The activity host uses the window's decor view as the root, so cartJob finds the same
        // view ids as in the tab.
        cartJob(a, a.getWindow().getDecorView());
    }

    /** 全选 on a cart longer than the screen (no row laid out by the test) ticks the rows not drawn too. */
    private static void tickAllOfLongCart(Activity host, View root) {
        // With six rows of 100, ticking all must reach rows the list never drew. The total is
        // therefore 600, and all six service ids go to order submission.
        click(root, R.id.allCheck);
        assertEquals("600.0", text(root, R.id.cart_realamount));
        click(root, R.id.cart_submit_btn);
        assertArrayEquals(new String[]{"1", "2", "3", "4", "5", "6"}, nextStarted(host, OrderSubmitActivity.class).getStringArrayExtra("serviceIds"));
    }

    @Test
    public void cartTickAllOfLongCart() {
        // Six services at 100 each. The same cart is checked first on the main tab and then on
        // ShoppingCartActivity.
        for (int i = 1; i <= 6; i++) {
            addToCart("" + i, "服务" + i, 100, 1);
        }
        MainActivity m = start(MainActivity.class, null);
        tickAllOfLongCart(m, cartTabView(m));
        ShoppingCartActivity a = start(ShoppingCartActivity.class, null);
        tickAllOfLongCart(a, a.getWindow().getDecorView());
    }

    @Test
    public void orderSubmitServiceListKeepsChangedCountWhenRowIsBoundAgain() {
        // A service map given to the fragment as its serviceList argument. sellsum 2 is the
        // starting count shown in the row.
        HashMap<String, String> service = new HashMap<String, String>();
        service.put("name", "日常保洁");
        service.put("lable", "次");
        service.put("price", "50");
        service.put("sellsum", "2");
        Bundle args = new Bundle();
        args.putSerializable("serviceList", new ArrayList<HashMap<String, String>>(Collections.singletonList(service)));
        OrderSubmitServiceListFragment f = new OrderSubmitServiceListFragment();
        f.setArguments(args);
        OrderSubmitActivity a = start(OrderSubmitActivity.class, new Intent().putExtra("serviceIds", new String[]{"1"}));
        // The fragment is added into a running OrderSubmitActivity so it has a host, and commitNow
        // makes its view available at once.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ListView list = (ListView) f.getView().findViewById(R.id.shopdetail_service_list);
        // Each notifyDataSetChanged rebinds the row, and the count must keep the changed value: 2
        // + 1 = 3, then 3 − 2 = 1.
        click(row(list, 0), R.id.order_service_add_btn);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        assertEquals("3", text(row(list, 0), R.id.order_service_num));
        click(row(list, 0), R.id.order_service_reduce_btn);
        click(row(list, 0), R.id.order_service_reduce_btn);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        assertEquals("1", text(row(list, 0), R.id.order_service_num));
    }

    @Test
    public void orderSubmitWithOtherAddressMakesOneOrderPerShopPricedByServer() {
        // A second, non-default address of user 1 named 李四, which replaces the default one the
        // screen shows first.
        JSONObject other = copy("addresses", "1", "addressusername", "李四", "isdefault", 0);

        OrderSubmitActivity a = start(OrderSubmitActivity.class, new Intent().putExtra("serviceIds", new String[]{"1", "2", "4"}));
        final ListView list = (ListView) a.findViewById(R.id.ordersubmit_service_list);
        // Rows and prices load for the three service ids: 50 + 200 + 120 = 370. The + on row 0
        // makes 2 × 50 for 420, and deleting row 1 (200) leaves 100 + 120 = 220.
        waitFor(() -> rows(list) == 3);
        assertEquals("张小明", text(a, R.id.order_username_tv));
        assertEquals("370.0", text(a, R.id.order_realamount));
        click(row(list, 0), R.id.order_service_add_btn);
        assertEquals("2", text(row(list, 0), R.id.order_service_num));
        assertEquals("420.0", text(a, R.id.order_realamount));
        swipeDelete(list, 1);
        assertEquals(2, rows(list));
        assertEquals("220.0", text(a, R.id.order_realamount));

        pickAddress(a, other);
        assertEquals("李四", text(a, R.id.order_username_tv));
        type(a, R.id.order_service_desc, "请带工具");
        click(a, R.id.order_submit_btn);
        waitFor(a::isFinishing);

        // The two remaining services give two orders, and payment gets their ids in store order
        // with the sum 220.00. Order 0 holds service 1 with count 2 for 100, and order 1 has
        // seller 3. Both carry the picked address and the note.
        Intent pay = nextStarted(a, OrderPayActivity.class);
        assertEquals("220.00", pay.getStringExtra("mount"));
        List<JSONObject> orders = server.store().all("orders");
        assertEquals(2, orders.size());
        assertArrayEquals(new String[]{orders.get(0).getString("id"), orders.get(1).getString("id")}, pay.getStringArrayExtra("orderIds"));
        assertEquals(0, new BigDecimal("100").compareTo(orders.get(0).getBigDecimal("orderamount")));
        assertEquals(2, orders.get(0).getJSONArray("serviceLinkList").getJSONObject(0).getIntValue("servicenum"));
        assertEquals("3", orders.get(1).getString("sellerid"));
        assertEquals("李四", orders.get(0).getString("addressusername"));
        assertEquals("请带工具", orders.get(1).getString("orderdesc"));
    }

    private static int status(String orderId) {
        return server.store().get("orders", orderId).getIntValue("orderstatus");
    }

    private static BigDecimal balance(String userId) {
        return server.store().get("wallets", userId).getBigDecimal("money");
    }

    private static OrderPayActivity pay(String mount, String... orderIds) {
        // The amount goes in as a string extra here, while the my-orders pay button sends a
        // double.
        return start(OrderPayActivity.class, new Intent().putExtra("mount", mount).putExtra("orderIds", orderIds));
    }

    @Test
    public void walletPaysEveryOrderWithPayPasswordAfterRefusingWrongOne() {
        // Two unpaid orders for services 1 and 4 total 50 + 120 = 170, paid from user 1's wallet
        // of 500.
        String o1 = order(Constants.ORDER_STATUS_DFK, "1").getString("id"), o2 = order(Constants.ORDER_STATUS_DFK, "4").getString("id");
        final OrderPayActivity a = pay("170.00", o1, o2);
        // The wallet option shows because 500 covers 170. In the next test, 100 against 320 keeps
        // it hidden.
        waitFor(() -> a.findViewById(R.id.orderpay_wallet_check).getVisibility() == View.VISIBLE);
        assertEquals("500.0", text(a, R.id.orderpay_wallet_value));

        click(a, R.id.orderpay_confirm_btn);
        // The pay password dialog stays open across both tries, so the same dialog's field is
        // filled again.
        final Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_payPass)).setText("654321");
        d.findViewById(R.id.my_dialog_button1).performClick();
        // A wrong password counts one error, offers to change the password and leaves the orders
        // unpaid.
        waitFor(() -> MyApplication.pwdErrorNum == 1);
        assertEquals("修改支付密码?", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Constants.ORDER_STATUS_DFK, status(o1));

        ((EditText) d.findViewById(R.id.edit_payPass)).setText("123456");
        d.findViewById(R.id.my_dialog_button1).performClick();
        // The right password pays both orders and takes 170 from the wallet (500 − 170 = 330). It
        // also resets the error count and opens my orders on tab 1.
        waitFor(a::isFinishing);
        assertEquals(1, nextStarted(a, MyOrderActivity.class).getIntExtra("tabIndex", 0));
        assertEquals(Constants.ORDER_STATUS_DFW, status(o1));
        assertEquals(Constants.ORDER_STATUS_DFW, status(o2));
        assertEquals(0, new BigDecimal("330").compareTo(balance("1")));
        assertEquals(0, MyApplication.pwdErrorNum);
    }

    @Test
    public void alipayAndWechatLeaveOrdersUnpaidAndCancelAsksFirst() {
        // With only 100 in the wallet, the 320 total (200 + 120) cannot come from it. The wallet
        // option is hidden, and confirming without a choice goes to Alipay.
        server.store().get("wallets", "1").put("money", new BigDecimal("100.00"));
        String o1 = order(Constants.ORDER_STATUS_DFK, "2").getString("id"), o2 = order(Constants.ORDER_STATUS_DFK, "4").getString("id");
        final OrderPayActivity ali = pay("320.00", o1, o2);
        waitFor(() -> "100.0".equals(text(ali, R.id.orderpay_wallet_value)));
        assertEquals(View.GONE, ali.findViewById(R.id.orderpay_wallet_check).getVisibility());
        click(ali, R.id.orderpay_confirm_btn);
        // Here the payment reports failure: the screen toasts and finishes, and the order info it
        // sent carries total_fee 320.00.
        waitForToast("支付失败");
        assertTrue(ali.isFinishing());
        assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"320.00\""));

        final OrderPayActivity wx = pay("320.00", o1, o2);
        waitFor(() -> "100.0".equals(text(wx, R.id.orderpay_wallet_value)));
        click(wx, R.id.orderpay_wx_layout);
        click(wx, R.id.orderpay_confirm_btn);
        waitFor(wx::isFinishing);
        // WeChat is chosen before confirming. The prepay id joins both order ids and ends in
        // -32000, which matches 320.00 × 100. Neither payment changes the orders' status.
        assertEquals("wxO" + o1 + "_" + o2 + "-32000", ((PayReq) WXAPIFactory.getLastSentReq()).prepayId);
        assertEquals(Constants.ORDER_STATUS_DFK, status(o1));
        assertEquals(Constants.ORDER_STATUS_DFK, status(o2));

        OrderPayActivity back = pay("320.00", o1, o2);
        // Back first asks whether to give up paying, and only the confirming answer finishes the
        // screen.
        click(back, R.id.ib_main_bar_back);
        assertFalse(back.isFinishing());
        answer("您没有支付成功，确定要取消支付？", "去意已决");
        assertTrue(back.isFinishing());
    }

    private static ListView tab(MyOrderActivity a, int i) {
        ((ViewPager) a.findViewById(R.id.order_viewpager)).setCurrentItem(i);
        idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_viewpager + ":" + i);
        return refreshable(f.getView(), R.id.myorder_list);
    }

    @Test
    public void myOrdersListByStatusPagedAndTheirButtons() throws Exception {
        // Eleven unpaid orders fill a page of 10 plus one more. One order in each other status
        // fills tabs 1 to 3.
        for (int i = 0; i < 11; i++) {
            order(Constants.ORDER_STATUS_DFK, "1");
        }
        order(Constants.ORDER_STATUS_DFW, "4");
        String served = order(Constants.ORDER_STATUS_DQR, "2").getString("id");
        order(Constants.ORDER_STATUS_YWC, "3");
        MyOrderActivity a = start(MyOrderActivity.class, new Intent().putExtra("tabIndex", 0));
        final ListView unpaid = tab(a, 0);
        waitFor(() -> rows(unpaid) == 10);
        // The PullToRefreshListView is the list's grandparent. The second scroll comes while page
        // 2 is still loading, and settle lets any extra request finish so the count can be checked
        // to stay at 11.
        scrollToEnd((PullToRefreshListView) unpaid.getParent().getParent());
        scrollToEnd((PullToRefreshListView) unpaid.getParent().getParent());
        waitFor(() -> rows(unpaid) >= 11);
        settle();
        assertEquals(11, rows(unpaid));
        assertEquals("待付款", text(row(unpaid, 0), R.id.order_status_text));

        // The adapter counts header views, so the first data item sits at the header count.
        String first = ((XzOrders) unpaid.getAdapter().getItem(unpaid.getHeaderViewsCount())).getId();
        click(row(unpaid, 0), R.id.order_right_icon);
        Intent pay = nextStarted(a, OrderPayActivity.class);
        assertArrayEquals(new String[]{first}, pay.getStringArrayExtra("orderIds"));
        // The row's pay button sends one order id and the amount as the double 50.0, the price of
        // service 1.
        assertEquals(50.0, pay.getDoubleExtra("mount", 0), 0);
        click(row(unpaid, 0), R.id.order_left_icon);
        confirm("确认取消订单？");
        waitFor(() -> rows(unpaid) == 10);
        // Cancelling an unpaid order sets status 0 and drops it from the tab.
        assertEquals(0, status(first));

        final ListView waiting = tab(a, 1);
        waitFor(() -> rows(waiting) == 1);
        assertEquals("等待服务.", text(row(waiting, 0), R.id.order_status_text));
        click(row(waiting, 0), R.id.order_right_icon);
        confirm("确认取消订单？");
        waitFor(() -> rows(waiting) == 0);
        // Cancelling the paid order waiting for service returns its 120 to the wallet: 500 + 120 =
        // 620.
        assertEquals(0, new BigDecimal("620").compareTo(balance("1")));

        final ListView toConfirm = tab(a, 2);
        waitFor(() -> rows(toConfirm) == 1);
        click(row(toConfirm, 0), R.id.order_right_icon);
        confirm("确认完成订单？");
        waitFor(() -> rows(toConfirm) == 0);
        // Completing the order moves it to finished, and user 2's wallet then holds 300.
        assertEquals(Constants.ORDER_STATUS_YWC, status(served));
        assertEquals(0, new BigDecimal("300").compareTo(balance("2")));

        final ListView finished = tab(a, 3);
        // The finished tab now holds the order created as finished plus the one just completed,
        // and it offers 评价 on the first row.
        waitFor(() -> rows(finished) == 2);
        assertEquals("评价", text(row(finished, 0), R.id.order_right_icon));

        // The test does not fix the row order, so i is the row of the completed order. That
        // order's service links are then emptied in the store, and after a refresh its row shows
        // no shop name and hides its right icon.
        final int i = served.equals(((XzOrders) finished.getAdapter().getItem(finished.getHeaderViewsCount())).getId()) ? 0 : 1;
        server.store().get("orders", served).put("serviceLinkList", new JSONArray());
        pullDown((PullToRefreshListView) finished.getParent().getParent());
        waitFor(() -> "".equals(text(row(finished, i), R.id.order_shop_name)));
        assertEquals(View.INVISIBLE, row(finished, i).findViewById(R.id.order_right_icon).getVisibility());
    }

    @Test
    public void orderDetailShowsServiceShopBuyerAndOpensService() {
        String id = order(Constants.ORDER_STATUS_DQR, "1").getString("id");
        final MyOrderDetailActivity a = start(MyOrderDetailActivity.class, new Intent().putExtra("orderId", id));
        // The fields come from the order, its service and shop, and user 1. Tapping the service
        // opens ServiceDetailActivity for service 1.
        waitFor(() -> "日常保洁".equals(text(a, R.id.order_serivce_name)));
        assertEquals(id, text(a, R.id.order_id_textview_value));
        assertEquals("洁净家政", text(a, R.id.shopdetail_name_value));
        assertEquals("08:00 - 20:00", text(a, R.id.shopdetail_shophours_value));
        assertEquals("张小明", text(a, R.id.bueryinfo_name_value));
        assertEquals("13800000001", text(a, R.id.bueryinfo_mobile_value));
        assertEquals("浙江省杭州市西湖区文三路100号", text(a, R.id.bueryinfo_address_value));
        assertEquals("请带工具", text(a, R.id.bueryinfo_desc_lable));
        click(a, R.id.order_service_info_layout);
        assertEquals("1", nextStarted(a, ServiceDetailActivity.class).getStringExtra("serviceId"));

        JSONObject custom = order(Constants.ORDER_STATUS_DFW, "1");
        // Setting linktype 2 on the order and its service link makes the detail show custom 1's
        // name and bid price. Tapping it then starts an intent carrying customId.
        custom.put("linktype", 2);
        custom.getJSONArray("serviceLinkList").getJSONObject(0).put("linktype", 2);
        final MyOrderDetailActivity c = start(MyOrderDetailActivity.class, new Intent().putExtra("orderId", custom.getString("id")));
        waitFor(() -> "空调清洗".equals(text(c, R.id.order_serivce_name)));
        assertEquals("150.0", text(c, R.id.order_price_textview_value));
        click(c, R.id.order_service_info_layout);
        assertEquals("1", nextStarted(c).getStringExtra("customId"));
    }

    @Test
    public void evaluateFinishedOrderThenItShowsEvaluatedAndServiceListsIt() {
        MyOrderEvaluationActivity none = start(MyOrderEvaluationActivity.class, new Intent().putExtra("orderId", "0"));
        // With no loaded order behind id 0, submitting an evaluation only toasts.
        click(none, R.id.tv_title_right_text);
        assertEquals("订单信息未加载", ShadowToast.getTextOfLatestToast());

        String id = order(Constants.ORDER_STATUS_YWC, "1").getString("id");
        MyOrderActivity a = start(MyOrderActivity.class, new Intent().putExtra("tabIndex", 3));
        final ListView finished = tab(a, 3);
        waitFor(() -> rows(finished) == 1);
        click(row(finished, 0), R.id.order_right_icon);
        Intent started = nextStarted(a, MyOrderEvaluationActivity.class);
        assertEquals(id, started.getStringExtra("orderId"));

        final MyOrderEvaluationActivity e = start(MyOrderEvaluationActivity.class, started);
        waitFor(() -> "日常保洁".equals(text(e, R.id.order_serivce_name)));
        ((RatingBar) e.findViewById(R.id.evaluation_1)).setRating(5);
        ((RatingBar) e.findViewById(R.id.evaluation_2)).setRating(4);
        ((RatingBar) e.findViewById(R.id.evaluation_3)).setRating(3);
        type(e, R.id.order_evaluation_text, "准时又干净");
        click(e, R.id.tv_title_right_text);
        // After the result is passed back, the finished row reads 已评价., and the service's
        // evaluation list then has three rows.
        returnResult(a, started, e);
        waitFor(() -> "已评价.".equals(text(row(finished, 0), R.id.order_status_text)));

        JSONObject eva = server.store().find("evaluations", "orderId", id).get(0);
        assertEquals("准时又干净", eva.getString("remark"));
        assertEquals(4f, eva.getFloatValue("efficiencyScore"), 0);
        final ServiceEvaluationListActivity list = start(ServiceEvaluationListActivity.class, new Intent().putExtra("serviceId", "1"));
        final ListView evaluations = refreshable(list, R.id.eva_list);
        waitFor(() -> rows(evaluations) == 3);
    }

    @Test
    public void refundNeedsReasonThenListsAndCancels() throws Exception {
        String id = order(Constants.ORDER_STATUS_DQR, "1").getString("id");
        MyOrderActivity a = start(MyOrderActivity.class, new Intent().putExtra("tabIndex", 2));
        final ListView toConfirm = tab(a, 2);
        waitFor(() -> rows(toConfirm) == 1);
        click(row(toConfirm, 0), R.id.order_left_icon);
        // A refund is confirmed first and then opens RefundActivity. Its amount starts at the
        // order's 50.0 and is lowered here by typing 30.
        confirm("确认退款？");
        Intent started = nextStarted(a, RefundActivity.class);

        RefundActivity r = start(RefundActivity.class, started);
        assertEquals("50.0", text(r, R.id.refund_tv_moneyval));
        type(r, R.id.refund_tv_moneyval, "30");
        click(r, R.id.refund_submit_btn);
        // Without a reason, submit only toasts.
        assertEquals("退款原因不能为空", ShadowToast.getTextOfLatestToast());
        type(r, R.id.refund_et_reasonval, "临时有事");
        type(r, R.id.refund_et_content, "改天再约");
        pickPicture(r, R.id.refund_imgadd_btn);
        click(r, R.id.refund_submit_btn);
        returnResult(a, started, r);
        // The stored refund keeps the reason, the description, the typed 30 and one picked image,
        // and the order leaves the to-confirm tab.
        waitFor(() -> rows(toConfirm) == 0);
        JSONObject refund = server.store().all("refunds").get(0);
        assertEquals("临时有事", refund.getString("refundreason"));
        assertEquals("改天再约", refund.getString("refunddesc"));
        assertEquals(0, new BigDecimal("30").compareTo(refund.getBigDecimal("refundmount")));
        assertEquals(1, refund.getJSONArray("listImages").size());

        MyOrderRefundActivity refunds = start(MyOrderRefundActivity.class, null);
        final ListView list = refreshable(refunds, R.id.refundorder_list);
        waitFor(() -> rows(list) == 1);
        assertEquals("退款中", text(row(list, 0), R.id.order_status_text));
        assertEquals("30.0", text(row(list, 0), R.id.order_service_price));
        click(row(list, 0), R.id.order_left_icon);
        confirm("确认取消退款？");
        waitFor(() -> rows(list) == 0);
        // Cancelling the refund removes its record and puts the order back into the to-confirm
        // status.
        assertEquals(Constants.ORDER_STATUS_DQR, status(id));
        assertTrue(server.store().all("refunds").isEmpty());
    }

    @Test
    public void refundListPagesOnceEmptiesOnRefreshAndSaysWhyCancelFails() throws Exception {
        // Refund rows must still render for a service whose image list is empty, showing its
        // content text.
        server.store().get("services", "3").put("listImages", new JSONArray());
        for (int i = 0; i < 11; i++) {
            // Eleven refunding orders make one full page of 10 and a second page of one. The
            // double scroll must not load that second page twice.
            order(Constants.ORDER_STATUS_TK, "3");
        }
        MyOrderRefundActivity a = start(MyOrderRefundActivity.class, null);
        PullToRefreshListView refresh = (PullToRefreshListView) a.findViewById(R.id.refundorder_list);
        final ListView list = refresh.getRefreshableView();
        waitFor(() -> rows(list) == 10);
        assertEquals("擦玻璃等等", text(row(list, 0), R.id.order_serivce_content));
        scrollToEnd(refresh);
        scrollToEnd(refresh);
        waitFor(() -> rows(list) >= 11);
        settle();
        assertEquals(11, rows(list));

        // Moving every order out of the refund status makes the cancel fail with 订单状态已变更, and a
        // refresh then finds no refunding orders.
        for (JSONObject o : server.store().all("orders")) {
            o.put("orderstatus", Constants.ORDER_STATUS_DQR);
        }
        click(row(list, 0), R.id.order_left_icon);
        confirm("确认取消退款？");
        waitForToast("订单状态已变更");
        pullDown(refresh);
        waitFor(() -> rows(list) == 0);
    }

    /** Taps the picture row and picks this item ("拍照" or "从相册选择") in its popup; the intent it starts. */
    private static Intent pictureSource(Activity a, int item) {
        click(a, R.id.refund_imgadd_btn);
        // The popup is the latest one the application's shadow recorded, and item is the id of one
        // of its buttons.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return nextStarted(a);
    }

    @Test
    public void refundPhotoSurvivesRecreationAndUnreadablePickIsSkipped() throws Exception {
        // c.get() returns the current instance, so after recreate the camera result is delivered
        // to the new activity.
        ActivityController<RefundActivity> c = Robolectric.buildActivity(RefundActivity.class, new Intent().putExtra("orderId", "1")).setup();
        Intent camera = pictureSource(c.get(), R.id.btn_take_photo);
        // picture writes an image at the EXTRA_OUTPUT path the camera intent carried.
        picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Recreating drops the old instance, so the photo path has to outlive it for the result to
        // be shown. The image container then has two children.
        c.recreate();
        ViewGroup images = (ViewGroup) c.get().findViewById(R.id.refund_image_container);
        Shadows.shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(2, images.getChildCount());

        Intent pick = pictureSource(c.get(), R.id.btn_pick_photo);
        // A content URI that cannot be read adds no image.
        Shadows.shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
        assertEquals(2, images.getChildCount());
    }

    @Test
    public void myOrderTabsKeepTheirTypeAndReloadTheirOwnStatus() {
        // Recreating keeps showType custom, so page 1 still lists custom 1, which has a bid.
        ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("showType", "custom")).setup();
        c.recreate();
        Fragment choosing = c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_viewpager + ":1");
        final ListView bids = refreshable(choosing.getView(), R.id.myorder_list);
        waitFor(() -> rows(bids) == 1);
        assertEquals("空调清洗", text(row(bids, 0), R.id.mycustom_shop_name));

        order(Constants.ORDER_STATUS_DFK, "1");
        order(Constants.ORDER_STATUS_DQR, "2");
        MyOrderActivity a = start(MyOrderActivity.class, new Intent().putExtra("tabIndex", 3));
        idle();
        Fragment toConfirm = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_viewpager + ":2");
        // Calling onActivityResult with request 1 and result 100 on tab 2 reloads that tab. It
        // must list only its own status: of the two new orders, only the one waiting for
        // confirmation.
        toConfirm.onActivityResult(1, 100, null);
        final ListView list = refreshable(toConfirm.getView(), R.id.myorder_list);
        waitFor(() -> rows(list) == 1);
        assertEquals("待确认.", text(row(list, 0), R.id.order_status_text));
    }
}
