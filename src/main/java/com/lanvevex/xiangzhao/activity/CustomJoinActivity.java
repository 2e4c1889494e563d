/*
 * Lets a signed-in user join an existing custom order. The screen shows the user's mobile number
 * and collects a free-text description. It gets an address by opening the address list in
 * selection mode and reading the choice back in onActivityResult. The chosen addressId and the
 * customId from the launching Intent are held until submit. Submitting checks both fields, builds
 * an XzCustom, serializes it with fastjson and posts it to "custom/joinHomeCustom". A progress
 * dialog covers the request, and a status of "1" closes the screen.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCustom;
import com.lanvevex.xiangzhao.model.XzUserAddress;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

public class CustomJoinActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvBarTitle;
	private ImageButton btnBack;
	private RelativeLayout customjoinLayoutMobile;
	private TextView customjoinTvMobileval;
	private TextView customjoinTvAddressval;
	private RelativeLayout customjoinLayoutAddress;
	
	private TextView orderUsernameTv; //下单人姓名
	private TextView orderUsermobileTv; //下单人手机号
	private TextView orderUseraddressValue; //下单人联系地址

	private LinearLayout orderUserInfo;

	/**
	 * Read from the launching extras and sent as the "customId" request parameter; it stays null
	 * when the Intent carried no extras.
	 */
	private String customId;
	private String userId;
	/**
	 * Assigned only when an address comes back in onActivityResult; doSubmitCustom refuses to post
	 * while it is null or empty.
	 */
	private String addressId;
	
	/**
	 * Passed to startActivityForResult in onClick and matched in onActivityResult, so both places
	 * rely on this one value.
	 */
	private static int CUSTOMADDRESS_REQ_CODE = 3;
	
	private EditText  customjoinEtContent; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_customjoin);

		tvBarTitle = (TextView) this.findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) this.findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("加入定制");

		customjoinLayoutMobile = (RelativeLayout)this.findViewById(R.id.customjoin_layout_mobile);
		customjoinTvMobileval = (TextView)this.findViewById(R.id.customjoin_tv_mobileval);
		
		findViewById(R.id.customjoin_submit_btn).setOnClickListener(this); //提交
		//默认的购买人信息
		orderUserInfo = (LinearLayout) findViewById(R.id.order_user_info);
		orderUsernameTv = (TextView) findViewById(R.id.order_username_tv);
		orderUsermobileTv = (TextView) findViewById(R.id.order_usermobile_tv);
		orderUseraddressValue = (TextView) findViewById(R.id.order_useraddress_value);
		orderUserInfo.setOnClickListener(this);
		
		customjoinEtContent = (EditText)this.findViewById(R.id.customjoin_et_content);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, both ids stay null and the mobile number is left unfilled.
		if (bundle != null) {
			customId = bundle.getString("customId"); //定制ID
			userId = bundle.getString("userId");
			customjoinTvMobileval.setText(myApplication.getUserMobile());
		}
		
	}
	//提交加入定制
	public void doSubmitCustom() {
		// trim() returns a string, never null, so the empty-string test is what rejects input; a
		// description of only spaces is refused too.
		if((customjoinEtContent.getText().toString().trim() == null)
		    || ("".equals(customjoinEtContent.getText().toString().trim()))){
			Toast.makeText(this, "描述不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if((addressId == null)
			    || ("".equals(addressId))){
			Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
				return;
		}
		
		RequestParams requestParams = new RequestParams();
		
		// Mobile and creator id come from the application's logged-in user, not from the chosen
		// address; only the address id links the order to that address.
		XzCustom xc = new XzCustom();	
		xc.setCreatetime(System.currentTimeMillis());
		xc.setCustomaddress(addressId);
		xc.setCustommobile(myApplication.getUserMobile());
		xc.setCustomdesc(customjoinEtContent.getText().toString().trim());
		xc.setCreateuserid(myApplication.getUserId_2());
		Log.i("json--", JSON.toJSONString(xc));
		requestParams.put("customJson", JSON.toJSONString(xc));
		requestParams.put("customId",this.customId);
		requestParams.put("userId",myApplication.getUserId_2());
		
		AsyncHttpClientUtil.post("custom/joinHomeCustom", requestParams, null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String res) {
				// A null or blank body is ignored without a message, but onFinish still dismisses
				// the dialog.
				if (res != null && !"".equals(res.trim())) {
					Log.i("CustomAddActivity---", res);
					JsonBean jb = JSON.parseObject(res, JsonBean.class);
					if (jb != null) {
						// Any status other than "1" keeps the screen open and shows the server's
						// message, so the user can edit and submit again.
						if (jb.getStatus().equals("1")) { //加入定制成功
							finish();
						} else {
							Toast.makeText(CustomJoinActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// The shared base dialog is shown here and dismissed in onFinish, which the
				// handler calls after both success and failure.
				getBaseDialog().setMessage("发布中...");
				getBaseDialog().show();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				getBaseDialog().dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.i("onFailure==", "" + statusCode);
				// Only the status code is logged; the user sees a generic transfer-error toast and
				// the form keeps its content.
				Toast.makeText(CustomJoinActivity.this, "数据传输异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ib_main_bar_back:
				finish();
				break;
			case R.id.order_user_info:
				Intent selectAddressIntent = new Intent(this, CommonAddressListActivity.class);
				Bundle selectAddressBundle = new Bundle();
				// Tells the address list that it is being opened to pick an address and return it,
				// not just to browse addresses.
				selectAddressBundle.putBoolean("isSelectFlag", true);
				selectAddressIntent.putExtras(selectAddressBundle);
				startActivityForResult(selectAddressIntent, CUSTOMADDRESS_REQ_CODE);
				overridePendingTransition(R.anim.open_from_bottom,0);
				break;
			case R.id.customjoin_submit_btn: //提交定制
				doSubmitCustom();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100: address chosen in CommonAddressListActivity
		if (requestCode == CUSTOMADDRESS_REQ_CODE && resultCode == 100 && data != null) {
			Bundle bundle = data.getExtras();
			if(bundle != null){
				XzUserAddress xzUserAddress = (XzUserAddress)bundle.getSerializable("selectAddress");
				if(xzUserAddress!=null){
					addressId = xzUserAddress.getId();
					//默认的购物人信息
					orderUsernameTv.setText(xzUserAddress.getAddressusername());
					orderUsermobileTv.setText(xzUserAddress.getAddressmobile());
					// Joins the parts with single spaces, so province A, city B, county C and
					// details D are shown as "A B C D".
					orderUseraddressValue.setText(xzUserAddress.getAddressprovince()+" "+xzUserAddress.getAddresscity()+" "+xzUserAddress.getAddresscounty()+" "+xzUserAddress.getAddressdetails());
				}
			}
		}
	}
	
}
