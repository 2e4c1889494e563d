/*
 * Shows a seller's orders of one status in a pull-to-refresh list, with the status picked by the
 * pager index given to newInstance: 0, 1 and 2 map to the DFW, DQR and YWC status constants.
 * getDataList fetches one page at a time from the server into orderList, which the inner adapter
 * shares by reference. Pulling from the top or calling autoRefresh restarts at page 1, and
 * reaching the last row asks for the next page. A row's left button posts a message to
 * OrderFragmentHandler, which for order status "2" asks for confirmation and then calls
 * sellerQROrder; on success that drops the row from the list. onAttach must run before any fetch,
 * since fetching uses the activity and application it stores, and onActivityCreated supplies the
 * progress dialog that sellerQROrder shows.
 */
package com.lanvevex.xiangzhao.fragment.seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.MyOrderDetailActivity;
import com.lanvevex.xiangzhao.activity.seller.OrderManageActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.ImageInfo;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCustom;
import com.lanvevex.xiangzhao.model.XzOrders;
import com.lanvevex.xiangzhao.model.XzOrdersServicesLink;
import com.lanvevex.xiangzhao.model.XzService;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.view.CustomProgressDialog;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 卖家订单管理界面
 *
 */
public class OrderManageFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the pager index and onCreate reads it back.
     */
    private static final String ORDER_VIEWPAGER_INDEX = "order_viewpager_index";
    private PullToRefreshListView orderManageRefreshListView;
    private View orderManageFragmentView;
    /**
     * Host activity, cast and stored in onAttach; getDataList reads its login state through it,
     * and onActivityCreated takes the progress dialog from it.
     */
    private OrderManageActivity activity;
    /**
     * Pager tab index; getDataList turns it into the order status to request, and the adapter is
     * built with it.
     */
    private int order_viewpager_index;
    private OrderManageListAdapter orderManageListAdapter;
    /**
     * Shared with the adapter as the same list object, so the clear, addAll and remove calls on it
     * show up after notifyDataSetChanged.
     */
    private List<XzOrders> orderList;
    private ListView orderListView;
    /**
     * Next page to request. It is reset to 1 for a refresh and moves to page + 1 only after a
     * non-empty page arrives.
     */
    private int currentPage = 1;
    /**
     * Requests sent and not yet finished. The last-item listener asks for no page while one is
     * pending, so the same page is not fetched and appended twice.
     */
    private int pendingRequests = 0;

    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private AlertDialog ad;
    /**
     * Progress dialog taken from the host in onActivityCreated; sellerQROrder shows it and
     * dismisses it, so it must be set before that call.
     */
    private CustomProgressDialog dialog;
    private MyApplication myApplication;


    /**
     * The index travels in the arguments Bundle so that a fragment rebuilt by the system still
     * knows its tab.
     */
    public static OrderManageFragment newInstance(int index) {
        OrderManageFragment fragment = new OrderManageFragment();
        Bundle args = new Bundle();
        args.putInt(ORDER_VIEWPAGER_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the index stays 0, which selects the DFW status.
        Bundle bundle = getArguments();
        if (bundle != null) {
            order_viewpager_index = bundle.getInt(ORDER_VIEWPAGER_INDEX);
        }
        currentPage = 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        orderManageFragmentView = inflater.inflate(R.layout.fragment_ordermanage, container, false);
        return orderManageFragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initOrderListView(view);
    }

    private void initOrderListView(View orderManageFragmentView) {
        // The pull-to-refresh widget wraps a plain ListView; the adapter and the last-item check
        // work on that inner view.
        orderManageRefreshListView = (PullToRefreshListView) orderManageFragmentView.findViewById(R.id.ordermanage_list);
        orderListView = orderManageRefreshListView.getRefreshableView();
        orderList = new ArrayList<>();
        // The pager can destroy and recreate this view while keeping the fragment, so the new
        // empty list starts again from page 1.
        currentPage = 1;
        // Requests page 1 now; the adapter created next is built on the same orderList, so rows
        // the response adds appear there.
        getDataList(order_viewpager_index);
        // The handler is created here on the UI thread and gets the activity stored by onAttach;
        // the adapter sends it the left-button messages.
        orderManageListAdapter = new OrderManageListAdapter(getActivity(), new OrderFragmentHandler(activity), order_viewpager_index, orderList);
        orderListView.setAdapter(orderManageListAdapter);

        // Only pulling down from the top is enabled; further pages are loaded by the last-item
        // listener below instead.
        orderManageRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        orderManageRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always starts over at page 1, whether or not a request is still
                // pending.
                currentPage = 1;
                getDataList(order_viewpager_index);
            }
        });
        orderManageRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Skips loading while any request is in flight; otherwise two requests for the
                // same currentPage could both append their rows.
                if (pendingRequests > 0) {
                    return;
                }
                getDataList(order_viewpager_index);
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be hosted by OrderManageActivity.
        this.activity = (OrderManageActivity) activity;
        // Read from the application: a fragment restored after recreation attaches before the
        // activity's own field is set.
        this.myApplication = (MyApplication) activity.getApplication();
    }
    /**
     * 加载更多
     */
    private void getDataList(int index) {
        // Any index other than 0, 1 or 2 falls back to the DFW status.
        int status = Constants.ORDER_STATUS_DFW;
        if (index == 0) {
            status = Constants.ORDER_STATUS_DFW;
        } else if (index == 1) {
            status = Constants.ORDER_STATUS_DQR;
        } else if (index == 2) {
            status = Constants.ORDER_STATUS_YWC;
        }
        Log.i("getDataList-login==", ""+myApplication.isLogin());
        Log.i("getDataList-userId==", ""+myApplication.getUserId_2());
        // When not logged in, no request is made and pendingRequests is left unchanged.
        if (activity.myApplication.isLogin()) {
            RequestParams rp = new RequestParams();
            // For example, index 1 on page 2 requests "order/getSellerOrderByStatus/" + DQR +
            // "/2", with the user id as a parameter.
            rp.put("userId", activity.myApplication.getUserId_2());
            // The answer is applied as the page asked for here, whatever was requested since.
            final int page = currentPage;
            // Counted before sending and decremented in onFinish, so the count covers both
            // successful and failed requests.
            pendingRequests++;
            AsyncHttpClientUtil.get("order/getSellerOrderByStatus/" + status + "/" + page, rp, null,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            pendingRequests--;
                            // Ends the pull indicator for every finished request, including
                            // load-more and failed ones.
                            orderManageRefreshListView.onRefreshComplete();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }


                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String res) {

                            Log.i("MyOrderFragment--", res);
                            // Blank bodies, and bodies whose status is not "1", leave the list and
                            // currentPage untouched.
                            if (res != null && !"".equals(res.trim())) {
                                JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
                                if (jsonBean.getStatus().equals("1")) {
                                    List<XzOrders> tempList = JSON.parseArray(jsonBean.getContent(), XzOrders.class);
                                    // Page 1 replaces the list and later pages append, so an
                                    // empty first page leaves the list empty.
                                    if (page == 1) {
                                        orderList.clear();
                                        // Notifies right after the clear, so the list empties on
                                        // screen even when the new page has no rows.
                                        orderManageListAdapter.notifyDataSetChanged();
                                    }
                                    if (tempList != null && tempList.size() > 0) {
                                        orderList.addAll(tempList);
                                        // Example: page 1 returns 10 orders, so currentPage
                                        // becomes 2. If page 2 then comes back empty, currentPage
                                        // stays 2 and the next scroll to the end asks for page 2
                                        // again.
                                        currentPage = page + 1;
                                        orderManageListAdapter.notifyDataSetChanged();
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


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before sellerQROrder can be used, because that method calls show and dismiss on
        // this dialog.
        dialog = activity.getBaseDialog();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Public reload from page 1 for callers outside this fragment; unlike the last-item listener,
     * it does not check pendingRequests.
     */
    public void autoRefresh() {
        currentPage = 1;
        getDataList(order_viewpager_index);
    }

    /**
     * Receives the adapter's button messages on the UI thread; msg.what picks the button and the
     * bundle carries the order's id, amount, status text and row position.
     */
    class OrderFragmentHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        OrderFragmentHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // The status arrives as the text of the order's numeric status, so "2" matches an
            // order whose status value is 2.
            String orderStatus = bundle.getString("orderStatus");
            double mount = bundle.getDouble("mount");
            final String orderId = bundle.getString("orderId");
            final int position = bundle.getInt("position");
            Activity activity = mActivityReference.get();
            switch (msg.what) {
                // Message 1 has branches for statuses "1" to "3" but takes no action in any of
                // them.
                case 1:
                    if ("1".equals(orderStatus)) {
                    } else if ("2".equals(orderStatus)) {
                    } else if ("3".equals(orderStatus)) {
                    }
                    break;
                case 2:
                    // Message 2 comes from the left button; only status "2" leads to an action, a
                    // confirmation dialog.
                    if ("1".equals(orderStatus)) {
                    } else if ("2".equals(orderStatus)) {
                        // 开始服务
                        ad = new AlertDialog.Builder(getActivity())
                                .setTitle("系统提示")
                                .setMessage("确认开始服务？")
                                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    // The positive button carries the cancel label and only closes
                                    // the dialog.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ad.dismiss();
                                    }
                                }).setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                    // The negative button carries the confirm label; it closes the
                                    // dialog and then posts the order to the server.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ad.dismiss();
                                        sellerQROrder(orderId, position);
                                    }
                                }).show();
                    } else if ("3".equals(orderStatus)) {
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Renders orderList rows; it keeps the fragment's list reference, so changes made to the list
     * appear here once notifyDataSetChanged is called.
     */
    class OrderManageListAdapter extends BaseAdapter {
        private List<XzOrders> orderList;
        private Context context;
        private LayoutInflater layoutInflater;
        private Handler orderHandler;
        private int orderViewPagerIndex;
        private String orderStatusTxt = "";


        public OrderManageListAdapter(Context context, Handler handler, int orderViewPagerIndex, List<XzOrders> parList) {
            this.orderHandler = handler;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.orderList = parList;
            this.orderViewPagerIndex = orderViewPagerIndex;
        }

        public int getCount() {
            return this.orderList.size();
        }

        public Object getItem(int position) {
            return this.orderList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        /**
         * Rows are recycled through the holder stored as the view's tag. Each call rebinds every
         * field that the row's data path sets, and re-attaches click listeners that capture this
         * position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyOrderHolder viewHolder;
            if (convertView == null) {
                convertView = this.layoutInflater.inflate(R.layout.item_list_ordermanage, null);
                viewHolder = new MyOrderHolder();
                viewHolder.order_info_layout = (LinearLayout) convertView.findViewById(R.id.order_info_layout);
                viewHolder.orderServiceImage = (ImageView) convertView.findViewById(R.id.order_service_image);
                viewHolder.orderShopName = (TextView) convertView.findViewById(R.id.order_shop_name);
                viewHolder.orderSerivceContent = (TextView) convertView.findViewById(R.id.order_serivce_content);
                viewHolder.order_buyer_content = (TextView) convertView.findViewById(R.id.order_buyer_content);
                viewHolder.orderServiceTime = (TextView) convertView.findViewById(R.id.order_service_time);
                viewHolder.orderStatusText = (TextView) convertView.findViewById(R.id.order_status_text);
                viewHolder.orderServicePrice = (TextView) convertView.findViewById(R.id.order_service_price);
                viewHolder.order_left_btn = (TextView) convertView.findViewById(R.id.order_left_icon);
                viewHolder.order_right_btn = (TextView) convertView.findViewById(R.id.order_right_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyOrderHolder) convertView.getTag();
            }
            try {
                String orderImageUrl = "";
                // The first service link decides how the row is filled: its XzService if present,
                // otherwise the order's custom bid.
                List<XzOrdersServicesLink> serviceLinks = orderList.get(position).getServiceLinkList();
                if (serviceLinks != null && serviceLinks.size() > 0) {
                    XzService tempService = serviceLinks.get(0).getXzService();
                    List<ImageInfo> listImages = null;
                    if(tempService != null){
                        String orderShopName = tempService.getServicename();
                        listImages = tempService.getListImages();
                        viewHolder.orderShopName.setText(orderShopName);
                        // In the service case the buyer's name, phone and address come from the
                        // address fields on the order itself.
                        viewHolder.order_buyer_content.setText(orderList.get(position).getAddressusername() + "("
                                + orderList.get(position).getAddressusermoblie() + ")");
                        viewHolder.orderSerivceContent.setText(orderList.get(position).getAddressprovince() + orderList.get(position).getAddresscity()
                                + orderList.get(position).getAddressarea() + orderList.get(position).getAddressdetails());

                        // The order creation time is shown as year-month-day and 24-hour time,
                        // e.g. 2020-01-02 13:04:05.
                        String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(orderList.get(position).getOrdercreatetime());
                        viewHolder.orderServiceTime.setText(createTime);
                        viewHolder.orderServicePrice.setText(orderList.get(position).getOrderamount().toString());
                    }else {
                        // In the custom-bid case the name, account and address come from the
                        // custom request and its user and address objects instead.
                        XzCustom xzCustom = serviceLinks.get(0).getXzCustomBid().getXzCustom();
                        String orderShopName = xzCustom.getCustomname();
                        if(xzCustom != null) {
                            listImages = xzCustom.getListImages();
                        }
                        viewHolder.orderShopName.setText(orderShopName);
                        viewHolder.order_buyer_content.setText(xzCustom.getCustomUser().getUserName() + "("
                                + xzCustom.getCustomUser().getAccount() + ")");
                        viewHolder.orderSerivceContent.setText(xzCustom.getXzUserAddress().getAddressprovince() + xzCustom.getXzUserAddress().getAddresscity()
                                + xzCustom.getXzUserAddress().getAddresscounty() + xzCustom.getXzUserAddress().getAddressdetails());
                        String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(orderList.get(position).getOrdercreatetime());
                        viewHolder.orderServiceTime.setText(createTime);
                        viewHolder.orderServicePrice.setText(orderList.get(position).getOrderamount().toString());
                    }
                    if (null != listImages && listImages.size() > 0) {
                        // The server base, then "FILE", then the first image's stored path; with
                        // no image the empty string is passed to the loader.
                        orderImageUrl = Constants.SERVER + "FILE" + listImages.get(0).getUrl();
                    }
                }
                String orderShopTel = orderList.get(position).getAddressusermoblie();

                ImageLoader.getInstance().displayImage(orderImageUrl, viewHolder.orderServiceImage, Constants.imegeServiceOptions);
                final XzOrders orders = orderList.get(position);

                // The status decides the buttons: DFW shows both (start service and contact
                // buyer), DQR hides the left one, and YWC sets only the right one.
                if (Constants.ORDER_STATUS_DFW == orderList.get(position).getOrderstatus()) {
                    viewHolder.order_left_btn.setVisibility(View.VISIBLE);
                    viewHolder.order_left_btn.setText("开始服务");
                    viewHolder.order_right_btn.setVisibility(View.VISIBLE);
                    viewHolder.order_right_btn.setText("联系买家");
                    viewHolder.orderStatusText.setText("买家已付款");
                } else if (Constants.ORDER_STATUS_DQR == orderList.get(position).getOrderstatus()) {
                    viewHolder.order_right_btn.setVisibility(View.VISIBLE);
                    viewHolder.order_right_btn.setText("联系买家");
                    viewHolder.order_left_btn.setVisibility(View.INVISIBLE);
                    viewHolder.orderStatusText.setText("等待买家确认.");
                } else if (Constants.ORDER_STATUS_YWC == orderList.get(position).getOrderstatus()) {
                    viewHolder.order_right_btn.setVisibility(View.VISIBLE);
                    viewHolder.order_right_btn.setText("联系买家");
                    viewHolder.orderStatusText.setText("已完成.");
                }

                viewHolder.order_info_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // The order id is read from orderList when the row is tapped, using the
                        // position captured at bind time.
                        bundle.putString("orderId", orderList.get(position).getId());
                        Intent intent = new Intent(context, MyOrderDetailActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                viewHolder.order_right_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (RongIM.getInstance() != null) {
                            // Opens a private chat whose target id is the buyer's account and
                            // whose title is the buyer's user name.
                            RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.PRIVATE,
                                    orders.getBuyerUser().getAccount(), orders.getBuyerUser().getUserName());
                        }
                    }
                });
                viewHolder.order_left_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Packs what the handler needs and uses what = 2; the position is later
                        // used by sellerQROrder as the index of the row to remove.
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderList.get(position).getId());
                        bundle.putDouble("mount", orderList.get(position).getOrderamount());
                        bundle.putInt("position", position);
                        bundle.putString("orderStatus", orderList.get(position).getOrderstatus().toString());
                        msg.setData(bundle);
                        orderHandler.sendMessage(msg);
                    }
                });
            } catch (Exception e) {
            }
            return convertView;
        }

        /**
         * Holds the looked-up child views, so findViewById runs only when a new row is inflated.
         */
        protected class MyOrderHolder {
            private TextView order_right_btn;
            private TextView order_left_btn;
            private TextView orderStatusText;
            private TextView orderServicePrice;
            private ImageView orderServiceImage;
            private TextView orderShopName;
            private TextView orderSerivceContent;
            private TextView order_buyer_content;
            private TextView orderServiceTime;
            private LinearLayout order_info_layout;
        }
    }

    /**
     * Posts the order id and user id to order/sellerQrOrder; the progress dialog is shown for the
     * duration and dismissed in onFinish.
     */
    public void sellerQROrder(String orderId, final int position) {
        if (MyApplication.getInstance().isLogin()) {
            RequestParams rp = new RequestParams();
            rp.put("orderId", orderId);
            rp.put("userId", MyApplication.getInstance().getUserId_2());
            AsyncHttpClientUtil.post("order/sellerQrOrder", rp, null,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dialog.dismiss();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            dialog.setMessage("订单确认中...");
                            dialog.show();
                        }


                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String res) {
                            if (res != null && !"".equals(res.trim())) {
                                JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
                                if (jsonBean.getStatus().equals("1")) {
                                    // On success the row at the clicked position is removed, so it
                                    // is taken off this tab's list without a reload.
                                    orderList.remove(position);
                                    orderManageListAdapter.notifyDataSetChanged();
                                } else {
                                    // For any other status the server's message is shown in a
                                    // toast and the list is kept.
                                    Toast.makeText(getActivity(), jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        }
                    });
        }
    }
}
