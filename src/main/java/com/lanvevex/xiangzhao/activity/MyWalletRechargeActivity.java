/*
 * Runs the recharge screen, where the user picks a payment method and enters an amount. Taps on
 * either method's row or check image set payType and redraw the check marks. Confirm builds a
 * WtRecharge record and posts it to a method-specific endpoint. The content returned for status
 * "1" then drives the payment. For Alipay it goes to aliPay, which runs PayTask off the UI thread
 * and hands the result string back through mHandler. For WeChat it is parsed into a WxPayModel and
 * sent as a PayReq through api, which onCreate registers. Only a successful Alipay result sets
 * result code 100, and every payment path ends by finishing the activity.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.PayResult;
import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.WxPayModel;
import com.lanvevex.xiangzhao.model.wallet.WtRecharge;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

/*
 * 充值界面
 */
public class MyWalletRechargeActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvWalletBalance, tvBarTitle;
	private EditText etWalletAmount;// 充值金额
	private ImageView walletWxCheck, walletZfbCheck, walletWxImg, walletZfbImg;// 微信选中按钮，支付宝选中按钮
	private RelativeLayout walletZfbLayout,walletWxLayout;//支付宝布局
	
	/**
	 * Starts at 2, so confirming without touching a method takes the Alipay branch. onCreate never
	 * calls switchPayTypeCheck, so the check images keep their layout state until the first
	 * selection.
	 */
	private int payType = 2;// 支付方式  1：微信支付  2：支付宝
	private ImageButton btnBack;
	/**
	 * Set up in onCreate and used only by wxPay. It must be created and registered before any
	 * request is sent.
	 */
	private IWXAPI api;//微信支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet_recharge);
		
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("充值");
		
		tvWalletBalance = (TextView) findViewById(R.id.tv_wallet_balance);// 钱包余额
		walletWxLayout = (RelativeLayout) findViewById(R.id.wallet_wx_layout);//微信布局
		walletWxImg = (ImageView) findViewById(R.id.wallet_wx_img);// 微信图标
		walletWxCheck = (ImageView) findViewById(R.id.wallet_wx_check);// 微信选中按钮
		walletZfbLayout = (RelativeLayout) findViewById(R.id.wallet_zfb_layout);//支付宝布局
		walletZfbImg = (ImageView) findViewById(R.id.wallet_zfb_img);// 支付宝图标
		walletZfbCheck = (ImageView) findViewById(R.id.wallet_zfb_check);// 支付宝选中按钮
		etWalletAmount = (EditText) findViewById(R.id.et_wallet_amount);// 充值金额
		findViewById(R.id.wallet_confirm_btn).setOnClickListener(this);// 充值
		walletWxCheck.setOnClickListener(this);
		walletZfbCheck.setOnClickListener(this);
		walletZfbLayout.setOnClickListener(this);
		walletWxLayout.setOnClickListener(this);
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				tvWalletBalance.setText(bundle.getString("balance"));// 余额
			}

		}

		// 获取微信api
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * 支付宝充值
	 */
	private void doAliRecharge() {
		
		// 先判断是否已经登录
		if (myApplication.isLogin()) {
			// Only a non-blank amount is checked here. Text that does not parse as a double (a lone
			// ".") is refused before sending, like a blank one.
			if (null != etWalletAmount.getText().toString().trim() && !"".equals(etWalletAmount.getText().toString().trim())) {
				RequestParams rp = new RequestParams();
				rp.put("userId", myApplication.getUserId_2());
				// As in the withdrawal request, the amount goes both as raw text under "mount" and
				// as a double inside the "json" record.
				rp.put("mount", etWalletAmount.getText().toString().trim());

				WtRecharge wtRecharge = new WtRecharge();
				wtRecharge.setAccount(myApplication.getUserAccount());// 登陆账号
				wtRecharge.setCreater(myApplication.getUserId_2());// 创建者
				// The creation time is the epoch millisecond count turned into a decimal string by
				// concatenating it with "", unlike the numeric apply time the withdrawal record
				// uses.
				wtRecharge.setCreateTime("" + System.currentTimeMillis());// 创建时间
				try {
					wtRecharge.setMoney(Double.parseDouble(etWalletAmount.getText().toString().trim()));// 金额
				} catch (NumberFormatException e) {
					Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
					return;
				}
				// The type value matches the endpoint: 0 here for "wallet/applyRcharge", 1 in
				// doWxRecharge for "wallet/applyWxRcharge".
				wtRecharge.setType((short) 0);// 0支付宝阿里支付，1微信支付

				rp.put("json", JSON.toJSONString(wtRecharge));

				AsyncHttpClientUtil.post("wallet/applyRcharge", rp, null, new TextHttpResponseHandler() {
					private JsonBean jsonBean;

					@Override
					public void onFinish() {
						super.onFinish();

						getBaseDialog().dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						getBaseDialog().setMessage("充值中...");
						getBaseDialog().show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String res) {
						if (null != res && !"".equals(res.trim())) {
							jsonBean = JSON.parseObject(res, JsonBean.class);

							if (jsonBean.getStatus().equals("1")) {
								// The server's content string is passed unchanged as the order
								// string for PayTask.
								aliPay(jsonBean.getContent());
							} else {
								Toast.makeText(MyWalletRechargeActivity.this, jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Toast.makeText(MyWalletRechargeActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 微信充值
	 */
	private void doWxRecharge() {
		
		// 先判断是否已经登录
		if (myApplication.isLogin()) {
			if (null != etWalletAmount.getText().toString().trim() && !"".equals(etWalletAmount.getText().toString().trim())) {
				RequestParams rp = new RequestParams();
				rp.put("userId", myApplication.getUserId_2());
				rp.put("mount", etWalletAmount.getText().toString().trim());

				WtRecharge wtRecharge = new WtRecharge();
				wtRecharge.setAccount(myApplication.getUserAccount());// 登陆账号
				wtRecharge.setCreater(myApplication.getUserId_2());// 创建者
				wtRecharge.setCreateTime("" + System.currentTimeMillis());// 创建时间
				try {
					wtRecharge.setMoney(Double.parseDouble(etWalletAmount.getText().toString().trim()));// 金额
				} catch (NumberFormatException e) {
					Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
					return;
				}
				wtRecharge.setType((short) 1);// 0支付宝阿里支付，1微信支付

				rp.put("json", JSON.toJSONString(wtRecharge));

				// This is the same request as in doAliRecharge except for the endpoint, type 1,
				// and how a successful response is used.
				AsyncHttpClientUtil.post("wallet/applyWxRcharge", rp, null, new TextHttpResponseHandler() {
					private JsonBean jsonBean;

					@Override
					public void onFinish() {
						super.onFinish();

						getBaseDialog().dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						getBaseDialog().setMessage("充值中...");
						getBaseDialog().show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String res) {
						if (null != res && !"".equals(res.trim())) {
							jsonBean = JSON.parseObject(res, JsonBean.class);

							if (jsonBean.getStatus().equals("1")) {
								// Here the content is itself JSON; its fields are copied one by
								// one into the PayReq in wxPay.
								WxPayModel wxPayModel = JSON.parseObject(jsonBean.getContent(), WxPayModel.class);
								wxPay(wxPayModel);

							} else {
								Toast.makeText(MyWalletRechargeActivity.this, jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
							}

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Toast.makeText(MyWalletRechargeActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 微信支付
	 */
	private void wxPay(WxPayModel wxMsg) {
		PayReq request = new PayReq();

		request.appId = wxMsg.getAppId();
		request.partnerId = wxMsg.getPartnerId();
		request.prepayId = wxMsg.getPrepayId();
		request.packageValue = wxMsg.getPackageValue();
		request.nonceStr = wxMsg.getNonceStr();
		request.timeStamp = wxMsg.getTimeStamp();
		request.sign = wxMsg.getSign();

		
		// sendReq hands the request to the WeChat app. This method does not wait for or read the
		// payment outcome.
		api.sendReq(request);
		
		// The screen closes right after the request is sent, without setResult, so the caller gets
		// no result code from this path.
		this.finish();
		
	}

	/**
	 * This tags the messages aliPay's worker thread posts, so handleMessage can tell them from any
	 * other message.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * A Handler built with no arguments binds to the looper of the thread creating the activity,
	 * the main thread. handleMessage can therefore show toasts and call finish, which the pay
	 * thread cannot do directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw string PayTask.pay returned; PayResult splits it so the
				// status code can be read.
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Intent intent = new Intent();
					// Only this branch sets result code 100, with an empty intent; unlike the
					// withdrawal screen, it sends back no amount.
					MyWalletRechargeActivity.this.setResult(100, intent);

					MyWalletRechargeActivity.this.finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MyWalletRechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						// Every resultStatus branch finishes the activity, so a pending or failed
						// payment also leaves this screen.
						MyWalletRechargeActivity.this.finish();
					} else {
						// 其他值就判断为支付失败
						Toast.makeText(MyWalletRechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						MyWalletRechargeActivity.this.finish();
					}
				}
				break;
			}

			default:
				break;
			}
		};
	};

	/**
	 * 调用SDK支付
	 */
	public void aliPay(final String orderStr) {
	    // PayTask.pay blocks until the payment flow ends, so it runs on a separate thread.
	    // msg.what SDK_PAY_FLAG is what routes the result into handleMessage.
	    Thread payThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				PayTask alipay = new PayTask(MyWalletRechargeActivity.this);
				String result = alipay.pay(orderStr, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		});
	    
	    payThread.start();
	}

	/**
	 * 切换支付方式的选中图片
	 */
	private void switchPayTypeCheck() {
		// Clearing both bitmaps first means only the background resources show. For example,
		// payType 1 gives the selected icon on WeChat and the normal icon on Alipay; payType 2
		// gives the reverse.
		walletWxCheck.setImageBitmap(null);
		walletZfbCheck.setImageBitmap(null);
		if (payType == 1) {
			walletWxCheck.setBackgroundResource(R.mipmap.orderpay_payselected_icon);
			walletZfbCheck.setBackgroundResource(R.mipmap.orderpay_paynormal_icon);
		} else {
			walletWxCheck.setBackgroundResource(R.mipmap.orderpay_paynormal_icon);
			walletZfbCheck.setBackgroundResource(R.mipmap.orderpay_payselected_icon);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_confirm_btn:// 充值
			// Any payType other than 2 goes to the WeChat branch, though the click handlers below
			// only ever set 1 or 2.
			if (payType == 2) {
				doAliRecharge();
			} else {
				doWxRecharge();
			}
			
			break;
		// The check image and the whole row select the same method, so a tap on either one is
		// handled the same way.
		case R.id.wallet_zfb_check:// 支付宝
		case R.id.wallet_zfb_layout:// 支付宝
			payType = 2;
			switchPayTypeCheck();
			break;
		case R.id.wallet_wx_check:// 微信
		case R.id.wallet_wx_layout:// 微信
			payType = 1;
			switchPayTypeCheck();
			break;
			
		case R.id.ib_main_bar_back:// 返回
			finish();
			break;

		default:
			break;
		}
	}
}
