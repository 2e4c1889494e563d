/*
 * Builds the user's profile page inside MainActivity: nickname, round header image, six
 * order-count badges, and entries that open the order, wallet, shop, favourite, address and
 * setting screens. onViewCreated looks up the views, routes every clickable one to the shared
 * onClick, attaches the badges and registers a broadcast receiver. onStart and pull-to-refresh
 * call getData, which reloads the header and fills the badges from the user/getUserStatusCount
 * response. The receiver redraws nickname, header, badges and the open-shop versus seller-entry
 * choice when a broadcast arrives. Login and seller state are read from MyApplication, and all
 * entries except the header image send logged-out users to a login screen after a toast.
 */
package com.lanvevex.xiangzhao.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.CommonAddressListActivity;
import com.lanvevex.xiangzhao.activity.LoginAccountActivity;
import com.lanvevex.xiangzhao.activity.LoginSMSActivity;
import com.lanvevex.xiangzhao.activity.MainActivity;
import com.lanvevex.xiangzhao.activity.MyCollectionActivity;
import com.lanvevex.xiangzhao.activity.MyOrderActivity;
import com.lanvevex.xiangzhao.activity.MyOrderRefundActivity;
import com.lanvevex.xiangzhao.activity.MyWalletActivity;
import com.lanvevex.xiangzhao.activity.MyWalletSettingResetPass1Activity;
import com.lanvevex.xiangzhao.activity.PersonInfoActivity;
import com.lanvevex.xiangzhao.activity.SettingActivity;
import com.lanvevex.xiangzhao.activity.seller.OpenShopActivity;
import com.lanvevex.xiangzhao.activity.seller.SellerHomeActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.OrderStatusBuyerBean;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.view.BadgeView;

import cz.msebera.android.httpclient.Header;

