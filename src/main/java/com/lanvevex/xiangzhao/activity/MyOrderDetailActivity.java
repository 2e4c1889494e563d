/*
 * Shows the full detail of one order identified by the "orderId" intent extra. onCreate binds the
 * title bar and views, then getData fetches the order from the server; only a non-blank response
 * whose status is "1" is parsed into orders and handed to setViewData. setViewData fills the views
 * from the first service link and takes one of two paths: link type 1 reads a catalogue service
 * and the seller's shop, and any other type reads a custom bid, the bidder's shop and the custom
 * request's own address. Each path also attaches listeners that open the matching detail screen or
 * offer to dial the shop's mobile number, so those taps respond only after a successful load.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCustom;
import com.lanvevex.xiangzhao.model.XzCustomBid;
import com.lanvevex.xiangzhao.model.XzOrders;
import com.lanvevex.xiangzhao.model.XzOrdersServicesLink;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;

public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvBarTitle;
	
	private ImageButton btnBack;
	
	private String orderId;

	private ImageView order_service_imageview;
	
	private TextView shopdetail_shophours_value,shopdetail_shopscope_value,
	shopdetail_tv_mobileval,shopdetail_tv_addressval,order_price_textview_value;
	
	private TextView order_id_textview_value,order_time_textview_value,order_serivce_name,
	order_serivce_content, shopdetail_name_value,bueryinfo_name_value,bueryinfo_mobile_value,bueryinfo_address_value,
	bueryinfo_desc_lable;
	
	private LinearLayout order_service_info_layout;
	
	private RelativeLayout shopdetail_layout_mobile;
	
	/**
	 * Starts as an empty order so the field is never null; getData's success callback replaces it
	 * with the parsed server copy.
	 */
	private XzOrders orders = new XzOrders();
	
	/**
	 * Holds the most recent call-confirmation dialog so its button handlers can dismiss it; each
	 * tap on the mobile row builds a new dialog and overwrites this field.
	 */
	private AlertDialog ad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call in initMainActivityBar or initView,
		// otherwise those lookups return null.
		setContentView(R.layout.activity_myorder_detail);
		
		initMainActivityBar();
		
		// A missing extra leaves orderId null, and string concatenation in getData then sends the
		// literal text "null" as the id.
		orderId = getIntent().getStringExtra("orderId");
				
		initView();//初始化控件
		
		getData();
	}
	
	/**
	 * Shows the back button and title, and routes back-button clicks to this activity's onClick.
	 */
	protected void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("订单详情");
	}
		
	/**
	 * Caches every view that setViewData writes; it has to run before getData so the fields are
	 * set when the response arrives.
	 */
	public void initView() {
		order_id_textview_value = (TextView) findViewById(R.id.order_id_textview_value);
		order_time_textview_value = (TextView) findViewById(R.id.order_time_textview_value);
		order_serivce_name = (TextView) findViewById(R.id.order_serivce_name);
		order_serivce_content = (TextView) findViewById(R.id.order_serivce_content);
		shopdetail_tv_mobileval = (TextView) findViewById(R.id.shopdetail_tv_mobileval);
		shopdetail_tv_addressval = (TextView) findViewById(R.id.shopdetail_tv_addressval);
		shopdetail_shophours_value = (TextView) findViewById(R.id.shopdetail_shophours_value);
		shopdetail_shopscope_value = (TextView) findViewById(R.id.shopdetail_shopscope_value);
		order_service_imageview = (ImageView) findViewById(R.id.order_service_imageview);
		order_service_info_layout = (LinearLayout) findViewById(R.id.order_service_info_layout);
		shopdetail_layout_mobile = (RelativeLayout) findViewById(R.id.shopdetail_layout_mobile);
		order_price_textview_value = (TextView) findViewById(R.id.order_price_textview_value);
		shopdetail_name_value = (TextView) findViewById(R.id.shopdetail_name_value);
		bueryinfo_name_value = (TextView) findViewById(R.id.bueryinfo_name_value);
		bueryinfo_mobile_value = (TextView) findViewById(R.id.bueryinfo_mobile_value);
		bueryinfo_desc_lable = (TextView) findViewById(R.id.bueryinfo_desc_lable);
		bueryinfo_address_value = (TextView) findViewById(R.id.bueryinfo_address_value);
	}
	
	private void getData() {
		// The id is appended to the query string unencoded, and no extra params or headers are
		// passed.
		AsyncHttpClientUtil.get("order/getOrderById?orderId=" + orderId, null, null, new TextHttpResponseHandler(){
			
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
				Log.i("MyOrderFragment--", res);
				// A null or whitespace-only body and any status other than "1" are ignored, so the
				// screen simply stays unfilled with no message.
				if(res!=null && !"".equals(res.trim())){
					 JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
					 if(jsonBean.getStatus().equals("1")){//返回成功
						 orders = JSON.parseObject(jsonBean.getContent(), XzOrders.class);
						 setViewData();
						 
					 }						 
				 }				 				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {									
			}
		});
	}
	
	/**
	 * Any exception thrown while filling is caught and dropped, so views set before the failing
	 * step keep their values and later ones stay blank.
	 */
	public void setViewData(){
		try{
			
			order_id_textview_value.setText(orders.getId());
			// Pattern gives a four-digit year, two-digit month and day, and a 24-hour clock with
			// seconds.
			order_time_textview_value.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(orders.getOrdercreatetime()));
			
			// Only the first service link is shown; an empty list throws here, so only the id and
			// time end up set.
			final XzOrdersServicesLink service = orders.getServiceLinkList().get(0);
			
			Log.i("com.xz", "service.getLinktype()============="+service.getLinktype());
			
			// Type 1 selects the catalogue-service path; every other value falls through to the
			// custom-bid path.
			if(service.getLinktype() == 1){
				order_serivce_name.setText(service.getXzService().getServicename());
				order_serivce_content.setText(service.getXzService().getServicedesc());										
				// Kept final because both the dialog message and the dial intent capture it later.
				final String mobile = service.getXzService().getServiceShop().getShopservicemobile();
				shopdetail_tv_mobileval.setText(mobile);
				// Shown as "start - end", for example "09:00 - 18:00"; a null time prints as the
				// text "null" through string concatenation.
				shopdetail_shophours_value.setText(service.getXzService().getServiceShop().getShopservicestarttime()+" - "+service.getXzService().getServiceShop().getShopserviceendtime());
				shopdetail_shopscope_value.setText(service.getXzService().getServiceShop().getShopdesc());
					
				// Only the first listed image is used, with its url appended to Constants.SERVER
				// plus "FILE"; with no images the empty string is passed to the loader unchanged.
				String tempUrl = "";
				if(service.getXzService().getListImages() != null && service.getXzService().getListImages().size() > 0){
					tempUrl = Constants.SERVER + "FILE" + service.getXzService().getListImages().get(0).getUrl();
				}
				ImageLoader.getInstance().displayImage(tempUrl, order_service_imageview, Constants.imegeServiceOptions);
	
				// Concatenating with an empty string turns the price value into display text.
				order_price_textview_value.setText(""+service.getXzService().getServiceprice());
				// On this path the shop name comes from the seller's user, while the custom path
				// takes it from the bidding user.
				shopdetail_name_value.setText(orders.getSellerUser().getUserShop().getShopname());
				bueryinfo_name_value.setText(orders.getBuyerUser().getUserName());
				bueryinfo_mobile_value.setText(orders.getBuyerUser().getAccount());
				// A blank or whitespace-only description is replaced by a fixed placeholder text.
				if(orders.getOrderdesc() != null && orders.getOrderdesc().trim().length() > 0){
					bueryinfo_desc_lable.setText(orders.getOrderdesc());
				}else{
					bueryinfo_desc_lable.setText("无");
				}
				// The address parts are joined with no separators and come from the order itself;
				// the custom path uses the custom request's address and its county field.
				bueryinfo_address_value.setText(orders.getAddressprovince()+orders.getAddresscity()+orders.getAddressarea()+orders.getAddressdetails());
				
				order_service_info_layout.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyOrderDetailActivity.this, ServiceDetailActivity.class);
						Bundle bundle = new Bundle();
						// ServiceDetailActivity receives both the service name and the service id
						// as string extras.
						bundle.putString("serviceName", service.getXzService().getServicename());
						bundle.putString("serviceId", service.getXzService().getId());
						intent.putExtras(bundle);
						startActivity(intent);						
					}
				});
				
				shopdetail_layout_mobile.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ad = new AlertDialog.Builder(MyOrderDetailActivity.this)
						.setTitle("系统提示")					
						.setMessage("是否拨打"+mobile+"号码？")
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {										
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ad.dismiss();
							}
						})
						.setNegativeButton("确认", new DialogInterface.OnClickListener() {										
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ad.dismiss();
								// ACTION_DIAL opens the dialer with the number filled in but does
								// not place the call, so no call permission is involved.
								Intent intent = new Intent(Intent.ACTION_DIAL);
								Uri data = Uri.parse("tel:"+mobile);
								intent.setData(data);
								startActivity(intent);							
							}
						}).show();						
					}
				});
				
				
			}else{//定制服务
				
				// The custom request is reached through the bid attached to the link, not through
				// a catalogue service.
				final XzCustom xzCustom = service.getXzCustomBid().getXzCustom();
				order_serivce_name.setText(xzCustom.getCustomname());
				order_serivce_content.setText(xzCustom.getCustomdesc());
				
				final XzCustomBid xzCustomBid = service.getXzCustomBid();
				final String mobile = xzCustomBid.getBidUser().getUserShop().getShopservicemobile();
				shopdetail_tv_mobileval.setText(mobile);				
				shopdetail_shophours_value.setText(xzCustomBid.getBidUser().getUserShop().getShopservicestarttime()+" - "+xzCustomBid.getBidUser().getUserShop().getShopserviceendtime());
				shopdetail_shopscope_value.setText(xzCustomBid.getBidUser().getUserShop().getShopdesc());
				
				String tempUrl = "";
				if(service.getXzCustomBid().getXzCustom().getListImages() != null && service.getXzCustomBid().getXzCustom().getListImages().size() > 0){
					tempUrl = Constants.SERVER + "FILE" + service.getXzCustomBid().getXzCustom().getListImages().get(0).getUrl();
				}
				ImageLoader.getInstance().displayImage(tempUrl, order_service_imageview, Constants.imegeServiceOptions);

				// The displayed price is the bid's price rather than a listed service price.
				order_price_textview_value.setText(""+xzCustomBid.getBidprice());
				shopdetail_name_value.setText(xzCustomBid.getBidUser().getUserShop().getShopname());
				bueryinfo_name_value.setText(orders.getBuyerUser().getUserName());
				bueryinfo_mobile_value.setText(orders.getBuyerUser().getAccount());
				if(orders.getOrderdesc() != null && orders.getOrderdesc().trim().length() > 0){
					bueryinfo_desc_lable.setText(orders.getOrderdesc());
				}else{
					bueryinfo_desc_lable.setText("无");
				}
				bueryinfo_address_value.setText(xzCustom.getXzUserAddress().getAddressprovince()+xzCustom.getXzUserAddress().getAddresscity()+xzCustom.getXzUserAddress().getAddresscounty()+xzCustom.getXzUserAddress().getAddressdetails());
				
				order_service_info_layout.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// CustomDetailActivity receives only the custom request id.
						Intent intent = new Intent(MyOrderDetailActivity.this, CustomDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("customId", xzCustom.getId());
						intent.putExtras(bundle);
						startActivity(intent);						
					}
				});
				
				shopdetail_layout_mobile.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ad = new AlertDialog.Builder(MyOrderDetailActivity.this)
						.setTitle("系统提示")					
						.setMessage("是否拨打"+mobile+"号码？")
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {										
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ad.dismiss();
							}
						})
						.setNegativeButton("确认", new DialogInterface.OnClickListener() {										
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ad.dismiss();
								Intent intent = new Intent(Intent.ACTION_DIAL);
								Uri data = Uri.parse("tel:"+mobile);
								intent.setData(data);
								startActivity(intent);							
							}
						}).show();						
					}
				});
			}
					
		}catch(Exception e){
			
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		// Only the title-bar back button is routed here; the other clickable rows use their own
		// anonymous listeners.
		switch(v.getId()){
			case R.id.ib_main_bar_back:
				finish();
				break;
			default:break;
		}
	}

}
