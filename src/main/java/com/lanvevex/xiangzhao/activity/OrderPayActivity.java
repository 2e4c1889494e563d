/*
 * Runs the order payment screen: it shows the amount passed in the intent extras, checks the
 * wallet balance, and lets the user pay by wallet, WeChat or Alipay. The field payType is the
 * shared state. getDataList and onClick set it, and the confirm button reads it to choose between
 * the wallet password dialog (which leads to walletPay), getWXPayInfo and getAliPayInfo. Each
 * route posts the comma-joined orderIds to the server. WeChat and Alipay hand the returned payment
 * data to their SDKs; Alipay runs on a worker thread and sends its result back through mHandler.
 * On success the screen opens MyOrderActivity on a tab chosen by orderType and finishes, and
 * leaving by back first asks for confirmation.
 */
package com.lanvevex.xiangzhao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.WxPayModel;
import com.lanvevex.xiangzhao.model.wallet.MyWallet;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.MD5;
import com.lanvevex.xiangzhao.view.mydialog.MyDialogBuilder;

import cz.msebera.android.httpclient.Header;

/**
 * 服务付款
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The wallet row gets a click listener only inside getDataList's balance branch, so the row
	 * stays unselectable while the balance is below the order amount or not yet loaded.
	 */
	private RelativeLayout orderpay_wallet_layout, orderpayWxLayout, orderpayZfbLayout;
	private ImageView orderpay_wallet_check, orderpayWxCheck, orderpayZfbCheck;
	private TextView orderpayPriceVal, orderpayPriceUint, orderpayPriceLable, orderpayContentLable, orderpayWxText,
			orderpayZfbText, tvBarTitle, walletpayPriceVal, orderpay_wallet_text, orderpay_wallet_value;
	private ImageView orderpayWxImg, orderpayZfbImg;
	private ImageButton btnBack;

	/** 支付方式 0钱包，1微信，2支付宝 **/
	private int payType = 2;
	/**
	 * Filled from the "orderIds" extra; every payment request joins it with commas, so ids
	 * {"a","b"} are sent as orderId "a,b".
	 */
	private String[] orderIds = new String[] {};
	/**
	 * Created in onCreate and used by wxPay, which registers the app id before each send.
	 */
	private IWXAPI api;

	/**
	 * edit_paypass and ll_paypass come from a layout inflated once in initEditPass; that same view
	 * instance is reused each time the password dialog opens.
	 */
	private EditText edit_paypass;
	private LinearLayout ll_paypass;

	/**
	 * Any value other than "custom" sends MyOrderActivity tabIndex 1; "custom" adds showType
	 * "custom" and uses tabIndex 2. The same rule repeats in all three success paths.
	 */
	private String orderType = "service";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpay);
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("支付服务");
		orderpayPriceVal = (TextView) findViewById(R.id.orderpay_price_val);
		orderpay_wallet_text = (TextView) findViewById(R.id.orderpay_wallet_text);
		orderpay_wallet_value = (TextView) findViewById(R.id.orderpay_wallet_value);
		walletpayPriceVal = (TextView) findViewById(R.id.orderpay_wallet_value);
		orderpayWxLayout = (RelativeLayout) findViewById(R.id.orderpay_wx_layout);
		orderpay_wallet_layout = (RelativeLayout) findViewById(R.id.orderpay_wallet_layout);
		orderpay_wallet_check = (ImageView) findViewById(R.id.orderpay_wallet_check);
		orderpayWxCheck = (ImageView) findViewById(R.id.orderpay_wx_check);
		orderpayZfbLayout = (RelativeLayout) findViewById(R.id.orderpay_zfb_layout);
		orderpayZfbCheck = (ImageView) findViewById(R.id.orderpay_zfb_check);

		findViewById(R.id.orderpay_confirm_btn).setOnClickListener(this);
		orderpayWxLayout.setOnClickListener(this);
		orderpayZfbLayout.setOnClickListener(this);
		orderpayWxCheck.setOnClickListener(this);
		orderpayZfbLayout.setOnClickListener(this);
		// getDataList only starts an asynchronous request; its callback compares the balance with
		// orderpayPriceVal, which is filled below from the extras.
		getDataList();
		// Must run before any confirm click, since showSelectDialog and walletPay use the views it
		// sets.
		initEditPass();

		Intent intent = getIntent();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The "mount" extra is required whenever a bundle exists; its text later feeds
				// Double.parseDouble in getDataList.
				orderpayPriceVal.setText(bundle.get("mount").toString());
				orderIds = bundle.getStringArray("orderIds");
				if (bundle.containsKey("orderType")) {
					orderType = bundle.getString("orderType");
				}
			}
		}
	}

	/** 查询钱包余额，余额足够时默认选中钱包支付 **/
	private void getDataList() {
		// When not logged in, the screen keeps the default payType 2 (Alipay) and shows only a
		// toast.
		if (myApplication.isLogin()) {
			String url = "wallet/getWtAccount";
			RequestParams rp = new RequestParams();
			rp.put("userId", myApplication.getUserId_2());
			AsyncHttpClientUtil.get(url, rp, null, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String res) {
					// A blank body or a status other than "1" leaves the icons and payType
					// untouched.
					if (res != null && !"".equals(res.trim())) {
						JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
						if (jsonBean.getStatus().equals("1")) {
							MyWallet myWallet = JSON.parseObject(jsonBean.getContent(), MyWallet.class);
							if (myWallet != null) {
								walletpayPriceVal.setText("" + myWallet.getMoney());
							} else {
								walletpayPriceVal.setText("0");
							}

							// An empty balance text falls back to "0.00" so that parseDouble gets
							// a number.
							String val = walletpayPriceVal.getText().toString().trim();
							if (val == null || "".equals(val)) {
								val = "0.00";
							}

							String orderVal = orderpayPriceVal.getText().toString().trim();

							// For example, a balance of 50.00 and an order of 30 gives 50 >= 30,
							// so the wallet is preselected and payType becomes 0. A balance of 20
							// takes the else branch and selects Alipay.
							if (val != null && Double.parseDouble(val) >= Double.parseDouble(orderVal)) {
								orderpay_wallet_check.setVisibility(View.VISIBLE);
								orderpay_wallet_check.setBackgroundResource(R.mipmap.orderpay_payselected_icon);
								orderpayWxCheck.setBackgroundResource(R.mipmap.orderpay_paynormal_icon);
								orderpayZfbCheck.setBackgroundResource(R.mipmap.orderpay_paynormal_icon);
								// This is the only place the wallet row becomes clickable, which
								// is what makes case orderpay_wallet_layout in onClick reachable.
								orderpay_wallet_layout.setOnClickListener(OrderPayActivity.this);

								payType = 0;

								orderpay_wallet_text.setTextColor(Color.BLACK);
								orderpay_wallet_value.setTextColor(Color.RED);

							} else {
								// The wallet check mark is hidden and the wallet texts are greyed,
								// so the user sees that the wallet cannot pay.
								orderpay_wallet_check.setVisibility(View.GONE);

								orderpay_wallet_check.setBackgroundResource(R.mipmap.orderpay_paynormal_icon);
								orderpayWxCheck.setBackgroundResource(R.mipmap.orderpay_paynormal_icon);
								orderpayZfbCheck.setBackgroundResource(R.mipmap.orderpay_payselected_icon);

								payType = 2;

								orderpay_wallet_text.setTextColor(0xff999999);
								orderpay_wallet_value.setTextColor(0xff999999);
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onStart() {
					super.onStart();
				}

			});
		} else {
			Toast.makeText(this, "未登录,请先登录.", Toast.LENGTH_SHORT).show();
		}

	}

	/***
	 * 支付宝、微信、钱包 三种支付方式切换
	 *
	 */
	private void switchPayTypeCheck() {
		// Clears any bitmap so that only the background resource set below shows as the selection
		// mark.
		orderpay_wallet_check.setImageBitmap(null);
		orderpayWxCheck.setImageBitmap(null);
		orderpayZfbCheck.setImageBitmap(null);
		// onClick calls this only after setting payType to 1 or 2; any value other than 1 marks
		// Alipay, which is why the wallet case sets its icons itself.
		if (payType == 1) {
			orderpayWxCheck.setBackgroundResource(R.mipmap.orderpay_payselected_icon);
			orderpayZfbCheck.setBackgroundResource(R.mipmap.orderpay_paynormal_icon);
			orderpay_wallet_check.setBackgroundResource(R.mipmap.orderpay_paynormal_icon);
		} else {
			orderpayWxCheck.setBackgroundResource(R.mipmap.orderpay_paynormal_icon);
			orderpayZfbCheck.setBackgroundResource(R.mipmap.orderpay_payselected_icon);
			orderpay_wallet_check.setBackgroundResource(R.mipmap.orderpay_paynormal_icon);
		}
	}

	/**
	 * Posts the orders to the WeChat endpoint and, when the status is "1", parses the content as
	 * WxPayModel and passes it to wxPay.
	 */
	private void getWXPayInfo() {
		if (myApplication.isLogin()) {

			String url = "order/payWXOrder/";
			RequestParams rp = new RequestParams();
			rp.put("orderId", TextUtils.join(",", orderIds));

			AsyncHttpClientUtil.post(url, rp, null, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String res) {
					Log.i("OrderPayActivity--", res);
					if (res != null && !"".equals(res.trim())) {
						JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
						if (jsonBean.getStatus().equals("1")) {
							WxPayModel wxPayModel = JSON.parseObject(jsonBean.getContent(), WxPayModel.class);
							// MyOrderActivity is started before the WeChat app is even called, so
							// the order list opens whatever the payment outcome turns out to be.
							Intent myOrderIntent = new Intent(getApplicationContext(), MyOrderActivity.class);
							if ("custom".equals(orderType)) {
								myOrderIntent.putExtra("showType", "custom");
								myOrderIntent.putExtra("tabIndex", 2);
							} else {
								myOrderIntent.putExtra("tabIndex", 1);
							}

							startActivity(myOrderIntent);
							wxPay(wxPayModel);
						} else {
							Toast.makeText(OrderPayActivity.this, jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				}

				@Override
				public void onFinish() {
					super.onFinish();
					getBaseDialog().dismiss();
				}

				@Override
				public void onStart() {
					super.onStart();
					getBaseDialog().setMessage("微信支付中...");
					getBaseDialog().show();
				}
			});
		}
	}

	/** 微信支付 **/
	private void wxPay(WxPayModel wxMsg) {
		// Copies each prepay field from the server response into PayReq unchanged; an exception in
		// any step is only logged.
		try {
			api.registerApp("YOUR_WX_APP_ID");
			PayReq request = new PayReq();
			request.appId = wxMsg.getAppId();
			request.partnerId = wxMsg.getPartnerId();
			request.prepayId = wxMsg.getPrepayId();
			request.packageValue = wxMsg.getPackageValue();
			request.nonceStr = wxMsg.getNonceStr();
			request.timeStamp = wxMsg.getTimeStamp();
			request.sign = wxMsg.getSign();
			api.sendReq(request);
			// The screen closes right after the request is handed to WeChat, so this activity
			// never sees the WeChat result.
			finish();
			Log.i("qingqiu===========", request.toString());
		} catch (Exception e) {
			Log.i("wxPay", e.getMessage());
		}
	}

	/**
	 * Asks the server for a signed Alipay order string and hands it to aliPay when the status is
	 * "1". A failed request does nothing beyond dismissing the progress dialog.
	 */
	private void getAliPayInfo() {
		if (myApplication.isLogin()) {
			String url = "order/payOrder/";
			RequestParams rp = new RequestParams();
			rp.put("orderId", TextUtils.join(",", orderIds));

			AsyncHttpClientUtil.post(url, rp, null, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String res) {
					Log.i("MyOrderFragment--", res);
					if (res != null && !"".equals(res.trim())) {
						JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
						if (jsonBean.getStatus().equals("1")) {
							aliPay(jsonBean.getContent());
						} else {
							Toast.makeText(OrderPayActivity.this, jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				}

				@Override
				public void onFinish() {
					super.onFinish();
					getBaseDialog().dismiss();
				}

				@Override
				public void onStart() {
					super.onStart();
					getBaseDialog().setMessage("支付宝支付中...");
					getBaseDialog().show();
				}
			});
		}
	}

	// 支付宝
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// This Handler is built during activity construction on the main thread, so handleMessage
		// runs on the UI thread where the toasts and startActivity are allowed. Every branch
		// finishes the activity.
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// Only SDK_PAY_FLAG messages from aliPay are handled; other values are ignored.
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// The success branch follows the same tab rule as the WeChat and wallet paths.
					Intent myOrderIntent = new Intent(getApplicationContext(), MyOrderActivity.class);
					if ("custom".equals(orderType)) {
						myOrderIntent.putExtra("showType", "custom");
						myOrderIntent.putExtra("tabIndex", 2);
					} else {
						myOrderIntent.putExtra("tabIndex", 1);
					}

					startActivity(myOrderIntent);
					finish();// 关闭当前页面
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(OrderPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						finish();// 关闭当前页面

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(OrderPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						finish();// 关闭当前页面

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
	 * Tags the message that aliPay posts, so that handleMessage can pick it out.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread rather than the
	 * UI thread.
	 */
	public void aliPay(final String orderStr) {
		Thread payThread = new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(OrderPayActivity.this);// 创建支付宝支付对象
				// The second argument asks the SDK to show its loading view; the raw result string
				// is parsed later by PayResult in the handler.
				String result = alipay.pay(orderStr, true);// 发起支付宝支付
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Hands the result back to the main thread, because this worker thread must not
				// touch views.
				mHandler.sendMessage(msg);// 支付完毕序号为1的助手
			}
		});
		payThread.start();// 开启异步线程调用
	}

	/**
	 * Inflated with no parent so that the LinearLayout can be attached as the custom view of the
	 * password dialog. Any text typed stays in edit_paypass between dialog openings.
	 */
	private void initEditPass() {
		LayoutInflater inflater = LayoutInflater.from(OrderPayActivity.this);
		View view = inflater.inflate(R.layout.edittext_paypass, null);
		ll_paypass = (LinearLayout) view.findViewById(R.id.ll_payPass);
		edit_paypass = (EditText) view.findViewById(R.id.edit_payPass);
	}

	private void showSelectDialog(String title) {
		// MyDialogBuilder.getInstance returns the builder used here; the isShowing check below
		// keeps a second confirm click from showing it again.
		final MyDialogBuilder dialogBuilder = MyDialogBuilder.getInstance(OrderPayActivity.this);
		dialogBuilder.withTitle(title).withMessage(null)
				.withDuration(500).withButton1Text("确认").withButton2Text("取消").isCancelableOnTouchOutside(false)
				.setCustomView(ll_paypass, this).setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog stays open here; walletPay dismisses it only when the payment
						// succeeds.
						walletPay(dialogBuilder);
					}

				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				});

		if (!dialogBuilder.isShowing()) {
			dialogBuilder.show();
		}
	}

	/**
	 * Checks that a password was entered and the network is up before posting. The password goes
	 * through MD5.encode, and the user id and joined order ids go with it.
	 */
	private void walletPay(final MyDialogBuilder dialogBuilder) {
		String editPayPass = edit_paypass.getText().toString().trim();
		if (editPayPass == null || "".equals(editPayPass)) {
			Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
		} else if (!isNetWorkOk()) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			String url = "order/walletPay";

			RequestParams rp = new RequestParams();
			rp.put("orderId", TextUtils.join(",", orderIds));
			rp.put("editPayPass", MD5.encode(editPayPass));
			rp.put("userId", myApplication.getUserId_2());

			AsyncHttpClientUtil.post(url, rp, null, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String res) {
					if (res != null && !"".equals(res.trim())) {
						JsonBean jb = JSON.parseObject(res, JsonBean.class);
						if (jb != null) {
							if (jb.getStatus().equals("1")) {
								// The error counter is a static field on MyApplication, so it
								// lasts across screens for the life of the process; only a
								// successful wallet payment resets it.
								MyApplication.pwdErrorNum = 0;
								dialogBuilder.dismiss();
								Intent myOrderIntent = new Intent(getApplicationContext(), MyOrderActivity.class);
								if ("custom".equals(orderType)) {
									myOrderIntent.putExtra("showType", "custom");
									myOrderIntent.putExtra("tabIndex", 2);
								} else {
									myOrderIntent.putExtra("tabIndex", 1);
								}
								startActivity(myOrderIntent);
								finish();// 关闭当前页面
							} else {
								// For example, the fourth failure makes the count 4 and offers
								// "重新输入", while the fifth makes it 5 and switches to "修改密码". After
								// that, onClick blocks the password dialog.
								MyApplication.pwdErrorNum++;
								String title = "重新输入";
								String msg = "修改支付密码?";
								if (MyApplication.pwdErrorNum >= 5) {
									title = "修改密码";
									msg = "支付密码最多错5次!";
								}
								final String buttonTitle = title;
								ad = new AlertDialog.Builder(OrderPayActivity.this).setTitle("系统提示").setMessage(msg)
										.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The button's label decides what it does: the retry
												// label only closes the alert, and the change label
												// opens the password edit screen.
												if ("修改密码".equals(buttonTitle)) {
													ad.dismiss();
													Intent intent = new Intent(OrderPayActivity.this,
															MyWalletSettingEditPassActivity.class);
													startActivity(intent);
												} else {
													ad.dismiss();
												}
											}
										})
										.setNegativeButton("忘记密码", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												ad.dismiss();
												Intent intent = new Intent(OrderPayActivity.this,
														MyWalletSettingResetPass1Activity.class);
												startActivity(intent);
											}
										}).show();
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				}

				@Override
				public void onFinish() {
					super.onFinish();
					getBaseDialog().dismiss();
				}

				@Override
				public void onStart() {
					super.onStart();
					getBaseDialog().setMessage("支付中...");
					getBaseDialog().show();
				}
			});

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event counts, so holding back does not stack alerts. Returning
		// true keeps the activity from closing until "去意已决" is chosen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ad = new AlertDialog.Builder(this).setTitle("系统提示").setMessage("您没有支付成功，确定要取消支付？")
					.setPositiveButton("我再想想", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ad.dismiss();
						}
					}).setNegativeButton("去意已决", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ad.dismiss();
							finish();
						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This case is reachable only once getDataList has attached the listener. It sets the
		// icons directly because switchPayTypeCheck would mark Alipay for payType 0.
		case R.id.orderpay_wallet_layout:
			orderpay_wallet_check.setBackgroundResource(R.mipmap.orderpay_payselected_icon);
			orderpayWxCheck.setBackgroundResource(R.mipmap.orderpay_paynormal_icon);
			orderpayZfbCheck.setBackgroundResource(R.mipmap.orderpay_paynormal_icon);
			payType = 0;
			break;
		case R.id.orderpay_zfb_layout:
		case R.id.orderpay_zfb_check:
			payType = 2;
			switchPayTypeCheck();
			break;
		case R.id.orderpay_wx_layout:
		case R.id.orderpay_wx_check:
			payType = 1;
			switchPayTypeCheck();
			break;
		case R.id.orderpay_confirm_btn:
			// Confirm sends the payment by payType: 0 goes to the wallet password dialog, 1 to
			// WeChat, and anything else to Alipay.
			if (payType == 0) {
				// With five or more failed passwords, the password dialog is replaced by an alert
				// that offers only a password change or reset.
				if (MyApplication.pwdErrorNum >= 5) {
					ad = new AlertDialog.Builder(this).setTitle("系统提示").setMessage("支付密码最多错5次!")
							.setPositiveButton("修改密码", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ad.dismiss();
									Intent intent = new Intent(OrderPayActivity.this,
											MyWalletSettingEditPassActivity.class);
									startActivity(intent);
								}
							}).setNegativeButton("忘记密码", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ad.dismiss();
									Intent intent = new Intent(OrderPayActivity.this,
											MyWalletSettingResetPass1Activity.class);
									startActivity(intent);
								}
							}).show();
				} else {
					showSelectDialog("支付密码");
				}
			} else if (payType == 1) {
				getWXPayInfo();
			} else {
				getAliPayInfo();
			}

			break;
		// The title-bar back button shows the same cancellation alert as the hardware back key in
		// onKeyDown.
		case R.id.ib_main_bar_back:
			ad = new AlertDialog.Builder(this).setTitle("系统提示").setMessage("您没有支付成功，确定要取消支付？")
					.setPositiveButton("我再想想", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ad.dismiss();
						}
					}).setNegativeButton("去意已决", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ad.dismiss();
							finish();
						}
					}).show();
			break;
		}
	}
}
