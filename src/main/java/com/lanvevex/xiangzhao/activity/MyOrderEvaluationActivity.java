/*
 * Lets the user rate an order and send the rating to the server. The order is fetched the same way
 * as on the detail screen, and its seller shop name and first service's name, description and
 * image are shown. Each of the three rating bars copies its value into a score field whenever it
 * changes. Tapping the title-bar submit text builds an XzServiceEvaluate from the intent's
 * orderId, the first service link, the current user, the typed remark and the three scores, then
 * posts it as JSON to evaluate/insert. A reply with status "1" stores the returned content in user
 * preferences, sets result 100 and closes the screen; other outcomes show a toast.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzOrders;
import com.lanvevex.xiangzhao.model.XzOrdersServicesLink;
import com.lanvevex.xiangzhao.model.XzServiceEvaluate;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyOrderEvaluationActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvBarTitle,tvBarSave;
	
	private ImageButton btnBack;
	
	private String orderId;

	private ImageView order_service_imageview;
	
	private TextView order_id_textview_value,order_serivce_name,
	order_serivce_content;
	
	private LinearLayout order_service_info_layout;
	
	/**
	 * Stays an empty order until getData succeeds; the submit handler relies on its empty service
	 * list to detect that.
	 */
	private XzOrders orders = new XzOrders();
	
	private RatingBar evaluation_1,evaluation_2,evaluation_3;
	
	private EditText order_evaluation_text;
	
	/**
	 * Default to 0; the bars are inflated before their listeners are attached, so a bar the user
	 * never changes sends 0 whatever rating it shows.
	 */
	private float serviceScore,efficiencyScore,attitudeScore;
	
	private AlertDialog ad;
	
	/**
	 * Shared by the rating listeners and the submit handler to close the soft keyboard.
	 */
	public InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder_evaluation);
		
		initMainActivityBar();
		
		orderId = getIntent().getStringExtra("orderId");
				
		initView();//初始化控件
		
		getData();
	}
	
	protected void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("订单详情");
		
		// The right-hand title text acts as the submit button and is routed to this activity's
		// onClick.
		tvBarSave = (TextView) findViewById(R.id.tv_title_right_text);
		tvBarSave.setText("提交");
		tvBarSave.setVisibility(View.VISIBLE);
		tvBarSave.setOnClickListener(this);

	}
		
	public void initView() {		
		// Must be obtained before the rating listeners below can fire, since each one calls it.
		imm = (InputMethodManager) this.getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);  
        
		order_id_textview_value = (TextView) findViewById(R.id.order_id_textview_value);
		order_serivce_name = (TextView) findViewById(R.id.order_serivce_name);
		order_serivce_content = (TextView) findViewById(R.id.order_serivce_content);
		
		order_service_imageview = (ImageView) findViewById(R.id.order_service_imageview);
		order_service_info_layout = (LinearLayout) findViewById(R.id.order_service_info_layout);
		evaluation_1 = (RatingBar) findViewById(R.id.evaluation_1);
		evaluation_2 = (RatingBar) findViewById(R.id.evaluation_2);
		evaluation_3 = (RatingBar) findViewById(R.id.evaluation_3);
		order_evaluation_text = (EditText) findViewById(R.id.order_evaluation_text);
		
		evaluation_1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {						
				// Closes any keyboard opened by the comment field before recording the new rating.
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0); 
				serviceScore = rating;
			}			
		});
		
		evaluation_2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {		
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0); 
				efficiencyScore = rating;
			}			
		});
		
		evaluation_3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {						
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0); 
				attitudeScore = rating;
			}			
		});
		
	}
	
	private void getData() {
		// The same order lookup as on the detail screen, parsed only when the body is non-blank
		// and the status is "1".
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
	 * Exceptions are caught and dropped, so a partly filled screen is possible; the submit handler
	 * does not depend on these views.
	 */
	public void setViewData(){
		try{
			
			// This view, despite its name, shows the seller's shop name rather than the order id.
			order_id_textview_value.setText(orders.getSellerUser().getUserShop().getShopname());
			
			XzOrdersServicesLink service = orders.getServiceLinkList().get(0);
			order_serivce_name.setText(service.getXzService().getServicename());
			order_serivce_content.setText(service.getXzService().getServicedesc());																
			
			String tempUrl = "";
			// Only the first image is used; with none, an empty URL is passed to the loader.
			if(service.getXzService().getListImages() != null && service.getXzService().getListImages().size() > 0){
				tempUrl = Constants.SERVER + "FILE" + service.getXzService().getListImages().get(0).getUrl();
			}
			ImageLoader.getInstance().displayImage(tempUrl, order_service_imageview, Constants.imegeServiceOptions);
			
			// Opens ServiceDetailActivity with the name and id of the first linked service,
			// attached only after a successful load.
			order_service_info_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyOrderEvaluationActivity.this, ServiceDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("serviceName", service.getXzService().getServicename());
					bundle.putString("serviceId", service.getXzService().getId());
					intent.putExtras(bundle);
					startActivity(intent);						
				}
			});
						
		}catch(Exception e){
			
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_title_right_text:
			// Closes the keyboard before the submission starts.
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
			
			Log.i("com.xz", "服务评价:"+serviceScore);
			Log.i("com.xz", "服务效率:"+efficiencyScore);
			Log.i("com.xz", "服务态度:"+attitudeScore);
			Log.i("com.xz", "评价内容:"+order_evaluation_text.getText());
			
			RequestParams requestParams = new RequestParams();
			XzServiceEvaluate eveluate = new XzServiceEvaluate();
			// orders starts as an empty XzOrders and only getData's onSuccess replaces it; until
			// then (or when that load failed) nothing is sent. Only the first service link is evaluated.
			List<XzOrdersServicesLink> servicelist = orders.getServiceLinkList();
			if (servicelist == null || servicelist.isEmpty()) {
				Toast.makeText(this, "订单信息未加载", Toast.LENGTH_SHORT).show();
				break;
			}
			XzOrdersServicesLink service = servicelist.get(0);
			// The order id comes from the intent, not from the loaded order.
			eveluate.setOrderId(orderId);
			// The service id is read from the link itself rather than from its nested service
			// object.
			eveluate.setServiceId(service.getServiceId());
			eveluate.setAppraiser(MyApplication.getInstance().getUserId_2());
			eveluate.setRemark(order_evaluation_text.getText().toString());
			eveluate.setServerScore(serviceScore);
			eveluate.setEfficiencyScore(efficiencyScore);
			eveluate.setAttitudeScore(attitudeScore);
			
			Log.i("com.xz", "eveluate json param:"+JSON.toJSONString(eveluate));
			// The whole evaluation object is sent as one JSON string in the form field "json".
			requestParams.put("json", JSON.toJSONString(eveluate));
			AsyncHttpClientUtil.post("evaluate/insert", requestParams, null, new TextHttpResponseHandler(){
				
				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish runs after both success and failure, so the progress dialog shown
					// in onStart is always closed.
					getBaseDialog().dismiss();
				}

				@Override
				public void onStart() {
					super.onStart();
					getBaseDialog().setMessage("提交评价中...");
					getBaseDialog().show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String res) {
					// An empty body leaves the screen open with no message.
					if(res != null && !"".equals(res.trim())){
						JsonBean jb = JSON.parseObject(res, JsonBean.class);
						if(jb != null){
							Log.i("onSuccess==", jb.getMessage());
							if(jb.getStatus().equals("1")){												
								Log.i("onSuccess==", jb.getMessage());
								// The returned content is written synchronously under the key
								// "sp_user_config_shopid" before the screen closes.
								AppUtils.getUserSharedPreferences(MyOrderEvaluationActivity.this).edit().putString("sp_user_config_shopid", jb.getContent()).commit();							
								// Result code 100 is set before finish so a caller that used
								// startActivityForResult can tell the evaluation was accepted.
								setResult(100);
								finish();
							}
							else{
								Toast.makeText(MyOrderEvaluationActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(MyOrderEvaluationActivity.this, "提交评价异常", Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {							
					// Any transport or HTTP failure logs the status code and shows a generic
					// toast; the form stays filled for a retry.
					Log.i("onFailure==", statusCode+"");			
					Toast.makeText(MyOrderEvaluationActivity.this, "数据传输异常", Toast.LENGTH_SHORT).show();						
				}
			});
			break;	
		case R.id.ib_main_bar_back:
			finish();
			break;
		default:break;
		}
	}

}
