/*
 * Shows a confirmation screen for one custom bid, lets the user change its quantity, remove it or
 * pick another delivery address, and then submits the order. onCreate reads the bid id from the
 * launching intent and calls getOrderServiceData. That call fills the shared myList, the running
 * total and the address fields from the server reply. The add, reduce and delete actions then
 * change myList and adjust the displayed total directly from its current text. doSubmitOrder
 * encrypts the user id, the serialized myList and addressId, posts them, and hands the returned
 * order ids and amount to OrderPayActivity.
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
import com.lanvevex.xiangzhao.model.XzCustomBid;
import com.lanvevex.xiangzhao.model.XzUserAddress;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.RSAUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomOrderSubmitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the address picker; onActivityResult checks it to tell that result apart
     * from any other activity result.
     */
    private static final int SELECT_ADDRESS_ACTIVITY_REQ_CODE = 1;
    private ImageButton btnBack;
    private TextView tvBarTitle;

    private SwipeMenuListView myListView;
    private OrderSubmitServiceListAdapter myListAdapter;

    /**
     * Bid id taken from the launching extras and sent as the "ids" query value; it stays an empty
     * string when the intent has no extras.
     */
    private String bidId="";
    /**
     * Sum of bid prices added by getOrderServiceData. Later quantity and delete changes are
     * applied to the text of orderRealamount, not to this field.
     */
    private double orderSum=0.00;
    /**
     * Address id sent with the order. It is set from the server's userAddress and replaced when
     * the user picks an address; it stays empty if neither happens.
     */
    private String addressId="";
    /**
     * Shared backing list for the adapter, the quantity buttons, the swipe delete and the submit
     * request. Row positions index into it directly.
     */
    private List<CartServiceBean> myList=new ArrayList<CartServiceBean>();
    private LinearLayout orderUserInfo;
    private TextView orderUsernameTv;
    private TextView orderUsermobileTv;
    private TextView orderUseraddressValue;
    private EditText orderServiceDesc;
    private TextView orderRealamount;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private PullToRefreshScrollView ordersubmitRefreshScrollview;
    private ScrollView mScrollView;
    /**
     * Passed through to OrderPayActivity unchanged; it is "service" unless the launching extras
     * contain an "orderType" key.
     */
    private String orderType="service";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customordersubmit);
        Intent intent = getIntent();
        Bundle bundle=intent.getExtras();
        // Both values are read only when extras exist, and orderType keeps its default when its
        // key is absent.
        if(bundle!=null){
            bidId=bundle.getString("bidId");
            if(bundle.containsKey("orderType")){
                orderType=bundle.getString("orderType");
            }
        }
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("订单确认");

        orderUserInfo = (LinearLayout) findViewById(R.id.order_user_info);
        orderUsernameTv = (TextView) findViewById(R.id.order_username_tv);
        orderUsermobileTv = (TextView) findViewById(R.id.order_usermobile_tv);
        orderUseraddressValue = (TextView) findViewById(R.id.order_useraddress_value);
        orderServiceDesc = (EditText) findViewById(R.id.order_service_desc);
        orderRealamount = (TextView) findViewById(R.id.order_realamount);
        findViewById(R.id.order_submit_btn).setOnClickListener(this);
        orderUserInfo.setOnClickListener(this);

        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.ordersubmit_refresh_scrollview);
        // Pull-to-refresh is turned off, so this view serves only as a scroll container for the
        // form and list.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        mScrollView = mPullRefreshScrollView.getRefreshableView();

        myListView = (SwipeMenuListView) findViewById(R.id.ordersubmit_service_list);
        // Builds the single left-swipe action for each row. Its index 0 is the case handled by the
        // menu click listener below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(AppUtils.dip2px(getApplicationContext(), 60));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // The activity is both add and reduce listener; onClick tells the buttons apart by view id
        // and reads the row position from the view tag.
        myListAdapter = new OrderSubmitServiceListAdapter(this);
        myListAdapter.setOnAddNum(this);
        myListAdapter.setOnReduceNum(this);
        myListView.setAdapter(myListAdapter);
        myListView.setMenuCreator(creator);
        myListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // listen for menu item clicks
        myListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The row total is read before the removal on the next line, because after
                        // removal the position points to a different item or is out of range. For
                        // example, a shown total of 300.0 and a removed row total of 200.0 leaves
                        // 100.0.
                        orderRealamount.setText(""+ (Double.parseDouble(orderRealamount.getText().toString().trim()) - myList.get(position).getServicePriceTotal()));
                        myList.remove(position);
                        myListAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });
        // Starts the asynchronous load; the list and total are filled later in the response
        // callback.
        getOrderServiceData(bidId);
        mScrollView.smoothScrollTo(0, 0);
    }
    /**
     * The request carries four values: the encrypted user id, the encrypted JSON of every row in
     * myList (quantities and totals included), the encrypted addressId, and the plain trimmed
     * description text.
     */
    public void doSubmitOrder(){
        Log.i("Constants.PUBLIC_N=",Constants.PUBLIC_N);
        Log.i("Constants.PUBLIC_E=",Constants.PUBLIC_E);
        Log.i("super.myApplication.getUserId()=",super.myApplication.getUserId_2());
        Log.i("JSON.toJSONString(myList)=",JSON.toJSONString(myList));
        Log.i("addressId=", addressId);

        RequestParams params = new RequestParams();
        String uId="";
        String sIds="";
        String aId="";
        // Each value goes through RSAUtils.encrypt with the same public constants; any exception
        // shows a toast and returns before a request is sent.
        try {
            uId= RSAUtils.encrypt(Constants.PUBLIC_N, Constants.PUBLIC_E,super.myApplication.getUserId_2());
            sIds=RSAUtils.encrypt(Constants.PUBLIC_N, Constants.PUBLIC_E, JSON.toJSONString(myList));
            aId=RSAUtils.encrypt(Constants.PUBLIC_N, Constants.PUBLIC_E, addressId);
        } catch (Exception e) {
            Toast.makeText(CustomOrderSubmitActivity.this, "签名错误", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("uId", uId);
        params.put("sIds", sIds);
        params.put("aId", aId);
        params.put("orderdesc", orderServiceDesc.getText().toString().trim());
        // The progress dialog is shown in onStart and dismissed in onFinish, so it closes after
        // both success and failure.
        AsyncHttpClientUtil.post("order/createCustomOrder",params, null,new TextHttpResponseHandler(){
            @Override
            public void onFinish() {
                super.onFinish();
                getBaseDialog().dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                getBaseDialog().setMessage("提交中...");
                getBaseDialog().show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.i("getOrderServiceData--", res);
                if(res==null||"".equals(res.trim())){
                    Toast.makeText(CustomOrderSubmitActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
                }
                else{
                    JsonBean jb=JSON.parseObject(res, JsonBean.class);
                    // A status of "1" means success; any other status, null included, shows the
                    // server's message instead.
                    if(jb.getStatus()!=null&&jb.getStatus().equals("1")){
                        Map<String,Object> map=(Map)JSON.parse(jb.getContent());
                        if(map!=null){
                            // The reply content must hold "mount" and "orderList". The order list
                            // is parsed as a JSON array of strings and copied into a String array,
                            // because the bundle extra takes an array.
                            String mount=map.get("mount").toString();
                            Log.i("map.get(orderList).toString()===",map.get("orderList").toString());
                            List<String> list= JSON.parseArray(map.get("orderList").toString(), String.class);
                            Log.i("orderIds===",list.toString());
                            int size=list.size();
                            String[] array =list.toArray(new String[size]);

                            Intent intent = new Intent(CustomOrderSubmitActivity.this, OrderPayActivity.class);
                            // The payment screen receives the amount, the order type and the order
                            // ids. This screen then finishes, so going back does not return to an
                            // order that has already been submitted.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                            bundle.putString("mount",mount);
                            bundle.putString("orderType",orderType);
                            bundle.putStringArray("orderIds",array);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            CustomOrderSubmitActivity.this.finish();
                        }
                    }
                    else{
                        Toast.makeText(CustomOrderSubmitActivity.this,jb.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(CustomOrderSubmitActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Sends the bid id and the current user id. The reply is read as a JsonBean whose content is a
     * JSON object with optional "xzCustomBid" and "userAddress" entries, and each entry is applied
     * only when present and non-empty.
     */
    public void getOrderServiceData(String ids){
        Log.i("getOrderServiceData","获取Service-"+ids);
        StringBuffer buff=new StringBuffer();
        RequestParams params = new RequestParams();
        params.put("ids",ids);
        params.put("userId",super.myApplication.getUserId_2());
        AsyncHttpClientUtil.get("custom/getCustomByIds",params, null,new TextHttpResponseHandler(){
            @Override
            public void onFinish() {
                super.onFinish();
                getBaseDialog().dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                getBaseDialog().setMessage("加载中...");
                getBaseDialog().show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.i("getOrderServiceData--",res);
                if(res==null||"".equals(res.trim())){
                    Toast.makeText(CustomOrderSubmitActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
                }
                else{
                    JsonBean jb=JSON.parseObject(res, JsonBean.class);
                    if(jb.getStatus()!=null&&jb.getStatus().equals("1")){
                        Map<String,Object> map=(Map)JSON.parse(jb.getContent());
                        String xzCustomBidStr=map.get("xzCustomBid")!=null?map.get("xzCustomBid").toString():null;
                        String userAddressStr=map.get("userAddress")!=null?map.get("userAddress").toString():null;
                        if(xzCustomBidStr!=null&&!"".equals(xzCustomBidStr)){
                            XzCustomBid xzCustomBid=JSON.parseObject(xzCustomBidStr,XzCustomBid.class);
                            if(xzCustomBid!=null){
                                // The bid becomes one row with quantity 1, priced at the bid
                                // price; for example a bid price of 120.0 gives a row total of
                                // 120.0.
                                CartServiceBean csb=new CartServiceBean();
                                csb.setServiceId(xzCustomBid.getId());
                                csb.setServiceName(xzCustomBid.getXzCustom().getCustomname());
                                csb.setServiceSubTitle(xzCustomBid.getXzCustom().getCustomdesc());
                                csb.setServicePrice(xzCustomBid.getBidprice());
                                // The image URL is Constants.SERVER, then "FILE", then the first
                                // image's url. It is an empty string when the custom item has no
                                // images.
                                csb.setSerivceImage(xzCustomBid.getXzCustom().getListImages()!=null&&xzCustomBid.getXzCustom().getListImages().size()>0?Constants.SERVER+"FILE"+xzCustomBid.getXzCustom().getListImages().get(0).getUrl():"");
                                csb.setServiceSellNum(1);
                                csb.setServicePriceTotal(xzCustomBid.getBidprice()*1.00);
                                // Because orderSum is added to rather than reset, a second
                                // successful load would add the price to the previous sum and
                                // append another row.
                                orderSum=orderSum+xzCustomBid.getBidprice();
                                myList.add(csb);
                            }
                            // Seeds the displayed total that the delete, add and reduce actions
                            // later parse and adjust.
                            orderRealamount.setText(orderSum+"");
                            myListAdapter.notifyDataSetChanged();
                        }
                        if(userAddressStr!=null&&!"".equals(userAddressStr)){
                            XzUserAddress xzUserAddress=JSON.parseObject(userAddressStr, XzUserAddress.class);
                            if(xzUserAddress!=null){
                                // The server-supplied address becomes the default delivery address
                                // until the user picks another one in the address list.
                                addressId=xzUserAddress.getId();
                                orderUsernameTv.setText(xzUserAddress.getAddressusername());
                                orderUsermobileTv.setText(xzUserAddress.getAddressmobile());
                                orderUseraddressValue.setText(xzUserAddress.getAddressprovince()+" "+xzUserAddress.getAddresscity()+" "+xzUserAddress.getAddresscounty()+" "+xzUserAddress.getAddressdetails());
                            }
                        }
                    }
                    else{
                        Toast.makeText(CustomOrderSubmitActivity.this,jb.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(CustomOrderSubmitActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles clicks for the back button, the address block, the submit button and the per-row
     * quantity buttons. The quantity buttons carry their row position as an Integer tag set in
     * getView.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        switch (view.getId()) {
            case R.id.ib_main_bar_back:
                finish();
                break;
            case R.id.order_user_info:
                //跳转到地址列表
                Intent selectAddressIntent = new Intent(CustomOrderSubmitActivity.this, CommonAddressListActivity.class);
                Bundle selectAddressBundle=new Bundle();
                // The flag is passed to the address list as a boolean extra; the result comes back
                // through onActivityResult with SELECT_ADDRESS_ACTIVITY_REQ_CODE.
                selectAddressBundle.putBoolean("isSelectFlag",true);
                selectAddressIntent.putExtras(selectAddressBundle);
                startActivityForResult(selectAddressIntent, SELECT_ADDRESS_ACTIVITY_REQ_CODE);
                overridePendingTransition(R.anim.open_from_bottom, 0);
                break;
            case R.id.order_submit_btn:
                //提交订单
                doSubmitOrder();
                break;
            case R.id.order_service_reduce_btn:
                //减一
                if (tag != null && tag instanceof Integer) {
                    int position = (Integer) tag;
                    int num=myList.get(position).getServiceSellNum();
                    // Quantity never drops below 1, so pressing reduce at 1 changes nothing. For
                    // example, price 50.0 at quantity 2 goes to quantity 1, the row total to 50.0,
                    // and the shown total falls by 50.0.
                    if(num>1){
                        num--;
                        myList.get(position).setServiceSellNum(num);
                        myList.get(position).setServicePriceTotal(myList.get(position).getServicePrice()*num);
                        myListAdapter.notifyDataSetChanged();
                        orderRealamount.setText(""+ (Double.parseDouble(orderRealamount.getText().toString().trim()) - myList.get(position).getServicePrice()));
                    }
                }
                break;
            case R.id.order_service_add_btn:
                //加一
                if (tag != null && tag instanceof Integer) {
                    int position = (Integer) tag;
                    int num=myList.get(position).getServiceSellNum();
                    // There is no upper limit. Each press raises the row total to price times
                    // quantity and adds one unit price to the shown total.
                    num++;
                    myList.get(position).setServiceSellNum(num);
                    myList.get(position).setServicePriceTotal(myList.get(position).getServicePrice()*num);
                    myListAdapter.notifyDataSetChanged();
                    orderRealamount.setText(""+ (Double.parseDouble(orderRealamount.getText().toString().trim()) + myList.get(position).getServicePrice()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_ADDRESS_ACTIVITY_REQ_CODE:
                // An address is applied only when the result code is 100 and a serializable
                // "selectAddress" extra is present. Any other result leaves the current address
                // and addressId unchanged.
                if (100 == resultCode) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            XzUserAddress xzUserAddress=(XzUserAddress)bundle.getSerializable("selectAddress");
                            if(xzUserAddress!=null){
                                // Updates the id sent by doSubmitOrder and the three address
                                // labels in the same way as the server default, with province,
                                // city, county and details joined by spaces.
                                addressId=xzUserAddress.getId();
                                orderUsernameTv.setText(xzUserAddress.getAddressusername());
                                orderUsermobileTv.setText(xzUserAddress.getAddressmobile());
                                orderUseraddressValue.setText(xzUserAddress.getAddressprovince() + " " + xzUserAddress.getAddresscity() + " " + xzUserAddress.getAddresscounty() + " " + xzUserAddress.getAddressdetails());
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Holds the activity only through a weak reference, so a queued message does not keep the
     * activity alive. Every message value falls into the default branch, and nothing in this
     * activity creates or posts to this handler.
     */
    class OrderSubmitHandler extends Handler  {
        WeakReference<Activity> mActivityReference;

        OrderSubmitHandler(Activity activity) {
            mActivityReference= new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data=msg.getData();
            Activity activity = mActivityReference.get();
            switch(msg.what){
                default:
                    break;
            }
        }
    }

    /**
     * Adapter
     */
    class OrderSubmitServiceListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        private View.OnClickListener onAddNum;

        /**
         * Must be called before the list is shown, because getView attaches the listener only when
         * a row view is first inflated.
         */
        public void setOnAddNum(View.OnClickListener onAddNum) {
            this.onAddNum = onAddNum;
        }

        private View.OnClickListener onReduceNum;

        /**
         * Must be called before the list is shown, for the same reason as the add listener.
         */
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
            // The id is just the position, so it changes when a row before it is deleted.
            return i;
        }

        /**
         * Recycles row views through ViewHolder. Listeners are attached once per inflated view,
         * while the data and the position tags are rebound on every call, so a reused view always
         * reports its current row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_list_ordersubmitl, null);
                viewHolder = new ViewHolder();
                //service
                viewHolder.orderServiceImage = (ImageView) convertView.findViewById(R.id.order_service_image);
                viewHolder.orderServiceName = (TextView) convertView.findViewById(R.id.order_service_name);
                viewHolder.orderServiceLable = (TextView) convertView.findViewById(R.id.order_service_lable);
                viewHolder.orderServicePrice = (TextView) convertView.findViewById(R.id.order_service_price);
                viewHolder.orderServiceNum = (TextView) convertView.findViewById(R.id.order_service_num);
                viewHolder.orderServicePriceSum = (TextView) convertView.findViewById(R.id.order_service_priceSum);
                viewHolder.orderServiceSubTitle = (TextView) convertView.findViewById(R.id.order_service_title);
                viewHolder.orderServiceReduceBtn = (ImageButton) convertView.findViewById(R.id.order_service_reduce_btn);
                viewHolder.orderServiceAddBtn = (ImageButton) convertView.findViewById(R.id.order_service_add_btn);
                viewHolder.orderServiceReduceBtn.setOnClickListener(onReduceNum);
                viewHolder.orderServiceAddBtn.setOnClickListener(onAddNum);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Loads the image by URL with the shared service options; an empty URL comes from a
            // bid that has no images.
            ImageLoader.getInstance().displayImage(myList.get(position).getSerivceImage(), viewHolder.orderServiceImage, Constants.imegeServiceOptions);
            viewHolder.orderServiceName.setText(myList.get(position).getServiceName());
            viewHolder.orderServicePriceSum.setText(myList.get(position).getServicePriceTotal() + "");
            viewHolder.orderServiceLable.setText(myList.get(position).getServiceLableUnit());
            viewHolder.orderServicePrice.setText(myList.get(position).getServicePrice() + "");
            viewHolder.orderServiceSubTitle.setText(myList.get(position).getServiceSubTitle());
            viewHolder.orderServiceNum.setText(myList.get(position).getServiceSellNum() + "");
            // These tags are how onClick finds the row; without rebinding them, a recycled view
            // would change the wrong item.
            viewHolder.orderServiceAddBtn.setTag(position);
            viewHolder.orderServiceReduceBtn.setTag(position);
            return convertView;
        }

        /**
         * Caches the row's child views, so they are looked up once at inflation rather than on
         * every bind.
         */
        protected class ViewHolder {
            private ImageView orderServiceImage;
            private TextView orderServiceName;
            private TextView orderServiceLable;
            private TextView orderServicePrice;
            private TextView orderServiceNum;
            private TextView orderServicePriceSum;
            private TextView orderServiceSubTitle;
            private ImageButton orderServiceReduceBtn;
            private ImageButton orderServiceAddBtn;
        }
    }
}
