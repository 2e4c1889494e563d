/*
 * Lists the logged-in buyer's orders that are in refund status as a paged pull-to-refresh list,
 * and lets the buyer cancel a pending refund or place a phone call when the shop has refused.
 * getDataList fetches one page per request, unwraps the JsonBean envelope and adds the parsed
 * XzOrders to orderList, which the adapter shares by reference. The adapter picks each row's
 * buttons and status text from the order's refund record. A button tap sends a Message carrying
 * the order id and row position to OrderRefundHandler. what 1 opens a confirmation dialog that
 * leads to cancelRefund, which removes the row on success, and what 2 starts a call.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzOrders;
import com.lanvevex.xiangzhao.model.XzOrdersRefund;
import com.lanvevex.xiangzhao.model.XzOrdersServicesLink;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单-退款
 *
 */

public class MyOrderRefundActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBarTitle;
    private ImageButton btnBack;

    private PullToRefreshListView myOrderRefreshListView;
    /**
     * Inner ListView of the pull-to-refresh wrapper; the adapter is set on it, not on the wrapper.
     */
    private ListView orderListView;
    /**
     * The adapter holds this same list instance, so any change here appears on screen only after
     * myOrderListAdapter.notifyDataSetChanged().
     */
    private List<XzOrders> orderList;
    private OrderRefundListAdapter myOrderListAdapter;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page arrives.
     * Pull-to-refresh resets it to 1, and the page-1 response then replaces the list instead of
     * appending to it. An answer for a page other than this one (a repeated or overtaken request)
     * is dropped.
     */
    private int currentPage=1;
    /**
     * Holds the latest confirmation dialog, so that its own button listeners can dismiss it
     * through this field.
     */
    private AlertDialog ad;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call here or in initOrderListView.
        setContentView(R.layout.activity_myorder_refund);
        tvBarTitle = (TextView)findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton)findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("退款");
        initOrderListView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_main_bar_back:
                finish();
                break;
        }
    }

    //初始化订单列表
    private void initOrderListView(){

        myOrderRefreshListView = (PullToRefreshListView)findViewById(R.id.refundorder_list);
        orderListView = myOrderRefreshListView.getRefreshableView();
        orderList = new ArrayList<XzOrders>();
        // The first request goes out before the adapter exists. The response callbacks use
        // myOrderListAdapter, so they rely on arriving after it is assigned two lines below.
        getDataList();
        myOrderListAdapter = new OrderRefundListAdapter(this,new OrderRefundHandler(this),orderList);
        orderListView.setAdapter(myOrderListAdapter);
        //添加刷新事件
        myOrderRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//下拉刷新
        myOrderRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                currentPage = 1;
                // With currentPage back at 1, any response still pending for a later page fails
                // the page check and is dropped.
                getDataList();
            }
        });
        myOrderRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Asks again for currentPage without changing it. If two requests for page 3 are
                // in flight, the first response appends and moves currentPage to 4, and the second
                // is then dropped. After an empty page, each scroll to the end asks for the same
                // page again.
                getDataList();
            }
        });
        myOrderRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * 获取数据列表
     */
    private void getDataList(){
        // When nobody is logged in, nothing is requested, no message is shown and the list stays
        // as it is.
        if(myApplication.isLogin()) {
            RequestParams rp = new RequestParams();
            rp.put("userId", MyApplication.getInstance().getUserId_2());
            // The requested page is copied into a final local so that the callback can compare it
            // with currentPage when the response arrives.
            final int page = currentPage;
            // The path carries the refund order status, a fixed segment of 1 and the page number;
            // userId goes as a query parameter.
            AsyncHttpClientUtil.get("order/getBuyerOrderByStatus/" + Constants.ORDER_STATUS_TK + "/1/" + page, rp, null, new TextHttpResponseHandler() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after both success and failure, so the refresh indicator always stops.
                    myOrderRefreshListView.onRefreshComplete();
                }

                @Override
                public void onStart() {

                    super.onStart();
                    // Shows the refresh indicator for every request, including loads triggered by
                    // the last-item listener.
                    myOrderRefreshListView.setRefreshing();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {

                    Log.i("MyOrderFragment--", res);
                    // An empty or blank body is ignored and leaves the list unchanged.
                    if (res != null && !"".equals(res.trim())) {
                        JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
                        // Only status "1" for the page still awaited counts as success. Anything else
                        // leaves the list and page counter unchanged.
                        if (jsonBean.getStatus().equals("1") && page == currentPage) {
                            List<XzOrders> list = JSON.parseArray(jsonBean.getContent(),
                                    XzOrders.class);
                            // Page 1 replaces the rows, also with none; a later empty or null page
                            // changes nothing, and later pages append. For example, after pages 1
                            // and 2 have loaded, currentPage is 3.
                            if (currentPage == 1) {
                                orderList.clear();
                                // Notifying right after clearing keeps the display in step even
                                // when page 1 comes back empty.
                                myOrderListAdapter.notifyDataSetChanged();
                            }
                            if (null != list && list.size() > 0) {
                                orderList.addAll(list);
                                currentPage = currentPage + 1;
                                myOrderListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                // Network failures are ignored; the list and page counter keep their values and
                // only onFinish stops the indicator.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        }
    }


    /**
     * 确认取消退款
     */
    private void cancelRefund(String orderId,final int position){
        // Posts the order id and user id. On status "1" it removes the row at the given position,
        // which the adapter captured when the button was tapped. It does nothing when nobody is
        // logged in.
        if(myApplication.isLogin()) {
            RequestParams rp = new RequestParams();
            rp.put("orderId", orderId);
            rp.put("userId", myApplication.getUserId_2());
            AsyncHttpClientUtil.post("orderRefund/cancelRefund", rp, null, new TextHttpResponseHandler() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The progress dialog opened in onStart is closed after both success and
                    // failure.
                    getBaseDialog().dismiss();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    getBaseDialog().setMessage("取消退款中...");
                    getBaseDialog().show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {

                    // An empty body gives no message; the dialog is closed and the row stays.
                    if (res != null && !"".equals(res.trim())) {
                        JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
                        if (jsonBean.getStatus().equals("1")) {
                            // Removing the row shifts every later row up by one, and
                            // notifyDataSetChanged rebinds them so their buttons carry the new
                            // positions.
                            orderList.remove(position);
                            myOrderListAdapter.notifyDataSetChanged();
                        } else {
                            // Any status other than "1" shows the server's message text and keeps
                            // the row.
                            Toast.makeText(MyOrderRefundActivity.this, jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Only transport failures show this fixed text; server-side refusals show
                    // their own message instead.
                    Toast.makeText(MyOrderRefundActivity.this, "取消退款失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }



    /**
     * Turns the adapter's button Messages into actions. It reads the Bundle keys written by the
     * button listeners in getView and branches on what. The weak reference is used only to start
     * the call; the dialog is built on the outer activity directly.
     */
    class OrderRefundHandler extends Handler {
        WeakReference<Activity> mActivityReference;
        OrderRefundHandler(Activity activity) {
            mActivityReference= new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String orderStatus = bundle.getString("orderStatus");
            double mount = bundle.getDouble("mount");
            final String orderId = bundle.getString("orderId");
            // Index of the tapped row at the time of the tap; cancelRefund later removes the row
            // at this index.
            final int position = bundle.getInt("position");

            final Activity activity=mActivityReference.get();
            Intent intent;
            switch(msg.what){
                case 1: //取消退款
                    // In this dialog the "确认" button is the negative button and the one that runs
                    // cancelRefund; "取消" (positive) only closes the dialog.
                    ad = new AlertDialog.Builder(MyOrderRefundActivity.this)
                            .setTitle("系统提示")
                            .setMessage("确认取消退款？")
                            .setPositiveButton("取消",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ad.dismiss();
                                }
                            }).setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ad.dismiss();
                            cancelRefund(orderId,position);
                        }
                    }).show();
                    break;
                case 2: //想找介入
                    // ACTION_CALL places the call directly instead of opening the dialer, and it
                    // needs the CALL_PHONE permission.
                    intent= new Intent(Intent.ACTION_CALL, Uri.parse("tel:00000000000"));
                    activity.startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 列表Adapter
     */
    class OrderRefundListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        /**
         * Same list instance as the activity's orderList; both sides see every add, clear and
         * remove.
         */
        private List<XzOrders> orderList;
        private String orderStatusTxt="";
        private Handler orderHandler;
        private Context context;

        public OrderRefundListAdapter(Context context, Handler handler, List<XzOrders> parList) {
            this.orderHandler = handler;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
            orderList = parList;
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
            // Row ids are plain positions, so they change whenever rows before them are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            MyOrderHolder viewHolder;
            // View-holder pattern: a new row is inflated and its child views looked up once; a
            // recycled row gets them back from its tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_list_refundorder,null);
                viewHolder = new MyOrderHolder();
                viewHolder.orderServiceImage = (ImageView)convertView.findViewById(R.id.order_service_image);
                viewHolder.orderShopName = (TextView)convertView.findViewById(R.id.order_shop_name);
                viewHolder.orderSerivceContent = (TextView)convertView.findViewById(R.id.order_serivce_content);
                viewHolder.orderServiceTime = (TextView)convertView.findViewById(R.id.order_service_time);
                viewHolder.orderStatusText = (TextView)convertView.findViewById(R.id.order_status_text);
                viewHolder.orderServicePrice = (TextView)convertView.findViewById(R.id.order_service_price);
                viewHolder.order_left_btn = (TextView)convertView.findViewById(R.id.order_left_icon);
                viewHolder.order_right_btn = (TextView)convertView.findViewById(R.id.order_right_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyOrderHolder) convertView.getTag();
            }

            String imageUrl="";
            // Each order is expected to have at least one service link. The fields below read the
            // first link's service and shop without checking. An empty image URL is passed when
            // there are no links or the service has no images.
            List<XzOrdersServicesLink> servicesLinks= orderList.get(position).getServiceLinkList();
            if(servicesLinks!=null && servicesLinks.size()>0 && servicesLinks.get(0).getXzService().getListImages()!=null
                    && servicesLinks.get(0).getXzService().getListImages().size()>0){
                // The URL is Constants.SERVER, then "FILE", then the first image's relative URL,
                // joined with no separator added.
                imageUrl= Constants.SERVER + "FILE"+servicesLinks.get(0).getXzService().getListImages().get(0).getUrl();
            }

            ImageLoader.getInstance().displayImage(imageUrl,viewHolder.orderServiceImage, Constants.imegeServiceOptions);
            viewHolder.orderShopName.setText(orderList.get(position).getServiceLinkList().get(0).getXzService().getServiceShop().getShopname().toString());
            viewHolder.orderSerivceContent.setText(orderList.get(position).getServiceLinkList().get(0).getXzService().getServicename()+"等等");
            viewHolder.orderServiceTime.setText(orderList.get(position).getServiceLinkList().get(0).getXzService().getServicedesc());
            // Shows the order amount by default; for a refund-status order with a refund record,
            // the refund amount replaces it below.
            viewHolder.orderServicePrice.setText(orderList.get(position).getOrderamount().toString());
            // Backgrounds are set on every bind, so a recycled row never keeps styling from
            // another order.
            viewHolder.order_left_btn.setBackgroundResource(R.drawable.border_textview_btn_delete);
            viewHolder.order_right_btn.setBackgroundResource(R.drawable.border_textview_btn);
            //复用的列表项需恢复按钮可见
            viewHolder.order_left_btn.setVisibility(View.VISIBLE);
            viewHolder.order_right_btn.setVisibility(View.VISIBLE);

            XzOrdersRefund xzOrdersRefund = orderList.get(position).getRefundOrder();
            // If the order is not in refund status or has no refund record, both buttons stay
            // visible and the price stays the order amount.
            if(orderList.get(position).getOrderstatus()==Constants.ORDER_STATUS_TK &&
                    xzOrdersRefund!=null){
                viewHolder.orderServicePrice.setText(xzOrdersRefund.getRefundmount().toString());
                //商家拒绝退款
                if(xzOrdersRefund.getRefundstatus()==Constants.ORDER_REFUND_STATUS_TK_NO){
                    viewHolder.order_left_btn.setVisibility(View.GONE);
                    viewHolder.order_right_btn.setText("想找介入");
                    viewHolder.orderStatusText.setText("商家拒绝退款");
                //商家同意退款
                }else if (xzOrdersRefund.getRefundstatus()==Constants.ORDER_REFUND_STATUS_TK_YES){
                    viewHolder.orderStatusText.setText("商家同意退款");
                    viewHolder.order_left_btn.setVisibility(View.GONE);
                    viewHolder.order_right_btn.setVisibility(View.GONE);
                //退款中
                }else{
                    viewHolder.order_right_btn.setVisibility(View.GONE);
                    viewHolder.order_left_btn.setText("取消退款");
                    viewHolder.orderStatusText.setText("退款中");
                }
            }


            // Listeners are set again on every bind, so a recycled row always reports the position
            // it currently shows. The Bundle keys must match those read in
            // OrderRefundHandler.handleMessage.
            viewHolder.order_left_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId",orderList.get(position).getId());
                    bundle.putDouble("mount",orderList.get(position).getOrderamount());
                    bundle.putInt("position",position);
                    bundle.putString("orderStatus",orderList.get(position).getOrderstatus().toString());
                    msg.setData(bundle);
                    // The Message is queued and handled later by OrderRefundHandler, not inside
                    // this click.
                    orderHandler.sendMessage(msg);
                }
            });

            viewHolder.order_right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId",orderList.get(position).getId());
                    bundle.putDouble("mount",orderList.get(position).getOrderamount());
                    bundle.putInt("position",position);
                    bundle.putString("orderStatus",orderList.get(position).getOrderstatus().toString());
                    msg.setData(bundle);
                    orderHandler.sendMessage(msg);
                }
            });
            return convertView;
        }

        /**
         * Caches one row's child views in the row's tag, so rebinding skips findViewById.
         */
        protected class MyOrderHolder {
            private ImageView orderServiceImage;
            private TextView orderShopName;
            private TextView orderSerivceContent;
            private TextView orderServiceTime;
            private TextView orderStatusText;
            private TextView orderServicePrice;
            private TextView order_left_btn;
            private TextView order_right_btn;
        }
    }


}
