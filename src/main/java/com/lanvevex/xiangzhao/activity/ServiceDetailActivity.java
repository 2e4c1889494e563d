/*
 * Shows one service's details, loaded from the server by the id in the launching intent, and lets
 * the user favourite it, add it to a locally stored shopping cart, chat with its provider, open
 * its shop or reviews, and start an order. onCreate binds the views and click handlers, then calls
 * doGetServiceById. That method's success callback stores the parsed XzService in xs, derives the
 * shop, chat and image fields from it, fills the page through updateServiceData and sets the
 * favourite button from the returned flag. Adding to the cart plays a delayed animation, and the
 * cart row is written through the local DAO session only when that animation ends. The favourite
 * state lives in isCollectioned, which the request callbacks change and switchCollectionBtn
 * mirrors onto the icon's selected state.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.seller.ShopDetailActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.db.DaoSession;
import com.lanvevex.xiangzhao.db.ShoppingCart;
import com.lanvevex.xiangzhao.db.ShoppingCartDao;
import com.lanvevex.xiangzhao.holder.NetworkImageHolderView;
import com.lanvevex.xiangzhao.model.ImageInfo;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCollection;
import com.lanvevex.xiangzhao.model.XzService;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.view.BadgeView;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so one onClick switch on the view id handles the back button,
 * favourite icon, shop row, customer row, comment row, cart button and submit button.
 */
