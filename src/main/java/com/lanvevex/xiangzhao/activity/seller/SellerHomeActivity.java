/*
 * Shows a seller's shop dashboard and routes taps to the shop's management screens. onCreate binds
 * the views, hangs a pending-order badge on the order-management row and makes this activity the
 * click listener for the rows and the back button. Each onResume, for a logged-in user, fetches
 * sales total, order count, shop id, head image, pending count and open status and writes them
 * into the views. The shopId from the latest successful fetch goes to the settings screen, and
 * onActivityResult redraws the head image from the shop that screen returns.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.ImageInfo;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzShop;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.view.BadgeView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 卖家首页
 */
public class SellerHomeActivity extends BaseActivity implements OnClickListener {
	// 店铺设置界面的请求码
	private static final int REQ_CODE_SETTING = 0x1;

	private ImageButton btnBack;
	private TextView tvBarTitle;//bar名称

	private TextView seller_status;// 营业状态

	private LinearLayout sellerLayoutInfo;// 商店信息

	private ImageView sellerImgHead;// 店铺头像
	
	private RelativeLayout sellerTradeLayout;// 销售总额
	private TextView sellerTvTrade;
	
	private RelativeLayout sellerOrderLayout;// 订单量
	private TextView sellerTvOrder;
	
	private RelativeLayout sellerOrdermanageLayout;// 订单管理
	private RelativeLayout sellerCustommanageLayout;// 顾客管理
	private RelativeLayout sellerRefundmanageLayout;// 退款管理
	private RelativeLayout sellerServicemanageLayout;// 服务管理
	private RelativeLayout sellerCustomermanageLayout;// 客户管理
	private RelativeLayout sellerShopincomeLayout;// 店铺收入
	private RelativeLayout sellerShopsettingLayout;// 店铺设置
	
