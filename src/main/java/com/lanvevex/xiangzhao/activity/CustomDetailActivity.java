/*
 * Shows one custom request, fetched from the server by the id passed in the launching intent, and
 * lets a viewer chat with, phone or bid for its publisher. onCreate binds the views and wires the
 * refresh scroll view; onResume and both pull gestures call getCustomData, whose response handler
 * fills the header, address and description, images, category and bid list. The same handler
 * stores the publisher in user and customTel, which onClick later reads, so the chat and call
 * buttons depend on a load having succeeded first. Bids are shown by the inner adapter, whose rows
 * respond to taps only when the viewer owns the request.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.seller.CustomBidActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.ImageInfo;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCustom;
import com.lanvevex.xiangzhao.model.XzCustomBid;
import com.lanvevex.xiangzhao.model.XzShop;
import com.lanvevex.xiangzhao.model.base.BsUser;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.view.AutoHeightListView;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CustomDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBarTitle;
    private ImageButton btnBack;

    private Map detailMap;
    private ImageView customShopImage;
    private TextView customShopName;
    private TextView customCreateTime;
    private TextView customPubPrice;
    private TextView customDesc;
    private LinearLayout customImageContainer;
    private Button customdetail_price_btn;
    private Button customdetail_link1_btn;
    private Button customdetail_link2_btn;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView scrollView;
    /**
     * Set only from the "customId" extra in onCreate and null when the extra is absent; the
     * refresh listeners pass it on unchanged, while onResume loads only when it is non-null.
     */
    private String customId;

    private AutoHeightListView selectSellerListView;
    private SelectSellerListAdapter selectSellerListAdapter;
    /**
     * The publisher's account, copied in getCustomData and used as the number in the tel: URI of
     * the call button.
     */
    private String customTel;

    /**
     * The publisher of the loaded request, replaced on every successful load; while it is null the
     * chat button shows a toast instead of opening a conversation.
     */
    private BsUser user;

    private TextView custom_type;
    /**
     * Formats the request's creation time, given in epoch milliseconds, to minute precision in the
     * device's default time zone.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customdetail);
        // The id is read once here; nothing else in the activity assigns customId, so the whole
        // screen depends on this extra.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                this.customId = bundle.getString("customId");

            }
        }

        //标题
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        custom_type = (TextView) findViewById(R.id.custom_type);

        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("定制详情");


        customShopImage = (ImageView) findViewById(R.id.custom_shop_image);
        customShopName = (TextView) findViewById(R.id.custom_shop_name);
        customCreateTime = (TextView) findViewById(R.id.custom_create_time);
        customPubPrice = (TextView) findViewById(R.id.custom_pub_price);
        customDesc = (TextView) findViewById(R.id.custom_desc);


        customImageContainer = (LinearLayout) findViewById(R.id.custom_image_container);


        //动态刷新列表
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.customdetail_refresh_scrollview);

        // Pulling down and pulling up both run the same full reload, so this screen has no paging.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //下拉刷新
                getCustomData(customId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //上拉刷新
                getCustomData(customId);
            }
        });

        scrollView = mPullRefreshScrollView.getRefreshableView();

        customdetail_link1_btn = (Button) findViewById(R.id.customdetail_link1_btn);
        customdetail_link2_btn = (Button) findViewById(R.id.customdetail_link2_btn);
        customdetail_price_btn = (Button) findViewById(R.id.customdetail_price_btn);

        customdetail_link1_btn.setOnClickListener(this);
        customdetail_link2_btn.setOnClickListener(this);
        customdetail_price_btn.setOnClickListener(this);

        // The list gets its adapter only after the first successful load, so it stays empty until
        // then.
        selectSellerListView = (AutoHeightListView) findViewById(R.id.seller_list);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means the data and the button visibility are
        // fetched again whenever the user comes back, for example after placing a bid in
        // CustomBidActivity.
        if (customId != null) {
            getCustomData(customId);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customdetail_link1_btn:
                // user is set only by a successful getCustomData; the conversation uses the
                // publisher's account as the target id and their user name as the title.
                if (this.user != null) {

                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, user.getAccount(), user.getUserName());
                    }
                } else {

                    Toast.makeText(this, "暂时无法联系客户！", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.customdetail_link2_btn:
                // ACTION_CALL places the call directly rather than opening the dialer, which needs
                // the CALL_PHONE permission; the number is customTel from the last load.
                Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + customTel));
                startActivity(intent1);
                break;

            case R.id.customdetail_price_btn:
                // Only sellers are sent to the bid screen, and the id goes under the same
                // "customId" key that this activity reads. Other users get a toast suggesting they
                // open a shop.
                if (MyApplication.getInstance().isSeller()) {
                    Intent bidintent = new Intent(this, CustomBidActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("customId", customId);
                    bidintent.putExtras(bundle);
                    startActivity(bidintent);
                } else {
                    Toast.makeText(this, "亲！您能提供这项服务吗？花30秒开个店接单吧！", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ib_main_bar_back:
                finish();
                break;
        }
    }


    /**
     * Requests the request by appending its id to the path, so the GET has no query parameters.
     * The handler shows the refresh spinner in onStart and ends it in onFinish, which runs after
     * success and failure alike, so the spinner never stays stuck.
     */
    private void getCustomData(final String customId) {
        RequestParams requestParams = new RequestParams();

        AsyncHttpClientUtil.get("custom/getHomeCustomById/" + customId, requestParams, null, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                mPullRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Starting the spinner here makes loads triggered from onResume show it as well,
                // not only those started by a pull gesture.
                mPullRefreshScrollView.setRefreshing();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.i("com.xz", "getCustomData:" + res);
                // A null or blank body is ignored, leaving every view as it was.
                if (res != null && !"".equals(res.trim())) {
                    try {
                        JsonBean jb = JSON.parseObject(res, JsonBean.class);
                        // Only status "1" counts as success, and its content is parsed a second
                        // time as the request itself; any other status changes nothing on screen.
                        if (jb != null && jb.getStatus().equals("1")) {

                            XzCustom xzCustom = JSON.parseObject(jb.getContent(), XzCustom.class);

                            if (xzCustom != null) {
                                String headImageUrl = "";
                                customShopImage.setBackground(null);
                                // The portrait URL is the server base, then "FILE", then the
                                // stored relative path. If the portrait is missing, the loader
                                // gets an empty URL and the price field keeps its previous text,
                                // because the account is written there only in this branch.
                                if (xzCustom.getCustomUser() != null && xzCustom.getCustomUser().getPortraitUri() != null &&
                                        xzCustom.getCustomUser().getPortraitUri().trim().length() > 0) {
                                    headImageUrl = Constants.SERVER + "FILE" + xzCustom.getCustomUser().getPortraitUri();
                                    customPubPrice.setText(xzCustom.getCustomUser().getAccount());
                                }
                                ImageLoader.getInstance().displayImage(headImageUrl, customShopImage, Constants.imegeHeaderOptions);

                                // These lines dereference the custom user, the creation time and
                                // the address without null checks. A missing one throws into the
                                // catch below, which only logs, so the views updated before it
                                // keep their new values and the rest keep their old ones.
                                customShopName.setText(xzCustom.getCustomname() + "(" + xzCustom.getCustomUser().getUserName() + ")");
                                String pubTime = formatter.format(new Date(xzCustom.getCreatetime().longValue()));
                                customCreateTime.setText(pubTime);
                                // The address parts are joined with no separators between
                                // province, city, county and details, and the whole is wrapped in
                                // parentheses in front of the description.
                                customDesc.setText("(" + xzCustom.getXzUserAddress().getAddressprovince() +
                                        xzCustom.getXzUserAddress().getAddresscity() + xzCustom.getXzUserAddress().getAddresscounty() +
                                        xzCustom.getXzUserAddress().getAddressdetails() + ")" + xzCustom.getCustomdesc());
                                List<ImageInfo> imageUrlList = xzCustom.getListImages();

                                // Clearing first keeps images from piling up, because every
                                // refresh adds them again.
                                customImageContainer.removeAllViews();

                                // Each non-empty image URL gets its own wrap-content ImageView
                                // with 5 px of vertical padding, and the views are added in list
                                // order.
                                for (int i = 0; i < imageUrlList.size(); i++) {
                                    String imageUrl = imageUrlList.get(i).getUrl();
                                    if (imageUrl != null && !"".equals(imageUrl)) {
                                        imageUrl = Constants.SERVER + "FILE" + imageUrl;
                                        ImageView imageView = new ImageView(CustomDetailActivity.this);
                                        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        imageView.setLayoutParams(para);
                                        imageView.setPadding(0, 5, 0, 5);
                                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                        ImageLoader.getInstance().displayImage(imageUrl, imageView, Constants.imegeServiceOptions);
                                        customImageContainer.addView(imageView);


                                    }
                                }

                                // The account doubles as the phone number for the call button.
                                customTel = xzCustom.getCustomUser().getAccount();

                                // The catalog id is turned into a display name through
                                // AppUtils.getCatalogName and shown after the category label.
                                String type = AppUtils.getCatalogName(xzCustom.getCustomcatalogid());


                                custom_type.setText("所属分类: " + type);

                                // The bid, chat and call buttons are shown only to a logged-in
                                // user who did not create the request. A guest or the creator sees
                                // none of them, for example an owner viewing their own request
                                // gets no bid button.
                                if (MyApplication.getInstance().isLogin()) {
                                    if (xzCustom.getCreateuserid().equals(MyApplication.getInstance().getUserId_2())) {
                                        customdetail_price_btn.setVisibility(View.GONE);
                                        customdetail_link1_btn.setVisibility(View.GONE);
                                        customdetail_link2_btn.setVisibility(View.GONE);
                                    } else {
                                        customdetail_price_btn.setVisibility(View.VISIBLE);
                                        customdetail_link1_btn.setVisibility(View.VISIBLE);
                                        customdetail_link2_btn.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    customdetail_price_btn.setVisibility(View.GONE);
                                    customdetail_link1_btn.setVisibility(View.GONE);
                                    customdetail_link2_btn.setVisibility(View.GONE);
                                }


                                // A new adapter is built on every load from the bid list inside
                                // the request, replacing the previous one rather than updating it.
                                user = xzCustom.getCustomUser();
                                selectSellerListAdapter = new SelectSellerListAdapter(getApplicationContext(), xzCustom.getCustomBidList());

                                selectSellerListView.setAdapter(selectSellerListAdapter);
                                selectSellerListAdapter.notifyDataSetChanged();

                            }

                        }

                    } catch (Exception e) {
                        Log.e("customList", e.getMessage(), e);
                    }
                }

            }

            // Failures show nothing to the user; onFinish still ends the refresh.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


            }

        });

    }


    /**
     * Loads only the bids, passing customId as a query parameter rather than in the path, and
     * rebuilds the adapter from the returned array. Unlike getCustomData, it does not touch the
     * refresh spinner.
     */
    private void getCustomBidDataList(String customId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("customId", customId);


        AsyncHttpClientUtil.get("custom/getCustomBidByCustomId", requestParams, null, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                if (res != null && !"".equals(res.trim())) {
                    try {
                        JsonBean jb = JSON.parseObject(res, JsonBean.class);
                        if (jb != null && jb.getStatus().equals("1")) {
                            Log.i("customList---", jb.getContent());

                            // If the content is not a bid array, or parsing throws, the catch
                            // below logs the error and shows a "data fetch failed" toast, and the
                            // old list stays.
                            List<XzCustomBid> list = JSON.parseArray(jb.getContent(), XzCustomBid.class);

                            selectSellerListAdapter = new SelectSellerListAdapter(getApplicationContext(), list);

                            selectSellerListView.setAdapter(selectSellerListAdapter);
                            selectSellerListAdapter.notifyDataSetChanged();

                            Log.i("com.xz", "list size ========= " + list.size());
                        }
                    } catch (Exception e) {
                        Log.e("customList", e.getMessage());
                        Toast.makeText(CustomDetailActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


            }

        });
    }


    /**
     * Binds a request's bids to rows showing the bidder's shop image and name, the bid price and
     * the bid description. getCount and getItem use the list directly, so the list passed in must
     * not be null.
     */
    class SelectSellerListAdapter extends BaseAdapter {

        private Context context;
        private List<XzCustomBid> masterList;
        private LayoutInflater layoutInflater;

        private Handler selectSellerHandler;


        public SelectSellerListAdapter(Context context, List<XzCustomBid> parList) {
            super();
            masterList = parList;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list without calling notifyDataSetChanged, so the caller has to call it for
         * the rows to change.
         */
        public void setList(List<XzCustomBid> list) {
            this.masterList = list;
        }

        @Override
        public int getCount() {
            return masterList.size();
        }

        @Override
        public Object getItem(int i) {
            return masterList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the position, because bids have no numeric id used here.
            return i;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the usual holder pattern: a new row is inflated and its child views are cached
            // in the tag, while a recycled row reuses the cached holder.
            ViewHolder viewHolder = null;


            try {
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.item_list_selectseller, null);
                    viewHolder = new ViewHolder();
                    //初始化视图
                    viewHolder.selectsellerTvName = (TextView) convertView.findViewById(R.id.selectseller_tv_name);
                    viewHolder.selectsellerPriceValue = (TextView) convertView.findViewById(R.id.selectseller_price_value);
                    viewHolder.selectsellerIvImage = (ImageView) convertView.findViewById(R.id.selectseller_iv_image);
                    viewHolder.selectsellerTvDesc = (TextView) convertView.findViewById(R.id.selectseller_tv_desc);
                    viewHolder.selectsellerIvMobile = (ImageView) convertView.findViewById(R.id.selectseller_iv_mobile);
                    viewHolder.selectsellerIvCusservice = (ImageView) convertView.findViewById(R.id.selectseller_iv_cusservice);
                    viewHolder.selectsellerIvBug = (ImageView) convertView.findViewById(R.id.selectseller_iv_bug);

                    viewHolder.contorl_layout = (LinearLayout) convertView.findViewById(R.id.contorl_layout);


                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // The row's control bar is hidden on every bind, whatever the bid holds.
                viewHolder.contorl_layout.setVisibility(View.GONE);

                //获取相应的数据对象
                String imageUrl = "";
                final XzCustomBid xzCustomBid = masterList.get(position);
                // The shop belongs to the bidding user. If the bid has no user, this throws into
                // the catch at the end, and the row is returned without its data.
                final XzShop xzShop = xzCustomBid.getBidUser().getUserShop();

                if (xzShop != null) {
                    // The first shop image serves as the row's avatar. With no images the URL
                    // stays empty, and the header image options decide what is shown.
                    if (xzShop != null && xzShop.getListImages().size() > 0) {
                        imageUrl = Constants.SERVER + "FILE" + xzShop.getListImages().get(0).getUrl();
                    }
                    Log.i("com.xz", "imageUrl===========" + imageUrl);
                    Log.i("com.xz", "xzShop.getShopname()===========" + xzShop.getShopname());

                    //显示相应的数据
                    ImageLoader.getInstance().displayImage(imageUrl, viewHolder.selectsellerIvImage, Constants.imegeHeaderOptions);
                    viewHolder.selectsellerTvName.setText(xzShop.getShopname());
                    // The price is shown after the "报价:" label, exactly as the server sent it.
                    viewHolder.selectsellerPriceValue.setText("报价:" + xzCustomBid.getBidprice());
                    viewHolder.selectsellerTvDesc.setText(xzCustomBid.getBiddesc());

                }


                // Compares the request owner's id with the logged-in user's id. Only when they
                // match does tapping the shop image open a private chat with the bidder, and
                // tapping the description open the order submission screen for that bid.
                if (xzCustomBid.getXzCustom().getCustomUser().getId().equals(MyApplication.getInstance().getUserId_2())) {

                    viewHolder.selectsellerIvImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (RongIM.getInstance() != null) {
                                RongIM.getInstance().startConversation(CustomDetailActivity.this, Conversation.ConversationType.PRIVATE, xzCustomBid.getBidUser().getAccount(), xzCustomBid.getBidUser().getUserName());
                            }

                        }
                    });

                    viewHolder.selectsellerTvDesc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            /*进入订单提交页*/
                            String bidId = xzCustomBid.getId();

                            // The order screen gets the bid id and orderType "custom" as extras.
                            Intent intentSubmit = new Intent(CustomDetailActivity.this, CustomOrderSubmitActivity.class);
                            Bundle intentBundle = new Bundle();
                            intentBundle.putString("bidId", bidId);
                            intentBundle.putString("orderType", "custom");
                            intentSubmit.putExtras(intentBundle);
                            startActivity(intentSubmit);
                        }
                    });

                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            return convertView;

        }

        /**
         * Holds the row's child views so that recycled rows skip the findViewById lookups. The
         * mobile, customer-service and extra image views are looked up and cached, but getView
         * never uses them after that.
         */
        protected class ViewHolder {
            private TextView selectsellerTvName;
            private TextView selectsellerPriceValue;
            private ImageView selectsellerIvImage;
            private TextView selectsellerTvDesc;
            private ImageView selectsellerIvMobile;
            private ImageView selectsellerIvCusservice;
            private ImageView selectsellerIvBug;


            private LinearLayout contorl_layout;
        }
    }


}
