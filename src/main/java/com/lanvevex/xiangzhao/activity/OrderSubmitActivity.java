/*
 * Shows an order confirmation screen for the services whose IDs arrive in the "serviceIds" extra.
 * onCreate wires the views and a swipe-to-delete list, then getOrderServiceData fetches those
 * services and the user's address and fills myList, which the inner adapter renders. The plus,
 * minus and delete actions change myList in place and adjust a running total that is kept only as
 * text in orderRealamount. The address can be replaced from CommonAddressListActivity, and its
 * result updates addressId. doSubmitOrder RSA-encrypts the user ID, the serialized myList and
 * addressId, posts them, and on success passes the returned amount and order IDs to
 * OrderPayActivity before closing.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.CartServiceBean;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzService;
import com.lanvevex.xiangzhao.model.XzUserAddress;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.RSAUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单提交
 */
public class OrderSubmitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the address picker; onActivityResult matches on it to know the result
     * carries a selected address.
     */
    private final int SELECT_ADDRESS_ACTIVITY_REQ_CODE = 1;

    private ImageButton btnBack;
    private TextView tvBarTitle;
    private LinearLayout orderUserInfo;
    private TextView orderUsernameTv;
    private TextView orderUsermobileTv;
    private TextView orderUseraddressValue;
    private EditText orderServiceDesc;// 备用信息
    /**
     * Holds the running total as text; the delete, plus and minus handlers parse it back with
     * Double.parseDouble and rewrite it, so it must keep plain numeric text.
     */
    private TextView orderRealamount;//实际支付总金额
    //ScrollView
    private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView mScrollView;
    private PullToRefreshScrollView ordersubmitRefreshScrollview;
    //ListView
    private SwipeMenuListView myListView;
    private OrderSubmitServiceListAdapter myListAdapter;
    //Data
    private String[] serviceIdArray = new String[]{}; // 购买的Service Id 集合
    /**
     * Summed only while the first fetch builds the list; later changes adjust the orderRealamount
     * text, not this field.
     */
    private double orderSum = 0;// 初始化总价
    /**
     * Stays empty until an address comes from the server or the picker; it is encrypted and sent
     * as-is on submit.
     */
    private String addressId = "";//地址ID
    /**
     * Shared backing list: the adapter reads it, the click and swipe handlers mutate it, and
     * doSubmitOrder serializes the whole list as the service payload.
     */
    private List<CartServiceBean> myList = new ArrayList<CartServiceBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordersubmit);
        //获取服务ID
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Bundle.getStringArray returns null when the key is absent, and that null then
            // replaces the empty default.
            serviceIdArray = bundle.getStringArray("serviceIds");
        }

        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("订单确认");

        // 当前选择的地址
        orderUserInfo = (LinearLayout) findViewById(R.id.order_user_info);
        orderUsernameTv = (TextView) findViewById(R.id.order_username_tv);
        orderUsermobileTv = (TextView) findViewById(R.id.order_usermobile_tv);
        orderUseraddressValue = (TextView) findViewById(R.id.order_useraddress_value);
        orderServiceDesc = (EditText) findViewById(R.id.order_service_desc);
        orderRealamount = (TextView) findViewById(R.id.order_realamount);

        findViewById(R.id.order_submit_btn).setOnClickListener(this);
        orderUserInfo.setOnClickListener(this);

        //ScrollView
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.ordersubmit_refresh_scrollview);
        // Pull gestures are switched off; the wrapper only supplies the inner ScrollView that is
        // reset to the top at the end of onCreate.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        /*ListView*/
        myListView = (SwipeMenuListView) findViewById(R.id.ordersubmit_service_list);
        // Each row gets a single delete item, so it is always index 0 in the menu click listener
        // below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 添加删除
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                deleteItem.setWidth(AppUtils.dip2px(getApplicationContext(), 60));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        myListAdapter = new OrderSubmitServiceListAdapter(OrderSubmitActivity.this);
        // The activity handles the plus and minus buttons itself; the adapter attaches these
        // listeners only when it inflates a row, so they are set before the adapter is attached to
        // the list.
        myListAdapter.setOnAddNum(this);
        myListAdapter.setOnReduceNum(this);
        myListView.setAdapter(myListAdapter);
        myListView.setMenuCreator(creator);
        myListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        myListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Subtracts the row's line total from the shown sum before removing it,
                        // e.g. 150.0 minus a row of 2 × 50.0 gives 50.0. This has to happen first,
                        // because after remove the position points at another item.
                        orderRealamount.setText("" + (Double.parseDouble(orderRealamount.getText().toString().trim()) - myList.get(position).getServicePriceTotal()));
                        myList.remove(position);
                        myListAdapter.notifyDataSetChanged();
                        break;
                }
                // Returning false lets the swipe list close the menu after the click.
                return false;
            }
        });

        // Starts the asynchronous fetch; the list and total stay empty until the response arrives.
        getOrderServiceData(serviceIdArray);

        // Scrolls the page back to the top once the list has been set up.
        mScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Fetches the chosen services and the user's address in one GET and appends them to myList. It
     * adds onto whatever myList and orderSum already hold.
     */
    public void getOrderServiceData(String[] ids) {
        Log.i("getOrderServiceData", "获取Service-" + ids);

        StringBuffer idStr = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            // Only the last ID is appended without a trailing comma, so {"a","b","c"} becomes
            // "a,b,c"; an empty array sends an empty string.
            if (i + 1 == ids.length) {
                idStr.append(ids[i]);
            } else {
                idStr.append(ids[i] + ",");
            }
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("ids", idStr);
        requestParams.put("userId", myApplication.getUserId_2());

        // The progress dialog is shown in onStart and dismissed in onFinish, which the handler
        // calls after both success and failure.
        AsyncHttpClientUtil.get("service/getSeriveByIds", requestParams, null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        getBaseDialog().dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // 开启进度提示
                        getBaseDialog().setMessage("加载中...");
                        getBaseDialog().show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        Log.i("getOrderServiceData--", res);
                        // An empty body returns without a message, leaving the list and total
                        // unchanged.
                        if (res == null || "".equals(res.trim())) {
                            return;
                        }

                        // 转为JsonBean对象
                        JsonBean jb = JSON.parseObject(res, JsonBean.class);
                        // Any status other than "1" shows the server's message and stops before
                        // touching the list.
                        if (jb.getStatus() == null || !jb.getStatus().equals("1")) {
                            Toast.makeText(OrderSubmitActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // 查询成功
                        Map<String, Object> map = (Map<String, Object>) JSON.parse(jb.getContent());

                        // Each entry is turned back into a JSON string so it can be mapped onto
                        // typed beans; a missing key gives null and skips its branch.
                        String serviceListStr = map.get("serviceList") != null ? map.get("serviceList").toString() : null;
                        String userAddressStr = map.get("userAddress") != null ? map.get("userAddress").toString() : null;
                        if (serviceListStr != null && !"".equals(serviceListStr)) {
                            List<XzService> listServices = JSON.parseArray(serviceListStr, XzService.class);
                            for (int i = 0; i < listServices.size(); i++) {
                                XzService xs = listServices.get(i);
                                CartServiceBean csb = new CartServiceBean();
                                csb.setServiceId(xs.getId());
                                csb.setServiceName(xs.getServicename());
                                csb.setServiceSubTitle(xs.getServicedesc());
                                csb.setServicePrice(xs.getServiceprice().doubleValue());
                                // Only the first image is used, prefixed with the server base and
                                // "FILE"; a service without images gets an empty URL.
                                csb.setSerivceImage((xs.getListImages() != null && xs.getListImages().size() > 0) ?
                                        Constants.SERVER + "FILE" + xs.getListImages().get(0).getUrl() : "");
                                // Every fetched service starts at quantity 1, so its line total
                                // equals its unit price.
                                csb.setServiceSellNum(1);
                                csb.setServicePriceTotal(xs.getServiceprice().doubleValue() * 1);

                                orderSum = orderSum + csb.getServicePriceTotal();
                                myList.add(csb);
                            }

                            // This text becomes the base that the delete, plus and minus handlers
                            // later parse and adjust.
                            orderRealamount.setText("" + orderSum);
                            myListAdapter.notifyDataSetChanged();
                        }

                        if (userAddressStr != null && !"".equals(userAddressStr)) {
                            XzUserAddress xzUserAddress = JSON.parseObject(userAddressStr, XzUserAddress.class);
                            if (xzUserAddress != null) {
                                // The server's address becomes the current selection until the
                                // picker returns another one.
                                addressId = xzUserAddress.getId();
                                orderUsernameTv.setText(xzUserAddress.getAddressusername());
                                orderUsermobileTv.setText(xzUserAddress.getAddressmobile());
                                orderUseraddressValue.setText(xzUserAddress.getAddressprovince() + " " + xzUserAddress.getAddresscity() + " " + xzUserAddress.getAddresscounty() + " " + xzUserAddress.getAddressdetails());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }
                });
    }

    /**
     * Encrypts the user ID, the JSON of the whole cart list and addressId with the public key
     * values from Constants, then posts them with the trimmed note. On success it opens the
     * payment screen; if any encryption throws, a toast is shown and no request is sent.
     */
    public void doSubmitOrder() {
        Log.i("Constants.PUBLIC_N=", Constants.PUBLIC_N);
        Log.i("Constants.PUBLIC_E=", Constants.PUBLIC_E);
        Log.i("super.myApplication.getUserId()=", super.myApplication.getUserId_2());
        Log.i("JSON.toJSONString(myList)=", JSON.toJSONString(myList));
        Log.i("addressId=", addressId);
        RequestParams requestParams = new RequestParams();
        // 用户ID
        String encriptUserId = "";
        // 商品ID集合
        String encriptServiceIds = "";
        // 地址ID
        String encriptAddressId = "";
        try {
            encriptUserId = RSAUtils.encrypt(Constants.PUBLIC_N, Constants.PUBLIC_E, myApplication.getUserId_2());
            encriptServiceIds = RSAUtils.encrypt(Constants.PUBLIC_N, Constants.PUBLIC_E, JSON.toJSONString(myList));
            encriptAddressId = RSAUtils.encrypt(Constants.PUBLIC_N, Constants.PUBLIC_E, addressId);
        } catch (Exception e) {
            Toast.makeText(OrderSubmitActivity.this, "签名错误", Toast.LENGTH_SHORT).show();
            return;
        }
        requestParams.put("uId", encriptUserId);
        requestParams.put("sIds", encriptServiceIds);
        requestParams.put("aId", encriptAddressId);
        // The note is the only parameter sent unencrypted.
        requestParams.put("orderdesc", orderServiceDesc.getText().toString().trim());

        // This POST uses the same show-and-dismiss dialog pattern as the fetch, with a different
        // message.
        AsyncHttpClientUtil.post("order/createOrder", requestParams, null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        getBaseDialog().dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // 开启进度提示
                        getBaseDialog().setMessage("提交中...");
                        getBaseDialog().show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        Log.i("getOrderServiceData--", res);
                        if (res == null || "".equals(res.trim())) {
                            Toast.makeText(OrderSubmitActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // 转为JsonBean对象
                        JsonBean jb = JSON.parseObject(res, JsonBean.class);
                        if (jb.getStatus() == null || !jb.getStatus().equals("1")) {
                            Toast.makeText(OrderSubmitActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // 查询成功
                        Map<String, Object> map = (Map<String, Object>) JSON.parse(jb.getContent());
                        // Content that parses to null ends the callback with no toast and no
                        // navigation.
                        if (map == null) {
                            return;
                        }
                        // 跳转到支付界面
                        String mount = map.get("mount").toString();
                        Log.i("map.get(orderList).toString()===", map.get("orderList").toString());
                        // "orderList" is a JSON array of order ID strings, turned into a String[]
                        // because the bundle takes arrays, not lists.
                        List<String> list = JSON.parseArray(map.get("orderList").toString(), String.class);
                        Log.i("orderIds===", list.toString());
                        int size = list.size();
                        String[] array = list.toArray(new String[size]);

                        Intent intent = new Intent(OrderSubmitActivity.this, OrderPayActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("mount", mount);
                        bundle.putStringArray("orderIds", array);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so pressing back on
                        // the payment screen does not return to an order that was already
                        // submitted.
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(OrderSubmitActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    class OrderSubmitHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        OrderSubmitHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();
            Activity activity = mActivityReference.get();

            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    /**
     * Renders myList directly without keeping a copy, so each change to myList needs
     * notifyDataSetChanged before the rows reflect it.
     */
    class OrderSubmitServiceListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private Context context;

        /**
         * Set by the activity and attached only when a row view is first inflated; recycled rows
         * keep the listeners they were given then.
         */
        private View.OnClickListener onAddNum;
        private View.OnClickListener onReduceNum;

        public void setOnAddNum(View.OnClickListener onAddNum) {
            this.onAddNum = onAddNum;
        }

        public void setOnReduceNum(View.OnClickListener onReduceNum) {
            this.onReduceNum = onReduceNum;
        }

        public OrderSubmitServiceListAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public Object getItem(int i) {
            return myList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item ID.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated once, and its child views are cached in a ViewHolder stored as the
            // tag; recycled rows fetch that holder instead of looking the views up again.
            if (convertView == null) {
                // 获得ViewHolder对象
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.item_list_ordersubmitl, null);

                viewHolder.orderServiceImage = (ImageView) convertView.findViewById(R.id.order_service_image);
                viewHolder.orderServiceName = (TextView) convertView.findViewById(R.id.order_service_name);
                viewHolder.orderServiceLable = (TextView) convertView.findViewById(R.id.order_service_lable);
                viewHolder.orderServicePrice = (TextView) convertView.findViewById(R.id.order_service_price);
                viewHolder.orderServiceNum = (TextView) convertView.findViewById(R.id.order_service_num);
                viewHolder.orderServicePriceSum = (TextView) convertView.findViewById(R.id.order_service_priceSum);
                viewHolder.orderServiceSubTitle = (TextView) convertView.findViewById(R.id.order_service_title);
                viewHolder.orderServiceReduceBtn = (ImageButton) convertView.findViewById(R.id.order_service_reduce_btn);
                viewHolder.orderServiceAddBtn = (ImageButton) convertView.findViewById(R.id.order_service_add_btn);

                // Listeners are bound once per inflated view; which item they act on is decided by
                // the position tag that is rewritten on every bind below.
                viewHolder.orderServiceReduceBtn.setOnClickListener(onReduceNum);
                viewHolder.orderServiceAddBtn.setOnClickListener(onAddNum);

                // 设置Tag
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 设置图片
            ImageLoader.getInstance().displayImage(myList.get(position).getSerivceImage(), viewHolder.orderServiceImage, Constants.imegeServiceOptions);
            // 设置产品名
            viewHolder.orderServiceName.setText(myList.get(position).getServiceName());
            // 设置总价
            viewHolder.orderServicePriceSum.setText("" + myList.get(position).getServicePriceTotal());
            // 设置规格
            viewHolder.orderServiceLable.setText(myList.get(position).getServiceLableUnit());
            // 设置价格
            viewHolder.orderServicePrice.setText("" + myList.get(position).getServicePrice());
            // 设置SubTitle
            viewHolder.orderServiceSubTitle.setText(myList.get(position).getServiceSubTitle());
            // 设置数量
            viewHolder.orderServiceNum.setText("" + myList.get(position).getServiceSellNum());
            // 设置Tag
            viewHolder.orderServiceAddBtn.setTag(new Integer(position));
            // Both buttons are re-tagged with the current position on every bind, because a
            // recycled row may now show a different item; onClick reads this tag to index myList.
            viewHolder.orderServiceReduceBtn.setTag(new Integer(position));

            return convertView;
        }

        /**
         * Caches one row's child views so getView avoids repeated findViewById calls.
         */
        protected class ViewHolder {
            private ImageView orderServiceImage;
            private TextView orderServiceName;
            private TextView orderServiceLable;
            private TextView orderServicePrice;
            private TextView orderServiceNum;
            private TextView orderServicePriceSum;
            private ImageButton orderServiceAddBtn;
            private ImageButton orderServiceReduceBtn;
            private TextView orderServiceSubTitle;
        }
    }





    /**
     * Dispatches by view ID to the address header, submit, back and the per-row plus and minus
     * buttons. The row buttons find their item through the Integer position tag.
     */
    @Override
    public void onClick(View view) {
        // The tag is read up front; only the row buttons carry an Integer tag, and the other cases
        // ignore it.
        Object tag = view.getTag();
        switch (view.getId()) {
            case R.id.order_user_info:
                // 跳转到选择地址页面
                Intent selectAddressIntent = new Intent(this, CommonAddressListActivity.class);
                //如果需要给下一个Activity传递数据可以用bundle
                Bundle selectAddressBundle = new Bundle();
                selectAddressBundle.putBoolean("isSelectFlag", true);
                selectAddressIntent.putExtras(selectAddressBundle);
                // The picked address comes back through onActivityResult under this request code.
                startActivityForResult(selectAddressIntent, SELECT_ADDRESS_ACTIVITY_REQ_CODE);
                overridePendingTransition(R.anim.open_from_bottom, 0);
                break;
            case R.id.order_submit_btn: //提交订单
                doSubmitOrder();
                break;
            case R.id.ib_main_bar_back:
                OrderSubmitActivity.this.finish();
                break;
            case R.id.order_service_reduce_btn: {
                if (tag != null && tag instanceof Integer) {
                    int position = (Integer) tag;
                    int num = myList.get(position).getServiceSellNum();
                    // The minus button never takes a quantity below 1; at quantity 1 the click
                    // does nothing, and a row can only be removed with the swipe menu.
                    if (num > 1) {
                        num--;
                        myList.get(position).setServiceSellNum(num);


                        // BigDecimal.valueOf uses the double's decimal string, so a price of 19.9
                        // × 3 gives 59.7 rather than the raw double product 59.699999999999996.
                        BigDecimal priceB = BigDecimal.valueOf(myList.get(position).getServicePrice());
                        BigDecimal priTotalB = priceB.multiply(BigDecimal.valueOf(num));

                        myList.get(position).setServicePriceTotal(priTotalB.doubleValue());
                        myListAdapter.notifyDataSetChanged();

                        // Takes one unit price off the shown total instead of re-summing the list,
                        // e.g. 150.0 with a unit price of 50.0 becomes 100.0 as the quantity goes
                        // from 3 to 2.
                        BigDecimal totalB = (BigDecimal.valueOf(Double.parseDouble(orderRealamount.getText().toString().trim()))).subtract(BigDecimal.valueOf(myList.get(position).getServicePrice()));
                        orderRealamount.setText("" + totalB.doubleValue());
                    }
                }
                break;
            }
            case R.id.order_service_add_btn: {
                if (tag != null && tag instanceof Integer) {
                    int position = (Integer) tag;
                    int num = myList.get(position).getServiceSellNum();
                    // There is no upper limit; each click adds one unit.
                    num++;
                    myList.get(position).setServiceSellNum(num);


                    BigDecimal priceB = BigDecimal.valueOf(myList.get(position).getServicePrice());
                    BigDecimal priTotalB = priceB.multiply(BigDecimal.valueOf(num));

                    Log.i("priTotalTemp", priTotalB+"");

                    myList.get(position).setServicePriceTotal(priTotalB.doubleValue());
                    myListAdapter.notifyDataSetChanged();

                    // Adds one unit price to the shown total, e.g. 100.0 + 50.0 = 150.0 as the
                    // quantity goes from 2 to 3.
                    BigDecimal totalB = (BigDecimal.valueOf(Double.parseDouble(orderRealamount.getText().toString().trim()))).add(BigDecimal.valueOf(myList.get(position).getServicePrice()));

                    Log.i("totalTemp", totalB+"");

                    orderRealamount.setText("" + totalB.doubleValue());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Uses the picker's result only when resultCode is 100 and the extras hold a "selectAddress"
     * object; any other result, including a cancel, keeps the current address.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_ADDRESS_ACTIVITY_REQ_CODE:
                if (100 == resultCode && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        XzUserAddress xzUserAddress = (XzUserAddress) bundle.getSerializable("selectAddress");
                        if (xzUserAddress != null) {
                            // Replaces the addressId used on submit and fills the header in the
                            // same format as the fetched address.
                            addressId = xzUserAddress.getId();
                            orderUsernameTv.setText(xzUserAddress.getAddressusername());
                            orderUsermobileTv.setText(xzUserAddress.getAddressmobile());
                            orderUseraddressValue.setText(xzUserAddress.getAddressprovince() + " " + xzUserAddress.getAddresscity() + " " + xzUserAddress.getAddresscounty() + " " + xzUserAddress.getAddressdetails());
                        }
                    }
                }
                break;
        }
    }
}