	private BadgeView myOrderBadge;        //待处理订单标志控件
	/**
	 * Set only inside a successful fetch, so it stays null until the first one succeeds and is
	 * passed on as-is.
	 */
	private String  shopId;  //该商户的店铺ID，传给店铺设置界面
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_home);
		// Must run after setContentView, because it looks up the bar views in the inflated layout.
		initMainActivityBar();
		// 获取所有布局
		sellerLayoutInfo = (LinearLayout) findViewById(R.id.seller_layout_info);//商店概览那个View
		sellerImgHead = (ImageView) findViewById(R.id.seller_img_head);
		sellerTradeLayout = (RelativeLayout) findViewById(R.id.seller_trade_layout);//包裹销售总额的View
		sellerTvTrade = (TextView) findViewById(R.id.seller_tv_trade);

		sellerOrderLayout = (RelativeLayout) findViewById(R.id.seller_order_layout);
		sellerTvOrder = (TextView) findViewById(R.id.seller_tv_order);

		sellerOrdermanageLayout = (RelativeLayout) findViewById(R.id.seller_ordermanage_layout);//订单管理
		sellerCustommanageLayout = (RelativeLayout) findViewById(R.id.seller_custommanage_layout);//顾客管理
		sellerRefundmanageLayout = (RelativeLayout) findViewById(R.id.seller_refundmanage_layout);//退款管理

		sellerServicemanageLayout = (RelativeLayout) findViewById(R.id.seller_servicemanage_layout);//服务管理
		sellerCustomermanageLayout = (RelativeLayout) findViewById(R.id.seller_customermanage_layout);//客户管理
		sellerShopincomeLayout = (RelativeLayout) findViewById(R.id.seller_shopincome_layout);//店铺收入
		sellerShopsettingLayout = (RelativeLayout) findViewById(R.id.seller_shopsetting_layout);//店铺设置
		// 店铺营业状态
		seller_status = (TextView) findViewById(R.id.seller_status);
		
		//待处理订单依附于订单管理View上面
		myOrderBadge = new BadgeView(this);
		// The badge sits at the row's top-right corner, offset by the margins set two lines below.
		myOrderBadge.setBadgeGravity(Gravity.TOP|Gravity.RIGHT);//控制气泡位置
		myOrderBadge.setBackground(360, Color.RED);
		myOrderBadge.setBadgeMargin(0, 2, 15, 0);
		// Attaches the badge to the order-management row; its number is filled in later by
		// getSellerData from orderDcl.
		myOrderBadge.setTargetView(sellerOrdermanageLayout);

		// 设置各个Layout的点击事件监听器
		sellerOrdermanageLayout.setOnClickListener(this);
		// All rows share one listener, and onClick tells them apart by view id; the trade and
		// order summary rows get no listener, so tapping them does nothing.
		sellerCustommanageLayout.setOnClickListener(this);
		sellerRefundmanageLayout.setOnClickListener(this);
		sellerServicemanageLayout.setOnClickListener(this);
		sellerCustomermanageLayout.setOnClickListener(this);
		sellerShopincomeLayout.setOnClickListener(this);
		sellerShopsettingLayout.setOnClickListener(this);
	}
	

	@Override
	protected void onResume() {
		// Fetching here rather than in onCreate refreshes the figures every time the user comes
		// back from a sub-screen.
		super.onResume();
		//动态设置销售总额、订单总量、店铺头像、店铺营业状态
		getSellerData();
	}
	
	/**
	 * Shows the back button and the title "店铺"; the back button also routes to onClick.
	 */
	protected void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("店铺");
	}
	
	
	//动态设置销售总额、订单总量、店铺头像、店铺营业状态
	private void getSellerData(){
		//仅在已登录时获取数据
		if(myApplication.isLogin()){
			RequestParams params = new RequestParams();
			params.put("userId",myApplication.getUserId_2());
			Log.i("getSellertData---", "开始获取数据-"+myApplication.getUserId_2());
			// GET to seller/getOrderAmountAndOrderNum with the user id. Nothing is sent when the
			// user is not logged in, so the views keep their layout defaults.
			AsyncHttpClientUtil.get("seller/getOrderAmountAndOrderNum", params, null, new TextHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
				};
				
				@Override
				public void onStart() {
					super.onStart();
				};
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String res) {
					Log.i("getSellertData--",res);
					// A blank or whitespace-only body is ignored, and the previous values stay on
					// screen.
					if(res!=null&&!"".equals(res.trim())){
						JsonBean jb = JSON.parseObject(res, JsonBean.class);//解析message中的JsonBean部分
						// Only status "1" counts as success; any other status, or none, changes
						// nothing.
						if(jb.getStatus()!=null&&jb.getStatus().equals("1")){//判断是否成功
							JSONObject jsonObject = JSON.parseObject(jb.getContent());//解析message中的JsonBean中的content内容
							// Views are updated in order, so an exception partway through leaves
							// the earlier ones updated, skips the rest, and is swallowed by the
							// empty catch.
							try {
								sellerTvTrade.setText(jsonObject.getString("orderMount"));//销售总额
								sellerTvOrder.setText(jsonObject.getString("orderNum"));//订单总量
								shopId = jsonObject.getString("shopId");
								String imageUrl = jsonObject.getString("shopHead");
								if(imageUrl!=null&&!"".equals(imageUrl)){
									// The URL is SERVER + "FILE" + shopHead; for example, shopHead
									// "/h.png" gives SERVER + "FILE/h.png". An empty or missing
									// shopHead leaves the current image.
									ImageLoader.getInstance().displayImage(Constants.SERVER + "FILE" + imageUrl, sellerImgHead, Constants.imegeHeaderRoundOptions);
								}
								// getInteger returns an Integer; if orderDcl is absent, unboxing
								// it throws, the catch absorbs it, and the status below is not
								// updated.
								int orderCount = jsonObject.getInteger("orderDcl");//待处理订单
								myOrderBadge.setBadgeCount(orderCount);
								// A missing shopStatus counts as 1 (open); any other value, for
								// example 0, shows the shop as closed.
								int shopStatus = jsonObject.getInteger("shopStatus")==null?1:jsonObject.getInteger("shopStatus");//店铺运营状态
								if(shopStatus==1){
									seller_status.setText("营业中");//动态设置营业状态
								}else{
									seller_status.setText("停业中");
								}
							} catch (Exception e) {}
						}
					} 
				}
				
				// Failures are ignored, and the views keep what they showed before.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					
				}
			});
		} 
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		// Each case opens one screen; ids without a case fall to default and do nothing.
		switch (view.getId()) {
		case R.id.seller_ordermanage_layout:
			// 订单管理
			intent = new Intent(SellerHomeActivity.this, OrderManageActivity.class);
			startActivity(intent);
			break;
		case R.id.seller_custommanage_layout:
			// 顾客管理
			intent = new Intent(SellerHomeActivity.this, CustomManageActivity.class);
			startActivity(intent);
			break;
		case R.id.seller_refundmanage_layout:
			// 退款管理
			intent = new Intent(SellerHomeActivity.this, RefundManageActivity.class);
			startActivity(intent);
			break;

		case R.id.seller_servicemanage_layout:
			// 服务管理
			intent = new Intent(SellerHomeActivity.this, ServiceManageActivity.class);
			startActivity(intent);
			break;
		case R.id.seller_customermanage_layout:
			// 客户管理
			intent = new Intent(SellerHomeActivity.this, CustomerManageActivity.class);
			startActivity(intent);
			break;
		case R.id.seller_shopsetting_layout:
			// 店铺设置
			intent = new Intent(SellerHomeActivity.this, ShopSettingActivity.class);
			// The shopId goes under the key "shopId" and may still be null if no fetch has
			// succeeded yet.
			Bundle bundle = new Bundle();
			bundle.putString("shopId",shopId);
			intent.putExtras(bundle);
			// Started for a result with REQ_CODE_SETTING so that onActivityResult can pick up the
			// updated shop.
			startActivityForResult(intent, REQ_CODE_SETTING);
			break;
		case R.id.seller_shopincome_layout:
			// 店铺收入
			intent = new Intent(SellerHomeActivity.this, ShopIncomeActivity.class);
			startActivity(intent);
			break;
		case R.id.ib_main_bar_back:
			// Closing the activity returns to the previous screen in the task.
			finish();
			break;			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_SETTING://店铺设置返回后，用返回的店铺信息更新头像
			// Only result code 100 with data attached is handled; any other code, such as a
			// cancel, leaves the head image unchanged.
			if(resultCode==100&&data!=null){
				Bundle bundle = data.getExtras();
				if(bundle!=null){
					// The returned shop is read from the "shop" extra; this code expects it to be
					// present whenever the bundle exists.
					XzShop xzShop = (XzShop) bundle.getSerializable("shop");
					List<ImageInfo> list = xzShop.getListImages();
					if(list!=null&&!list.isEmpty()){
						// Only the first image in the shop's list is used as the head, with the
						// same URL building as in getSellerData.
						String imageUrl = list.get(0).getUrl();
						if(imageUrl!=null&&!"".equals(imageUrl)){
							ImageLoader.getInstance().displayImage(Constants.SERVER + "FILE" + imageUrl, sellerImgHead, Constants.imegeHeaderRoundOptions);
						}
					}
				}
			} 
			break;
		}
	}
 
}
