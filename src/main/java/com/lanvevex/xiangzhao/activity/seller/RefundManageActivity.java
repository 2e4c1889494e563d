/*
 * Lists a seller's orders fetched by status Constants.ORDER_STATUS_TK in a pull-to-refresh list,
 * page by page, and lets the seller accept or reject each pending refund. onCreate sets up the
 * title bar and calls initOrderListView, which asks for the first page through getDataList and
 * wires pull-down to reload from page 1 and scrolling to the last row to fetch the next page.
 * OrderRefundListAdapter draws rows from the same orderList the activity fills, and its two row
 * buttons post a Message to OrderRefundHandler, whose what value picks noRefundOrder or
 * confirmOrder. When the server answers either call with status "1", currentPage goes back to 1
 * and the list reloads, so every row shows the state the server now holds.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.ImageInfo;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzOrders;
import com.lanvevex.xiangzhao.model.XzOrdersRefund;
import com.lanvevex.xiangzhao.model.XzOrdersServicesLink;
import com.lanvevex.xiangzhao.model.XzService;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener only for the title-bar back button; the row buttons reach
 * it through OrderRefundHandler instead.
 */
public class RefundManageActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvBarTitle;
    private ImageButton btnBack;

    /**
     * Next page to request, starting at 1. getDataList moves it to one past a page that came back
     * with rows, and pull-to-refresh and each refund decision set it back to 1. Example: after
     * pages 1 and 2 both return rows it holds 3.
     */
    private int currentPage = 1;
    /**
     * Requests sent and not yet finished. The last-item listener asks for no page while one is
     * pending, so the same page is not fetched and appended twice.
     */
    private int pendingRequests = 0;
    private OrderRefundListAdapter myOrderListAdapter;

    private ListView orderListView;
    private PullToRefreshListView myOrderRefreshListView;
    /**
     * The single list of loaded orders. The adapter keeps this same reference, so getDataList
     * changes it in place and calls notifyDataSetChanged instead of assigning a new list.
     */
    private List<XzOrders> orderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.activity_myorder_refund);
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);

        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("退款管理");

        initOrderListView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_main_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void initOrderListView() {
        // 初始化下拉刷新的ListView
        myOrderRefreshListView = (PullToRefreshListView) findViewById(R.id.refundorder_list);
        // 获取下拉刷新控件内部的ListView
        orderListView = myOrderRefreshListView.getRefreshableView();

        // Created before the adapter so that the adapter and getDataList work on one shared
        // instance.
        orderList = new ArrayList<>();

        // 初始化适配器数据
        getDataList();
        // The handler is built with this activity, which it holds only through a weak reference.
        myOrderListAdapter = new OrderRefundListAdapter(this, new OrderRefundHandler(RefundManageActivity.this), orderList);
        orderListView.setAdapter(myOrderListAdapter);

        // 只允许从顶部下拉刷新
        myOrderRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        myOrderRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset first so getDataList asks for page 1, whose reply clears the old rows
                // before adding the new ones.
                currentPage = 1;
                getDataList();
            }
        });

        // 设置当滚动到ListView最后一个Item时的回调函数
        myOrderRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (pendingRequests > 0) {
                    return;
                }
                getDataList();
            }
        });
    }


    /**
     * Requests currentPage of orders with status Constants.ORDER_STATUS_TK, both placed in the URL
     * path, with the user id sent as a parameter. When the user is not logged in nothing is sent,
     * so pendingRequests, the list and the refresh indicator stay as they are.
     */
    private void getDataList() {
        if (myApplication.isLogin()) {
            RequestParams rp = new RequestParams();
            rp.put("userId", myApplication.getUserId_2());
            // The answer is applied as the page asked for here, whatever was requested since.
            final int page = currentPage;
            // Counted before the request goes out and undone in onFinish, so from the moment of
            // this call the last-item listener sees the request as pending.
            pendingRequests++;
            AsyncHttpClientUtil.get("order/getSellerOrderByStatus/" + Constants.ORDER_STATUS_TK + "/" + page, rp, null, new TextHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    pendingRequests--;
                    // Called from onFinish rather than onSuccess so the refresh indicator stops
                    // after a failed request too.
                    myOrderRefreshListView.onRefreshComplete();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Shows the refresh indicator for every load, including next-page loads
                    // started by scrolling, not only for a pull-down.
                    myOrderRefreshListView.setRefreshing();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    Log.i("MyOrderFragment--", res);
                    // A null or blank body is ignored and the list keeps its current rows.
                    if (res != null && !"".equals(res.trim())) {
                        JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
                        // Only status "1" counts as success; any other status leaves the list
                        // untouched and shows nothing, unlike the refund calls, which toast the
                        // server's message.
                        if (jsonBean.getStatus().equals("1")) {
                            List<XzOrders> list = JSON.parseArray(jsonBean.getContent(), XzOrders.class);
                            // Page 1 replaces the list instead of appending to it, which is how
                            // pull-to-refresh and the reload after a refund decision drop the old
                            // rows; an empty first page leaves the list empty.
                            if (page == 1) {
                                orderList.clear();
                                // Notified straight after clearing so that an empty first page
                                // still shows as an empty list on screen.
                                myOrderListAdapter.notifyDataSetChanged();
                            }
                            // An empty or missing later page changes nothing: currentPage is not
                            // advanced, so the next scroll to the bottom asks for the same page
                            // again.
                            if (list != null && list.size() > 0) {
                                orderList.addAll(list);
                                // Built from the captured page, not from currentPage. Example: a
                                // reply for page 2 that holds rows sets currentPage to 3.
                                currentPage = page + 1;
                                myOrderListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        }
    }


    /**
     * 同意退款，调用后台请求
     */
    private void confirmOrder(String orderId, final int position) {
        if (myApplication.isLogin()) {
            RequestParams rp = new RequestParams();
            rp.put("orderId", orderId);
            rp.put("userId", myApplication.getUserId_2());
            AsyncHttpClientUtil.post("orderRefund/sellerConfirmRefund", rp, null, new TextHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // Dismissed in onFinish so the dialog closes whether the request succeeded or
                    // failed.
                    getBaseDialog().dismiss();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    getBaseDialog().setMessage("同意退款中...");
                    getBaseDialog().show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    if (res != null && !"".equals(res.trim())) {
                        JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
                        if (jsonBean.getStatus().equals("1")) {
                            // Reloads from page 1 instead of editing the row at position, so the
                            // row's new refund state comes from the server's data.
                            currentPage = 1;
                            getDataList();
                        } else {
                            // A status other than "1" leaves the list as it is and shows the
                            // server's message.
                            Toast.makeText(RefundManageActivity.this, jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        }
    }

    /**
     * 拒绝退款，调用后台请求
     */
    private void noRefundOrder(String orderId, final int position) {
        if (myApplication.isLogin()) {
            RequestParams rp = new RequestParams();
            rp.put("orderId", orderId);
            rp.put("userId", myApplication.getUserId_2());
            AsyncHttpClientUtil.post("orderRefund/sellerNoRefundOrder", rp, null, new TextHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    getBaseDialog().dismiss();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    getBaseDialog().setMessage("拒绝退款中...");
                    getBaseDialog().show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    if (res != null && !"".equals(res.trim())) {
                        JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
                        // On success the whole list reloads from page 1, as in confirmOrder.
                        if (jsonBean.getStatus().equals("1")) {
                            currentPage = 1;
                            getDataList();
                        } else {
                            Toast.makeText(RefundManageActivity.this, jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        }
    }

    /**
     * Carries button taps from the adapter to the refund calls. As an inner class it calls
     * noRefundOrder and confirmOrder on the enclosing activity directly.
     */
    class OrderRefundHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        OrderRefundHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The bundle is filled by the row click listeners with orderId, mount, position and
            // orderStatus; only orderId and position are passed on to the calls.
            Bundle bundle = msg.getData();
            int orderStatus = bundle.getInt("orderStatus");
            double amount = bundle.getDouble("mount");
            String orderId = bundle.getString("orderId");
            int position = bundle.getInt("position");
            final Activity activity = mActivityReference.get();
            // msg.what picks the call: 1, sent by the left button, rejects; 2, sent by the right
            // button, accepts; any other value does nothing.
            switch (msg.what) {
                case 1:
                    noRefundOrder(orderId, position);
                    break;
                case 2:
                    confirmOrder(orderId, position);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Binds each order to a row and turns the row's two button taps into Messages for the handler
     * passed in.
     */
    class OrderRefundListAdapter extends BaseAdapter {
        private Context context;
        private List<XzOrders> orderList;
        private LayoutInflater layoutInflater;
        private Handler orderHandler;

        public OrderRefundListAdapter(Context context, Handler handler, List<XzOrders> parList) {
            orderHandler = handler;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
            // Keeps the caller's list reference, so rows reflect whatever the activity has added
            // to or cleared from orderList once notifyDataSetChanged is called.
            this.orderList = parList;
        }

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids change when the list is cleared and
            // reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            MyOrderHolder viewHolder;
            // A new row is inflated only when there is no view to reuse; its child views are
            // looked up once and cached in the tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_list_refundmanage, null);
                viewHolder = new MyOrderHolder();
                viewHolder.orderServiceImage = (ImageView) convertView.findViewById(R.id.order_service_image);
                viewHolder.orderShopName = (TextView) convertView.findViewById(R.id.order_shop_name);
                viewHolder.orderSerivceContent = (TextView) convertView.findViewById(R.id.order_serivce_content);
                viewHolder.orderServiceTime = (TextView) convertView.findViewById(R.id.order_service_time);
                viewHolder.orderStatusText = (TextView) convertView.findViewById(R.id.order_status_text);
                viewHolder.orderServicePrice = (TextView) convertView.findViewById(R.id.order_service_price);
                viewHolder.order_left_btn = (TextView) convertView.findViewById(R.id.order_left_icon);
                viewHolder.order_right_btn = (TextView) convertView.findViewById(R.id.order_right_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyOrderHolder) convertView.getTag();
            }

            // A reused row starts blank with its buttons hidden, so a row that the binding below
            // leaves unfinished shows nothing of, and acts on nothing of, another order.
            ImageLoader.getInstance().displayImage("", viewHolder.orderServiceImage, Constants.imegeServiceOptions);
            viewHolder.orderShopName.setText("");
            viewHolder.orderSerivceContent.setText("");
            viewHolder.orderServiceTime.setText("");
            viewHolder.orderServicePrice.setText("");
            viewHolder.orderStatusText.setText("");
            viewHolder.order_left_btn.setVisibility(View.GONE);
            viewHolder.order_right_btn.setVisibility(View.GONE);
            // Everything below reads the order's first service link. If the link list is null or
            // empty the exception is caught, and the row keeps the blank state set above with no
            // new listeners.
            try {
                String imageUrl = "";
                XzService xzService = orderList.get(position).getServiceLinkList().get(0).getXzService();
                // When the first link has no service, the row keeps the blank state and its
                // buttons get no listeners.
                if (xzService != null) {
                    ImageInfo imageInfo = xzService.getListImages().get(0);
                    if (imageInfo != null) {
                        // The image URL is Constants.SERVER, then "FILE", then the image's own
                        // url. With no image info the empty URL set above is used.
                        imageUrl = Constants.SERVER + "FILE" + imageInfo.getUrl();
                    }
                    ImageLoader.getInstance().displayImage(imageUrl,
                            viewHolder.orderServiceImage, Constants.imegeServiceOptions);
                    viewHolder.orderShopName.setText(orderList.get(position).getServiceLinkList().get(0).getXzService().getServiceShop().getShopname().toString());
                    viewHolder.orderSerivceContent.setText(orderList.get(position).getServiceLinkList().get(0).getXzService().getServicename() + "等等");
                    viewHolder.orderServiceTime.setText(orderList.get(position).getServiceLinkList().get(0).getXzService().getServicedesc());
                    // Shows the order amount; for refund orders that have a refund record it is
                    // replaced below by the refund amount.
                    viewHolder.orderServicePrice.setText(orderList.get(position).getOrderamount().toString());
                    // Backgrounds are set even on buttons that stay hidden, so they are ready when
                    // a reused row shows its buttons.
                    viewHolder.order_left_btn.setBackgroundResource(R.drawable.border_textview_btn_delete);
                    viewHolder.order_right_btn.setBackgroundResource(R.drawable.border_textview_btn);

                    XzOrdersRefund xzOrdersRefund = orderList.get(position).getRefundOrder();
                    // Button visibility and status text are set only for refund-status orders that
                    // have a refund record; other rows keep the blank state set above.
                    if (orderList.get(position).getOrderstatus() == Constants.ORDER_STATUS_TK && xzOrdersRefund != null) {
                        viewHolder.orderServicePrice.setText(xzOrdersRefund.getRefundmount().toString());
                        // A rejected or accepted refund hides both buttons and shows only its
                        // result; any other refund status shows the buttons so the seller can
                        // decide.
                        if (xzOrdersRefund.getRefundstatus() == Constants.ORDER_REFUND_STATUS_TK_NO) {
                            viewHolder.order_left_btn.setVisibility(View.GONE);
                            viewHolder.order_right_btn.setVisibility(View.GONE);
                            viewHolder.orderStatusText.setText("已拒绝退款");
                        } else if (xzOrdersRefund.getRefundstatus() == Constants.ORDER_REFUND_STATUS_TK_YES) {
                            viewHolder.order_left_btn.setVisibility(View.GONE);
                            viewHolder.order_right_btn.setVisibility(View.GONE);
                            viewHolder.orderStatusText.setText("已同意退款");
                        } else {
                            // 复用的行可能已隐藏按钮，这里重新显示
                            viewHolder.order_left_btn.setVisibility(View.VISIBLE);
                            viewHolder.order_right_btn.setVisibility(View.VISIBLE);
                            viewHolder.order_left_btn.setText("拒绝退款");
                            viewHolder.order_right_btn.setText("同意退款");
                            viewHolder.orderStatusText.setText("等待商家处理退款");
                        }
                    }

                    // Listeners are attached to every row that has a service, hidden buttons
                    // included. They capture position and read orderList only when tapped, so they
                    // act on whatever order sits at that position at tap time.
                    viewHolder.order_left_btn
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Message msg = new Message();
                                    // what 1 makes the handler call noRefundOrder.
                                    msg.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("orderId", orderList.get(position).getId());
                                    bundle.putDouble("mount", orderList.get(position).getOrderamount());
                                    bundle.putInt("position", position);
                                    bundle.putInt("orderStatus", orderList.get(position).getOrderstatus());
                                    msg.setData(bundle);
                                    orderHandler.sendMessage(msg);
                                }
                            });

                    viewHolder.order_right_btn
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Message msg = new Message();
                                    // what 2 makes the handler call confirmOrder.
                                    msg.what = 2;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("orderId", orderList.get(position).getId());
                                    bundle.putDouble("mount", orderList.get(position).getOrderamount());
                                    bundle.putInt("position", position);
                                    bundle.putInt("orderStatus", orderList.get(position).getOrderstatus());
                                    msg.setData(bundle);
                                    orderHandler.sendMessage(msg);
                                }
                            });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            return convertView;
        }


        /**
         * Caches the row's child views so a reused row skips the findViewById lookups.
         */
        protected class MyOrderHolder {
            private ImageView orderServiceImage;
            private TextView orderShopName, orderSerivceContent, orderServiceTime, orderServicePrice, orderStatusText;
            private TextView order_left_btn, order_right_btn;
        }
    }
}