public class ServiceDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tvBarTitle;
    private ImageButton btnBack;
    private ConvenientBanner convenientBanner;

    private TextView servicedetailServiceName;// 服务名
    private TextView servicedetailServicePrice;// 服务价格
    private TextView servicedetailPromise1;// 承诺服务项目1
    private TextView servicedetailPromise2;// 承诺服务项目2
    private TextView servicedetailPromise3;// 承诺服务项目3
    private TextView servicedetailSale1;
    private TextView servicedetailSale2;
    private TextView servicedetailServiceinfoText;// 服务描述
    private TextView servicedetailBuyinfoText;// 购买说明
    private RelativeLayout servicedetailShopLayout;// 店铺信息
    private ImageView servicedetailShopImage;
    private TextView commentText;// 网友评价数
    private ImageView servicedetailCollectionImage;// 收藏
    private RelativeLayout servicedetailCustomerLayout;// 客服信息
    private ImageView servicedetailCustomerImage;
    private RelativeLayout servicedetailIntoCartLayout;// 加入购物车
    private RelativeLayout servicedetailSubmitLayout;//提交订单
    private TextView servicedetailServicetimeText;// 服务时间

    private RelativeLayout servicedetailCommentLayout;// 评价布局

    private LinearLayout promise1;

    /**
     * Id read from the launching intent; used in the request path, the cart lookup, the favourite
     * record and the order extras. Stays null when the intent carries no extras.
     */
    private String serviceId;
    /**
     * Set only when the loaded service has a shop; the shop row refuses to navigate while it is
     * null.
     */
    private String shopId;// 店铺信息
    private String shopName;// 店铺信息
    /**
     * Shop start and end times joined by a hyphen, e.g. start 08:00 and end 18:00 give
     * "08:00-18:00"; it must be set before updateServiceData reads it.
     */
    private String serviceTimeText;

    private BadgeView cartBadgeView;

    /**
     * Last successfully loaded service; null until the first load succeeds, which the add-to-cart
     * click checks before animating.
     */
    private XzService xs;

    private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView mScrollView;

    private PopupWindow mPopupWindow;

    private DisplayImageOptions imegeOptions = null;
    /**
     * Only 0 (not favourited) and 1 (favourited) are ever assigned; doCollectionService branches
     * on it and switchCollectionBtn renders it.
     */
    private int isCollectioned = 0;// 是否已收藏，默认为0
    private String serviceName = "";
    /**
     * Taken from the service response and used as the target id of the private chat with the
     * provider.
     */
    private String token;// 服务者的用户token
    private String serviceUserName = "";// 服务者用户

    /**
     * Session for the local database that holds the shopping cart rows.
     */
    private DaoSession daoSession;

    // 动画相关变量
    private ImageView mAnimImageView;// 显示图片
    private Animation mAnimation;// 动画对象
    /**
     * Full URL of the first service image, or empty when there are none; it is shown in the flying
     * cart icon and saved with a new cart row.
     */
    private String serviceShoppingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicedetail);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Both extras are read only when the intent has a bundle; otherwise the title keeps
            // its empty default and serviceId stays null.
            serviceName = bundle.get("serviceName").toString();
            serviceId = bundle.getString("serviceId");
        }

        daoSession = MyApplication.getDaoSession(getApplicationContext());

        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText(serviceName);

        // The banner is made square at the display width, e.g. a 1080-pixel-wide screen gives a
        // 1080 by 1080 banner.
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width, width);

        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        // Hidden until updateServiceData finds at least one image to show.
        convenientBanner.setVisibility(View.GONE);
        convenientBanner.setLayoutParams(layoutParams);
        servicedetailServiceName = (TextView) findViewById(R.id.servicedetail_service_name);
        servicedetailServicePrice = (TextView) findViewById(R.id.servicedetail_service_price);

        servicedetailPromise1 = (TextView) findViewById(R.id.servicedetail_promise_1);
        servicedetailPromise2 = (TextView) findViewById(R.id.servicedetail_promise_2);
        servicedetailPromise3 = (TextView) findViewById(R.id.servicedetail_promise_3);

        servicedetailSale1 = (TextView) findViewById(R.id.servicedetail_sale_1);
        servicedetailSale2 = (TextView) findViewById(R.id.servicedetail_sale_2);

        servicedetailServiceinfoText = (TextView) findViewById(R.id.servicedetail_serviceinfo_text);
        servicedetailBuyinfoText = (TextView) findViewById(R.id.servicedetail_buyinfo_text);

        servicedetailShopLayout = (RelativeLayout) findViewById(R.id.servicedetail_shop_layout);
        servicedetailShopImage = (ImageView) findViewById(R.id.servicedetail_shop_image);

        commentText = (TextView) findViewById(R.id.servicedetail_evaluation_comment);
        servicedetailCollectionImage = (ImageView) findViewById(R.id.servicedetail_collection_image);
        servicedetailCustomerLayout = (RelativeLayout) findViewById(R.id.servicedetail_customer_layout);
        servicedetailCustomerImage = (ImageView) findViewById(R.id.servicedetail_customer_image);
        servicedetailIntoCartLayout = (RelativeLayout) findViewById(R.id.servicedetail_intocart_layout);
        servicedetailSubmitLayout = (RelativeLayout) findViewById(R.id.servicedetail_submit_layout);

        servicedetailCommentLayout = (RelativeLayout) findViewById(R.id.servicedetail_layout_comment);
        servicedetailServicetimeText = (TextView) findViewById(R.id.servicedetail_servicetime_text);

        // The cart and submit buttons are not kept in fields; they are only wired to onClick here.
        findViewById(R.id.servicedetail_intocart_btn).setOnClickListener(this);
        findViewById(R.id.servicedetail_submit_btn).setOnClickListener(this);
        servicedetailShopLayout.setOnClickListener(this);
        servicedetailCollectionImage.setOnClickListener(this);
        servicedetailCustomerLayout.setOnClickListener(this);

        servicedetailCommentLayout.setOnClickListener(this);

        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.servicedetail_refresh_scrollview);
        // Pull gestures are disabled, so the widget acts as a plain scroll view; its inner
        // ScrollView is kept to scroll the page to the top.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        mScrollView = mPullRefreshScrollView.getRefreshableView();

        initData();

        // 将商品详情滚动条至最顶端
        mScrollView.smoothScrollTo(0, 0);

        // 初始化动画相关对象
        mAnimImageView = (ImageView) findViewById(R.id.cart_anim_icon);
        // The animation plays on the hidden cart icon view, which the add-to-cart click makes
        // visible first.
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
        // 为动画设置监听事件
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The cart write happens here rather than in the click handler, so it runs only after
            // both the one-second delay and the animation have finished.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 写入购物车数据库并更新购物车角标
                insertIntoLocalDb();
                // The badge count is raised only when a badge view is set.
                if (cartBadgeView != null) {
                    cartBadgeView.setBadgeCount(cartBadgeView.getBadgeCount() + 1);
                }
                // Hides the icon again so it is not left at the animation's end position.
                mAnimImageView.setVisibility(View.INVISIBLE);
            }
        });

        // The load starts after the animation icon view is bound, because the success callback
        // loads the first image into that view.
        doGetServiceById(serviceId);
    }

    /**
     * 将当前服务插入购物车数据库，成功返回当前购物车服务数量
     */
    public long insertIntoLocalDb() {
        // Looks up existing cart rows for this service id; only the first match is used.
        List<ShoppingCart> scs = daoSession.getShoppingCartDao().queryBuilder()
                .where(ShoppingCartDao.Properties.ServiceId.eq(serviceId))
                .build().list();
        // An existing row gets its quantity raised by one; otherwise a new row with quantity 1
        // copies name, image, price and unit from the loaded service, so xs must be non-null here.
        if (scs.size() > 0) {
            ShoppingCart sc = scs.get(0);
            sc.setServiceSellNum(sc.getServiceSellNum() + 1);
            daoSession.getShoppingCartDao().update(sc);
        } else {
            ShoppingCart sc = new ShoppingCart();
            sc.setServiceId(serviceId);
            sc.setServiceSellNum(1);
            sc.setSerivceImage(serviceShoppingImage);
            sc.setServiceName(serviceName);
            sc.setServicePrice(xs.getServiceprice().doubleValue());
            sc.setServicePriceUnit(xs.getServiceunitid());
            daoSession.getShoppingCartDao().insert(sc);
        }

        // count() is the number of rows, that is, distinct services, not the summed quantities:
        // adding the same service twice leaves one row with quantity 2 and returns 1.
        return daoSession.getShoppingCartDao().count();
    }

    /**
     * 从本地数据库中获取需要展示的购物数量，返回
     */
    public long getShoppingCartCountFromLocalDb() {
        // Same row count as insertIntoLocalDb returns, so each service counts once whatever its
        // quantity.
        return daoSession.getShoppingCartDao().count();
    }

    /**
     * Each image path is prefixed with the server base and "FILE" to form a full URL. The banner
     * is filled only when at least one URL results. The text fields come from the service, with
     * null descriptions shown as empty text.
     */
    public void updateServiceData(XzService xs) {
        List<String> serviceImageList = new ArrayList<String>();
        Log.i("com.xz", "serviceImageList size ====="
                + serviceImageList.size());
        if (xs.getListImages() != null) {
            for (ImageInfo ii : xs.getListImages()) {
                String url = Constants.SERVER + "FILE" + ii.getUrl();
                serviceImageList.add(url);
                Log.i("com.xz", "IMAGE Url() =====" + url);
            }
        }
        // With no images the banner stays hidden; otherwise it pages through the URLs with dot
        // indicators and turns every 5000 ms.
        if (serviceImageList.size() > 0) {
            convenientBanner.setVisibility(View.VISIBLE);
            convenientBanner
                    .setPages(
                            new CBViewHolderCreator<NetworkImageHolderView>() {
                                @Override
                                public NetworkImageHolderView createHolder() {
                                    // Each page holder gets a handler that holds this activity
                                    // only weakly.
                                    return new NetworkImageHolderView(
                                            new ServiceDetailtHandler(
                                                    ServiceDetailActivity.this));
                                }
                            }, serviceImageList)
                    // 设置点点
                    .setPageIndicator(
                            new int[] { R.mipmap.ic_dot_default,
                                    R.mipmap.ic_dot_selected })
                    .setPageTransformer(
                            ConvenientBanner.Transformer.DefaultTransformer);
            // 开始滚动
            convenientBanner.startTurning(5000);
        }

        servicedetailServiceName.setText(xs.getServicename());
        // 价格值
        servicedetailServicePrice.setText(xs.getServiceprice() + " "
                + xs.getServiceunitid());
        // This promise line is a fixed label, not taken from the service.
        servicedetailPromise1.setText("未服务随时退款");
        servicedetailServiceinfoText.setText((xs.getServicedesc() == null ? ""
                : xs.getServicedesc()));
        servicedetailBuyinfoText
                .setText(xs.getServicebuydesc() == null ? "" : xs
                        .getServicebuydesc());
        // The review count is wrapped in the label, e.g. 12 reviews shows 网友评价(12).
        commentText.setText("网友评价(" + xs.getEvaCount() + ")");
        // Reads the field that doGetServiceById prepares before calling this method.
        servicedetailServicetimeText.setText(serviceTimeText);

    }

    /**
     * 收藏与取消收藏服务
     *
     * @param serviceId
     */
    private void doCollectionService(final String serviceId) {
        // Toggles on the current flag: 1 removes the favourite by its server-side id, 0 creates a
        // new favourite record.
        if (isCollectioned == 1) {
            Log.i("com.xz", "取消收藏服务：" + xs.getCollectedId());
            RequestParams requestParams = new RequestParams();
            // The favourite's own id, taken from the loaded service, identifies the record to
            // remove, so this branch needs xs to be loaded.
            requestParams.put("id", xs.getCollectedId());
            AsyncHttpClientUtil.post("collection/remove", requestParams, null,
                    new TextHttpResponseHandler() {

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String res) {
                            if (res != null && !"".equals(res.trim())) {
                                try {
                                    JsonBean jb = JSON.parseObject(res, JsonBean.class);
                                    if (jb != null) {
                                        // Status "1" means removed, so the flag drops to 0; any
                                        // other status keeps the button selected. Parse errors
                                        // show the failure toast instead.
                                        if (jb.getStatus().equals("1")) {
                                            isCollectioned = 0;
                                            switchCollectionBtn();
                                        } else {
                                            isCollectioned = 1;
                                            switchCollectionBtn();
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(ServiceDetailActivity.this,
                                            "取消收藏失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            Toast.makeText(ServiceDetailActivity.this, "取消收藏失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Log.i("doCollectionService", "获取Service-" + serviceId);

            RequestParams requestParams = new RequestParams();
            // Builds the favourite record with the service id as target, type 0, status 0, the
            // current user and the current time in milliseconds; it is sent as one JSON string
            // parameter.
            XzCollection xzCollection = new XzCollection();
            xzCollection.setCollectionid(serviceId);
            xzCollection.setCollectiontype(0);
            xzCollection.setStatus(0);
            xzCollection.setCollectionuserid(myApplication.getUserId_2());
            xzCollection.setCollectiontime(System.currentTimeMillis());

            requestParams.put("collectionJson",
                    JSON.toJSONString(xzCollection));
            AsyncHttpClientUtil.get("collection/doCollention", requestParams,
                    null, new TextHttpResponseHandler() {

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            getBaseDialog().dismiss();
                            // onFinish runs after success or failure; it hides the progress dialog
                            // and re-renders the button from whatever flag the callbacks left.
                            switchCollectionBtn();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            getBaseDialog().setMessage("收藏中...");
                            getBaseDialog().show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String res) {
                            Log.i("doCollectionService--", res);
                            if (res != null && !"".equals(res.trim())) {
                                JsonBean jb = JSON.parseObject(res, JsonBean.class);
                                if (jb.getStatus() != null
                                        && jb.getStatus().equals("1")) {
                                    // On success the service is reloaded instead of setting the
                                    // flag directly, so both the flag and the collected id needed
                                    // for a later removal come from the fresh response.
                                    doGetServiceById(serviceId);
                                } else {
                                    // Any other status leaves the service marked as not
                                    // favourited.
                                    isCollectioned = 0;
                                    switchCollectionBtn();
                                }
                            }
                        }

                        // A failed request leaves the flag unchanged; onFinish still re-renders
                        // the button.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                        }
                    });
        }

    }

    /**
     * 服务 查询
     *
     * @param serviceId
     */
    private void doGetServiceById(String serviceId) {
        Log.i("doGetServiceById", "获取Service-" + serviceId);

        RequestParams requestParams = new RequestParams();
        // The current user id goes with the request, and the isCollected flag in the response
        // drives the favourite button.
        requestParams.put("userId", myApplication.getUserId_2());
        AsyncHttpClientUtil.get("service/getService/" + serviceId,
                requestParams, null, new TextHttpResponseHandler() {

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
                    public void onSuccess(int statusCode, Header[] headers,
                                          String res) {
                        Log.i("doGetServiceById--", res);
                        // Two failure levels: an empty body shows the generic load-failure toast,
                        // while a parsed body whose status is not "1" shows the server's own
                        // message.
                        if (res != null && !"".equals(res.trim())) {
                            JsonBean jb = JSON.parseObject(res, JsonBean.class);
                            if (jb.getStatus() != null
                                    && jb.getStatus().equals("1")) {
                                // The content field is itself a JSON string, parsed a second time
                                // into the service model.
                                xs = JSON.parseObject(jb.getContent(),
                                        XzService.class);

                                // First image URL, built the same way as the banner URLs; an empty
                                // image list gives an empty string, for which bannerOptions shows
                                // the placeholder cart icon.
                                serviceShoppingImage = (xs.getListImages() == null || xs
                                        .getListImages().size() <= 0) ? ""
                                        : (Constants.SERVER + "FILE" + xs
                                        .getListImages().get(0).getUrl());
                                // 初始化mAnimImageView，用于动画相关
                                ImageLoader.getInstance().displayImage(
                                        serviceShoppingImage, mAnimImageView,
                                        bannerOptions);

                                // Without a shop, shopId and shopName keep their previous values,
                                // which start as null.
                                if (xs.getServiceShop() != null) {
                                    shopId = xs.getServiceShop().getId();
                                    shopName = xs.getServiceShop()
                                            .getShopname();
                                }

                                // Provider token and name used later to open the private chat.
                                token = xs.getServiceUserToken();
                                serviceUserName = xs.getServiceUserName();
                                // The service-time text is rebuilt only when a shop is present;
                                // otherwise the previous value stays.
                                if (xs.getServiceShop() != null) {
                                    serviceTimeText = xs.getServiceShop()
                                            .getShopservicestarttime()
                                            + "-"
                                            + xs.getServiceShop()
                                            .getShopserviceendtime();
                                }
                                // Called only after the shop fields and serviceTimeText are set,
                                // because it reads serviceTimeText.
                                updateServiceData(xs);
                                // The server's collected flag overwrites the local flag, so each
                                // reload resyncs the button.
                                if (xs.isCollected()) {
                                    isCollectioned = 1;
                                    switchCollectionBtn();
                                } else {
                                    isCollectioned = 0;
                                    switchCollectionBtn();
                                }

                                Log.i("doGetServiceById--", jb.getContent());
                            } else {
                                Toast.makeText(ServiceDetailActivity.this,
                                        jb.getMessage(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(ServiceDetailActivity.this, "加载失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Toast.makeText(ServiceDetailActivity.this, "加载失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void initData() {

    }

    /**
     * Maps the flag onto the icon's selected state: 0 is unselected, any other value is selected.
     */
    public void switchCollectionBtn() {
        if (isCollectioned == 0) {
            servicedetailCollectionImage.setSelected(false);
        } else {
            servicedetailCollectionImage.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_main_bar_back:
                finish();
                break;

            case R.id.servicedetail_collection_image:
                doCollectionService(serviceId);
                break;

            case R.id.servicedetail_layout_comment:
                Intent commentIntent = new Intent(this,
                        ServiceEvaluationListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("serviceId", serviceId);
                commentIntent.putExtras(bundle);
                startActivity(commentIntent);
                break;
            case R.id.servicedetail_shop_layout:
                // shopId is null until a loaded service with a shop arrives, so an early tap only
                // shows the error toast.
                if (shopId == null) {
                    Toast.makeText(this, "店铺数据错误", Toast.LENGTH_SHORT).show();
                } else {
                    Intent shopIntent = new Intent(this,
                            ShopDetailActivity.class);
                    Bundle shopBundle = new Bundle();
                    shopBundle.putString("shopName", shopName);
                    shopBundle.putString("shopId", shopId);
                    shopIntent.putExtras(shopBundle);
                    startActivity(shopIntent);
                }
                break;
            case R.id.servicedetail_customer_layout:
                // Chat requires a login; a logged-out user is sent to the login screen and the
                // click ends there.
                if (!myApplication.isLogin()) {
                    Toast.makeText(this, "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this,
                            LoginAccountActivity.class);
                    startActivity(intent);
                    return;
                }

                if (RongIM.getInstance() != null) {
                    // The provider's token is the target id and the provider's name the title of
                    // the private conversation.
                    RongIM.getInstance().startConversation(this,
                            Conversation.ConversationType.PRIVATE, token,
                            serviceUserName);
                }
                break;

            case R.id.servicedetail_intocart_btn:
                // 服务未加载成功时不能加入购物车
                if (xs == null) {
                    break;
                }
                // The animation starts one second after the tap on a new main-thread Handler, and
                // the cart row is written only when it ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 开始执行动画
                        mAnimImageView.setVisibility(View.VISIBLE);
                        mAnimImageView.startAnimation(mAnimation);
                    }
                }, 1000);

                // The broadcast announcing one added item goes out at once, before the delayed
                // database write.
                Intent i = new Intent("com.xiangzhao.shoppingCart");
                Bundle bundle2 = new Bundle();
                bundle2.putInt("cartCount", 1);
                i.putExtras(bundle2);
                sendBroadcast(i);
                break;

            case R.id.servicedetail_submit_btn:
                // 提交订单
                if (!myApplication.isLogin()) {
                    // Ordering requires a login, checked before the payment setup.
                    Toast.makeText(this, "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this,
                            LoginAccountActivity.class);
                    startActivity(intent);
                    return;
                }


                // A missing or blank signature sends the user to set up a payment password first
                // instead of opening the order screen.
                if (MyApplication.getInstance().getSignature() == null
                        || MyApplication.getInstance().getSignature().trim()
                        .length() <= 0) {
                    Intent intent = new Intent(this, MyWalletSettingResetPass1Activity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("title", "初始化支付密码");
                    intent.putExtras(bundle1);
                    startActivity(intent);
                } else {
                    Intent intentSubmit = new Intent(this, OrderSubmitActivity.class);
                    Bundle intentBundle = new Bundle();
                    // The order screen takes an array of service ids; here the array holds only
                    // this service.
                    intentBundle.putStringArray("serviceIds", new String[]{serviceId});
                    intentSubmit.putExtras(intentBundle);
                    startActivity(intentSubmit);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Holds the activity through a WeakReference, so a handler kept by the banner pages does not
     * by itself keep a finished activity alive.
     */
    class ServiceDetailtHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        ServiceDetailtHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData();

            Activity activity = mActivityReference.get();
            switch (msg.what) {
                default:
                    break;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops auto-paging while the screen is not in the foreground.
        convenientBanner.stopTurning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes auto-paging at the same 5000 ms interval used when the banner is filled.
        convenientBanner.startTurning(5000);
    }


    /**
     * Used for the cart animation icon: empty or failed URLs show the cart icon resource, images
     * are cached in memory and on disk, and the 360 radius rounds the corners. It is created with
     * the instance, so it exists before any load callback uses it.
     */
    DisplayImageOptions bannerOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.cart_anim_icon)
            .showImageOnFail(R.mipmap.cart_anim_icon).cacheInMemory(true)
            .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(360))
            .imageScaleType(ImageScaleType.EXACTLY).build();
}