/**
 * Acts as its own click listener, so every tappable row is dispatched through the single switch in
 * onClick by view id.
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * Public so code outside the fragment can reach the shared title bar text; it is set to the
     * fragment's title in initMainActivityBar.
     */
    public TextView tvBarTitle;
    /**
     * First taken from MainActivity in onAttach, then replaced with the activity's Application in
     * onViewCreated; onStart, getData, onClick and the receiver all read login, user and shop
     * state through it.
     */
    private MyApplication myApplication;
    private ScrollView mScrollView;
    /**
     * Outer pull-to-refresh wrapper; getData's response handler calls onRefreshComplete on it, so
     * it must be assigned before getData first runs.
     */
    private PullToRefreshScrollView mPullRefreshScrollView;
    private PullToRefreshListView mRefreshListView;
    /**
     * Set by the cast in onAttach; onClick's open-shop branch reads its myApplication field.
     */
    private MainActivity mainActivity;

    private RelativeLayout meLayoutInfo;
    private ImageView meImgMeHead;
    private TextView meTextMeNick;
    private LinearLayout meTvMyorderLayout;
    private LinearLayout meTvMycustomLayout;
    private LinearLayout meTvOrderDfkLayout;
    private LinearLayout meTvOrderDfwLayout;
    private LinearLayout meTvOrderDqrLayout;
    private LinearLayout meTvOrderTkLayout;
    /**
     * The open-shop entry and the seller entry below are shown as alternatives; onViewCreated and
     * the receiver decide which is visible from isSeller and getShopId.
     */
    private RelativeLayout meLayoutMeopenshop;
    private RelativeLayout meLayoutMebusinees;
    private RelativeLayout meLayoutMewallet;
    private TextView me_tv_myorder;
    private TextView me_tv_mycustom;
    private ImageView me_img_dfk;
    private ImageView me_img_dfw;
    private ImageView me_img_dqr;
    private ImageView me_img_tk;
    private RelativeLayout meLayoutMefavorite;
    private RelativeLayout meLayoutMeaddress;
    private RelativeLayout meLayoutMesetting;
    /**
     * The six badges are created in initBadge, filled by getData from the server counts and set
     * back to zero by the receiver when msgType is 32.
     */
    private BadgeView dfkBadge;
    private BadgeView dfwBadge;
    private BadgeView dqrBadge;
    private BadgeView tkBadge;
    private BadgeView orderBadge;
    private BadgeView customBadge;
    /**
     * Kept in a field so onDestroyView can unregister the same instance that onViewCreated
     * registered.
     */
    private UserInfoReceiver userInfoReceiver;
    /**
     * These lookups run on every call instead of being cached; getView() returns null before
     * onCreateView returns and after the view is destroyed, so they only work while the view
     * exists.
     */
    private View getMeTextRedMebusinees() {
        return getView().findViewById(R.id.me_text_red_mebusinees);
    }
    private View getMeTextRedMewallet() {
        return getView().findViewById(R.id.me_text_red_mewallet);
    }
    private View getMeTextRedMefavorite() {
        return getView().findViewById(R.id.me_text_red_mefavorite);
    }
    private View getMeTextRedMeaddress() {
        return getView().findViewById(R.id.me_text_red_meaddress);
    }
    private View getMeTextRedMesetting() {
        return getView().findViewById(R.id.me_text_red_mesetting);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MainActivity; attaching this fragment to any other activity makes the
        // cast throw a ClassCastException.
        this.mainActivity = (MainActivity) activity;
        myApplication = mainActivity.myApplication;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated, so the badges and the refresh view that getData's
        // callback touches already exist; the profile is reloaded every time the fragment becomes
        // visible again.
        getData();
        Log.i("MeFragment-onStart","(this.myApplication.isSeller()="+myApplication.isSeller()+"--"+myApplication.getShopId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, null);
        return view;
    }

    /**
     * Every badge is anchored to the top-right corner of its row with a red background; the two
     * summary rows (all orders and custom) get a right margin of 40 against 10 for the four status
     * rows, giving their wider layouts a different inset.
     */
    public void initBadge(){
        dfkBadge = new BadgeView(getActivity());
        dfkBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        dfkBadge.setBackground(360, Color.RED);
        dfkBadge.setBadgeMargin(0, 2, 10, 0);
        dfkBadge.setTargetView(meTvOrderDfkLayout);
        dfwBadge = new BadgeView(getActivity());
        dfwBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        dfwBadge.setBackground(360, Color.RED);
        dfwBadge.setBadgeMargin(0, 2, 10, 0);
        dfwBadge.setTargetView(meTvOrderDfwLayout);
        dqrBadge = new BadgeView(getActivity());
        dqrBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        dqrBadge.setBackground(360, Color.RED);
        dqrBadge.setBadgeMargin(0, 2, 10, 0);
        dqrBadge.setTargetView(meTvOrderDqrLayout);
        tkBadge = new BadgeView(getActivity());
        tkBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        tkBadge.setBackground(360, Color.RED);
        tkBadge.setBadgeMargin(0, 2, 10, 0);
        tkBadge.setTargetView(meTvOrderTkLayout);
        orderBadge = new BadgeView(getActivity());
        orderBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        orderBadge.setBackground(360, Color.RED);
        orderBadge.setBadgeMargin(0, 2, 40, 0);
        orderBadge.setTargetView(meTvMyorderLayout);
        customBadge = new BadgeView(getActivity());
        customBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        customBadge.setBackground(360, Color.RED);
        customBadge.setBadgeMargin(0, 2, 40, 0);
        customBadge.setTargetView(meTvMycustomLayout);
    }

    /**
     * Order of steps matters: the views are looked up before initBadge attaches badges to them,
     * and the receiver is registered only after the fields its onReceive writes to have been
     * assigned.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both helpers read from the inflated view, so they run before any field below is used.
        initMainActivityBar(view);
        initHomeRefreshScrollView(view);
        meLayoutInfo = (RelativeLayout) view.findViewById(R.id.me_layout_info);
        meImgMeHead = (ImageView) view.findViewById(R.id.me_img_me_head);
        meTextMeNick = (TextView) view.findViewById(R.id.me_text_me_nick);
        meTvMyorderLayout = (LinearLayout) view.findViewById(R.id.me_tv_myorder_layout);
        meTvMycustomLayout = (LinearLayout) view.findViewById(R.id.me_tv_mycustom_layout);
        meTvOrderDfkLayout = (LinearLayout) view.findViewById(R.id.me_tv_order_dfk_layout);
        meTvOrderDfwLayout = (LinearLayout) view.findViewById(R.id.me_tv_order_dfw_layout);
        meTvOrderDqrLayout = (LinearLayout) view.findViewById(R.id.me_tv_order_dqr_layout);
        meTvOrderTkLayout = (LinearLayout) view.findViewById(R.id.me_tv_order_tk_layout);
        meLayoutMeopenshop = (RelativeLayout) view.findViewById(R.id.me_layout_meopenshop);
        meLayoutMebusinees = (RelativeLayout) view.findViewById(R.id.me_layout_mebusinees);
        meLayoutMewallet = (RelativeLayout) view.findViewById(R.id.me_layout_mewallet);
        me_tv_myorder = (TextView) view.findViewById(R.id.me_tv_myorder);
        me_tv_mycustom = (TextView) view.findViewById(R.id.me_tv_mycustom);
        me_img_dfk = (ImageView) view.findViewById(R.id.me_img_dfk);
        me_img_dfw = (ImageView) view.findViewById(R.id.me_img_dfw);
        me_img_dqr = (ImageView) view.findViewById(R.id.me_img_dqr);
        me_img_tk = (ImageView) view.findViewById(R.id.me_img_tk);
        meLayoutMefavorite = (RelativeLayout) view.findViewById(R.id.me_layout_mefavorite);
        meLayoutMeaddress = (RelativeLayout) view.findViewById(R.id.me_layout_meaddress);
        meLayoutMesetting = (RelativeLayout) view.findViewById(R.id.me_layout_mesetting);
        // The header image is clickable, but the nickname text is not given a listener.
        meImgMeHead.setOnClickListener(this);
        meTvMyorderLayout.setOnClickListener(this);
        meTvMycustomLayout.setOnClickListener(this);
        meTvOrderDfkLayout.setOnClickListener(this);
        meTvOrderDfwLayout.setOnClickListener(this);
        meTvOrderDqrLayout.setOnClickListener(this);
        meTvOrderTkLayout.setOnClickListener(this);
        meLayoutMeopenshop.setOnClickListener(this);
        meLayoutMebusinees.setOnClickListener(this);
        meLayoutMewallet.setOnClickListener(this);
        meLayoutMefavorite.setOnClickListener(this);
        meLayoutMeaddress.setOnClickListener(this);
        meLayoutMesetting.setOnClickListener(this);
        initBadge();
        myApplication = (MyApplication) getActivity().getApplication();
        // The receiver is registered here and unregistered in onDestroyView, so it lives exactly
        // as long as the views it updates.
        getActivity().registerReceiver(userInfoReceiver = new UserInfoReceiver(), new IntentFilter("com.xiangzhao.userLogin"));
        // Logged-in state fills in the header from cached application data right away, before
        // getData's network request returns.
        if (myApplication.isLogin()) {
            String userName = myApplication.getUserName();
            String userHeader= myApplication.getUserPortraitUri();
            // An empty or null name leaves the nickname text as the layout defines it.
            if (userName != null && !"".equals(userName)) {
                meTextMeNick.setText(userName);
            }
            if (userHeader != null && !"".equals(userHeader)) {
                // The image URL is the server base, then the literal FILE, then the stored
                // portrait path; for a path of /a.png the result is SERVER + "FILE/a.png".
                ImageLoader.getInstance()
                        .displayImage(Constants.SERVER + "FILE"+userHeader, meImgMeHead,
                                Constants.imegeHeaderRoundOptions);
            }else{
                meImgMeHead.setImageDrawable(getResources().getDrawable(R.mipmap.default_user_head));
            }
            Log.i("MeFragment","(this.myApplication.isSeller()="+myApplication.isSeller()+"--"+myApplication.getShopId());
            // A user counts as a seller here only when isSeller is true and a shop id is present;
            // a seller flag without a shop id still shows the open-shop entry.
            if(myApplication.isSeller() && myApplication.getShopId()!=null) {
                meLayoutMeopenshop.setVisibility(View.GONE);
                meLayoutMebusinees.setVisibility(View.VISIBLE);
            }else{
                meLayoutMeopenshop.setVisibility(View.VISIBLE);
                meLayoutMebusinees.setVisibility(View.GONE);
            }
        }else{
            // When logged out only the seller entry is hidden; the open-shop entry keeps the
            // visibility set in the layout.
            meLayoutMebusinees.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initMainActivityBar(View view) {
        tvBarTitle = (TextView) view.findViewById(R.id.tv_title_bar_text);
        tvBarTitle.setVisibility(View.VISIBLE);
        // The title bar text reads "Me".
        tvBarTitle.setText("我");
    }

    /**
     * Package-private helper called from onViewCreated; it also keeps the inner ScrollView in
     * mScrollView.
     */
    void initHomeRefreshScrollView(View view) {
        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.me_refresh_scrollview);
        // This DISABLED mode is replaced by PULL_FROM_START a few lines below, so only
        // pull-from-top refresh is active.
        mPullRefreshScrollView.setMode(Mode.DISABLED);
        // 可以获取ScrollView
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        // 下拉刷新
        mPullRefreshScrollView.setMode(Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // getData does nothing when logged out and therefore never reaches its onFinish,
                // so this branch must end the refresh itself, or the pull indicator stays
                // spinning.
                if (!myApplication.isLogin()) {
                    Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
                    mPullRefreshScrollView.onRefreshComplete();
                } else {
                    getData();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registerReceiver call in onViewCreated; the receiver is tied to the view's
        // lifetime rather than the fragment's.
        getActivity().unregisterReceiver(userInfoReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only does work when logged in; then it redraws the header from MyApplication and starts an
     * asynchronous GET whose callbacks update the badges and end any refresh in progress.
     */
    public void getData(){
        if(myApplication.isLogin()) {
            // The name and portrait path are applied without empty checks here, unlike
            // onViewCreated, which falls back to the default head image.
            meTextMeNick.setText(myApplication.getUserName());
            ImageLoader.getInstance()
                    .displayImage(Constants.SERVER + "FILE"+myApplication.getUserPortraitUri(), meImgMeHead,
                            Constants.imegeHeaderRoundOptions);
            // 请求订单状态数量
            RequestParams rp = new RequestParams();
            // The server receives the user id from getUserId_2 under the uId key.
            rp.put("uId", myApplication.getUserId_2());
            AsyncHttpClientUtil.get("user/getUserStatusCount", rp, null,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish follows both success and failure, so the pull-to-refresh
                            // indicator stops whatever the outcome.
                            mPullRefreshScrollView.onRefreshComplete();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        // A failed request leaves every badge showing its previous count.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String response,
                                              Throwable throwable) {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                            Log.i("HomeFragment--", response);
                            // A null or blank body is skipped, which also leaves the badges
                            // unchanged.
                            if (response != null && !"".equals(response.trim())) {
                                JsonBean jsonBean = JSON.parseObject(response,
                                        JsonBean.class);
                                // Only a status of "1" counts as success; the counts themselves
                                // come from parsing the content string a second time into
                                // OrderStatusBuyerBean.
                                if (jsonBean.getStatus().equals("1")) {
                                    OrderStatusBuyerBean osbb=JSON.parseObject(jsonBean.getContent(), OrderStatusBuyerBean.class);
                                    if(osbb!=null){
                                        // Each count is applied only when zero or positive; a
                                        // negative value keeps whatever that badge showed before,
                                        // so a count of -1 for one status does not clear its
                                        // badge.
                                        if(osbb.getDfkCount()>=0){
                                            dfkBadge.setBadgeCount(osbb.getDfkCount());
                                        }
                                        if(osbb.getDfwCount()>=0){
                                            dfwBadge.setBadgeCount(osbb.getDfwCount());
                                        }
                                        if(osbb.getDqrCount()>=0){
                                            dqrBadge.setBadgeCount(osbb.getDqrCount());
                                        }
                                        if(osbb.getTkCount()>=0){
                                            tkBadge.setBadgeCount(osbb.getTkCount());
                                        }
                                        if(osbb.getOrderCount()>=0){
                                            orderBadge.setBadgeCount(osbb.getOrderCount());
                                        }
                                        if(osbb.getCustomCount()>=0){
                                            customBadge.setBadgeCount(osbb.getCustomCount());
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * All entries except the header image follow the same pattern: when logged out, a "please log
     * in first" toast and LoginAccountActivity; otherwise the target screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.me_layout_mefavorite:
                if (!myApplication.isLogin()) {
                    Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                    startActivity(intent);
                } else {
                    Intent collectionIntent=new Intent(getActivity(),MyCollectionActivity.class);
                    startActivity(collectionIntent);
                }
                break;
            case R.id.me_img_me_head:
                // Unlike the other entries, a logged-out tap on the header opens the login screen
                // without a toast.
                if (myApplication.isLogin()) {
                    Intent infoIntent=new Intent(getActivity(),PersonInfoActivity.class);
                    startActivity(infoIntent);
                }else{
                    Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.me_tv_myorder_layout:
                if (!myApplication.isLogin()) {
                    Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                    startActivity(intent);
                } else {
                    Intent myOrderIntent=new Intent(getActivity(),MyOrderActivity.class);
                    // The order rows all open MyOrderActivity and differ only in extras: all
                    // orders uses tab 0, custom uses tab 0 with showType custom, dfk uses tab 0
                    // with showType service, dfw uses tab 1 and dqr uses tab 2.
                    myOrderIntent.putExtra("tabIndex",0);
                    startActivity(myOrderIntent);
                }
                break;
            case R.id.me_tv_mycustom_layout:
                if (!myApplication.isLogin()) {
                    Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                    startActivity(intent);
                } else {
                    Intent myCustomIntent=new Intent(getActivity(),MyOrderActivity.class);
                    myCustomIntent.putExtra("tabIndex",0);
                    myCustomIntent.putExtra("showType","custom");
                    startActivity(myCustomIntent);
                }
                break;
            case R.id.me_tv_order_dfk_layout:
                if (!myApplication.isLogin()) {
                    Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                    startActivity(intent);
                } else {
                    Intent dfkIntent=new Intent(getActivity(),MyOrderActivity.class);
                    dfkIntent.putExtra("tabIndex",0);
                    dfkIntent.putExtra("showType","service");
                    startActivity(dfkIntent);
                }
                break;
            case R.id.me_tv_order_dfw_layout:
                if (!myApplication.isLogin()) {
                    Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                    startActivity(intent);
                } else {
                    Intent dfwIntent=new Intent(getActivity(),MyOrderActivity.class);
                    dfwIntent.putExtra("tabIndex",1);
                    startActivity(dfwIntent);
                }
                break;
            case R.id.me_tv_order_dqr_layout:
                if (!myApplication.isLogin()) {
                    Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                    startActivity(intent);
                } else {
                    Intent dqrIntent=new Intent(getActivity(),MyOrderActivity.class);
                    dqrIntent.putExtra("tabIndex",2);
                    startActivity(dqrIntent);
                }
                break;
            case R.id.me_tv_order_tk_layout:
                if (!myApplication.isLogin()) {
                    Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                    startActivity(intent);
                } else {
                    // The tk row opens MyOrderRefundActivity rather than a tab of MyOrderActivity,
                    // and passes no extras.
                    Intent tkIntent=new Intent(getActivity(),MyOrderRefundActivity.class);
                    startActivity(tkIntent);
                }
                break;
            case R.id.me_layout_meopenshop:
                if (!myApplication.isLogin()) {
                    Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                    startActivity(intent);
                } else {
                    // This inner check reads login state through mainActivity.myApplication; only
                    // when it reports false does the SMS login screen open in place of
                    // OpenShopActivity.
                    if(mainActivity.myApplication.isLogin()) {
                        Intent openShopIntent = new Intent(getActivity(), OpenShopActivity.class);
                        startActivity(openShopIntent);
                    }else{
                        Intent loginIntent=new Intent(getActivity(), LoginSMSActivity.class);
                        startActivity(loginIntent);
                    }
                }
                break;
            case R.id.me_layout_mebusinees:
                if (!myApplication.isLogin()) {
                    Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                    startActivity(intent);
                }else {
                    Intent sellerIntent=new Intent(getActivity(),SellerHomeActivity.class);
                    startActivity(sellerIntent);
                }
                break;
            case R.id.me_layout_mewallet:
                if (!myApplication.isLogin()) {
                    Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                    startActivity(intent);
                } else{
                // A non-blank signature leads into the wallet; a null or blank one opens the
                // password screen first, titled "initialise payment password" through the title
                // extra.
                if (MyApplication.getInstance().getSignature() != null && MyApplication.getInstance().getSignature().trim().length() > 0) {
                    Intent walletIntent=new Intent(getActivity(),MyWalletActivity.class);
                    Bundle bundle=new Bundle();
                    // The wallet intent is given an empty bundle, so MyWalletActivity receives no
                    // values from here.
                    walletIntent.putExtras(bundle);
                    startActivity(walletIntent);
                } else {
                    Intent intent = new Intent(getActivity(), MyWalletSettingResetPass1Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "初始化支付密码");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                }
                break;
            case R.id.me_layout_meaddress:
                if (!myApplication.isLogin()) {
                    Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                    startActivity(intent);
                } else{
                    Intent addressIntent=new Intent(getActivity(), CommonAddressListActivity.class);
                    startActivity(addressIntent);
                }
                break;
            case R.id.me_layout_mesetting:
                if (!myApplication.isLogin()) {
                    Toast.makeText(getActivity(), "请您先登录！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                    startActivity(intent);
                } else{
                    Intent settingIntent=new Intent(getActivity(), SettingActivity.class);
                    startActivity(settingIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inner class, so it writes straight into the fragment's views and badges; it is only
     * registered while those views exist.
     */
    class UserInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A missing msgType reads as 0, which matches no branch but still reaches the
                    // seller check at the end.
                    int msgType = bundle.getInt("msgType", 0);
                    if (30 == msgType) {
                        // Missing extras default to empty strings, and an empty name or header
                        // leaves the current display as it is.
                        String userName = bundle.getString("userName", "");
                        String userHeader= bundle.getString("userHeader", "");
                        if (userName != null && !"".equals(userName)) {
                            meTextMeNick.setText(userName);
                        }
                        if (userHeader!= null && !"".equals(userHeader)) {
                            ImageLoader.getInstance().displayImage(Constants.SERVER + "FILE"+userHeader, meImgMeHead,
                                    Constants.imegeHeaderRoundOptions);
                        }
                    }else if(msgType==31) {
                        // The seller check below runs after every branch, so this hide stays in
                        // effect only when the user also qualifies as a seller; otherwise
                        // open-shop is made visible again.
                        meLayoutMeopenshop.setVisibility(View.GONE);
                    }else if(msgType==32) {
                        // Resets the header to the not-logged-in text and icon and sets all six
                        // badges to zero, clearing the counts getData filled in.
                        meTextMeNick.setText("未登录");
                        meImgMeHead.setImageResource(R.mipmap.me_nologin_icon);
                        // 订单状态列表
                        dfkBadge.setBadgeCount(0);
                        dfwBadge.setBadgeCount(0);
                        dqrBadge.setBadgeCount(0);
                        tkBadge.setBadgeCount(0);
                        orderBadge.setBadgeCount(0);
                        customBadge.setBadgeCount(0);
                    }
                    // Runs for every message type and uses the same isSeller plus non-null shop id
                    // rule as onViewCreated, so the two entries stay consistent with application
                    // state after any broadcast.
                    if(myApplication.isSeller() && myApplication.getShopId()!=null) {
                        meLayoutMeopenshop.setVisibility(View.GONE);
                        meLayoutMebusinees.setVisibility(View.VISIBLE);
                    }else{
                        meLayoutMeopenshop.setVisibility(View.VISIBLE);
                        meLayoutMebusinees.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
