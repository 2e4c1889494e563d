/*
 * Registers a new account by phone number. One button asks the server to text a verification code
 * once the user confirms the number; another validates the form and posts the phone, the code and
 * two MD5-hashed passwords to user/regist. Both requests go through AsyncHttpClientUtil and parse
 * the reply as a JsonBean, where status "1" means success. A successful registration opens
 * LoginAccountActivity with the phone number and closes this screen.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.MD5;
import com.lanvevex.xiangzhao.view.ClearEditText;

import cz.msebera.android.httpclient.Header;

public class RegistActivity extends BaseActivity implements OnClickListener {
	private ClearEditText registMobile;
	private ClearEditText registVercode;
	private ClearEditText registPass;
	private ClearEditText registPayPass;
	private CheckBox registAgreeCheckbox;
	private ImageView registGetvercodeBtn;
	private TextView registAgreeTxt;
	private ImageButton btnBack;
	private TextView tvBarTitle;

	/**
	 * Shadows the inherited field of the same name; it stays null until initView copies the
	 * inherited value into it.
	 */
	private MyApplication myApplication;
	/**
	 * Read from the form on each button press; the SMS dialog callback and the registration
	 * success handler use the value captured at that press.
	 */
	private String mobileStr;
	private String verCodeStr;
	private String passwordStr;
	private String payPassStr;
	/**
	 * Kept in a field so that the dialog's own button handlers can dismiss it.
	 */
	private AlertDialog ad;
	/**
	 * The title bar is set up before initView; both only look up views and attach listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initMainActivityBar();
		initView();
	}

	public void initView() {
		registGetvercodeBtn = (ImageView) findViewById(R.id.regist_getvercode_btn);
		registGetvercodeBtn.setOnClickListener(this);
		findViewById(R.id.regist_regist_btn).setOnClickListener(this);
		registMobile = (ClearEditText) findViewById(R.id.regist_mobile);
		registVercode = (ClearEditText) findViewById(R.id.regist_vercode);
		registPass = (ClearEditText) findViewById(R.id.regist_pass);
		registPayPass = (ClearEditText) findViewById(R.id.regist_pay_pass);
		registAgreeTxt = (TextView) findViewById(R.id.regist_agree_txt);
		registAgreeCheckbox = (CheckBox) findViewById(R.id.regist_agree_checkbox);
		registAgreeTxt.setOnClickListener(this);
		myApplication = super.myApplication;
	}

	/**
	 * 初始化标题栏
	 */
	protected void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("注册");
	}

	/**
	 * 发送短信验证码
	 */
	private void doSendSMS() {
		// canceled is never changed, so the shake animation is always loaded whenever the number
		// is empty.
		boolean canceled = false;
		Animation shake = null;
		// Trimming makes a number made only of spaces count as empty.
		mobileStr = registMobile.getText().toString().trim();
		if (mobileStr == null || "".equals(mobileStr)) {
			if (!canceled) {
				shake = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.shake_anim);
			}
			registMobile.setAnimation(shake);
			registMobile.startAnimation(shake);
			return;
		}		
		// Format and network checks follow the empty check; each failure shows a toast and sends
		// nothing.
		if (!AppUtils.isMobileNO(mobileStr)) {
			Toast.makeText(RegistActivity.this, "手机号码不合法",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isNetWorkOk()) {
			Toast.makeText(RegistActivity.this, "网络不可用",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The code is requested only after the user confirms the number in this dialog; the
		// negative button just closes it.
		this.ad = new AlertDialog.Builder(RegistActivity.this)
				.setTitle("确认手机号")
				.setMessage("我们将发送验证码短信到"+mobileStr)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ad.dismiss();
						RequestParams params = new RequestParams();
						params.put("phone", mobileStr);
						params.put("smstype", 4);
						AsyncHttpClientUtil.post("user/sendSms", params,
								null, new TextHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, String responseString) {
										if (responseString != null
												&& !"".equals(responseString)) {
											JsonBean jsonBean = JSON.parseObject(
													responseString, JsonBean.class);
											// A null or empty reply, or any status other than "1",
											// shows a failure toast; a transport failure shows
											// "提交失败" instead.
											if ("1".equals(jsonBean.getStatus())) {
												Toast.makeText(
														RegistActivity.this,
														"验证码发送成功",
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(
														RegistActivity.this,
														"验证码发送失败",
														Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(
													RegistActivity.this,
													"验证码发送失败",
													Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, String responseString,
											Throwable throwable) {
										Toast.makeText(RegistActivity.this,
												"提交失败", Toast.LENGTH_SHORT)
												.show();
									}

								});
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ad.dismiss();
					}
				})
				.show();

	}

	/**
	 * 注册
	 */
	private void doSMSRegist() {
		// Empty fields are checked top to bottom (phone, code, password, pay password) and shake
		// the first empty one; then the two passwords must match, and then the phone format, the
		// network and the agreement box are checked, each failure stopping with a toast.
		boolean canceled = false;
		Animation shake = null;
		mobileStr = registMobile.getText().toString().trim();
		verCodeStr = registVercode.getText().toString().trim();
		passwordStr = registPass.getText().toString().trim();
		payPassStr = registPayPass.getText().toString().trim();
		if (mobileStr == null || "".equals(mobileStr)) {
			if (!canceled) {
				shake = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.shake_anim);
			}
			registMobile.setAnimation(shake);
			registMobile.startAnimation(shake);
			return;
		}
		if (verCodeStr == null || "".equals(verCodeStr)) {
			if (!canceled) {
				shake = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.shake_anim);
			}
			registVercode.setAnimation(shake);
			registVercode.startAnimation(shake);
			return;
		}
		if (passwordStr == null || "".equals(passwordStr)) {
			if (!canceled) {
				shake = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.shake_anim);
			}
			registPass.setAnimation(shake);
			registPass.startAnimation(shake);
			return;
		}
		if (payPassStr == null || "".equals(payPassStr)) {
			if (!canceled) {
				shake = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.shake_anim);
			}
			registPayPass.setAnimation(shake);
			registPayPass.startAnimation(shake);
			return;
		}
		// The pay password must equal the login password after trimming, so "abc1" and "abc1 "
		// count as a match.
		if(!payPassStr.equals(passwordStr)){
			Toast.makeText(RegistActivity.this, "两次密码不一致",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AppUtils.isMobileNO(mobileStr)) {
			Toast.makeText(RegistActivity.this, "手机号码不合法",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isNetWorkOk()) {
			Toast.makeText(RegistActivity.this, "网络不可用",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(!registAgreeCheckbox.isChecked()){
			Toast.makeText(RegistActivity.this, "请先同意想找服务协议",
					Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("phone", mobileStr);
		params.put("verCode", verCodeStr);
		// Only the MD5.encode results are put into the request, never the typed text.
		params.put("passWord", MD5.encode(passwordStr));
		params.put("payPass", MD5.encode(payPassStr));
		AsyncHttpClientUtil.post("user/regist", params, null,
				new TextHttpResponseHandler() {
					// The shared dialog from getBaseDialog is shown in onStart and dismissed in
					// onFinish, which covers both outcomes.
					@Override
					public void onStart() {
						super.onStart();
						getBaseDialog().setMessage("注册中,请稍后...");
						getBaseDialog().show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						getBaseDialog().dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Toast.makeText(RegistActivity.this, "提交失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						if (responseString != null && !"".equals(responseString)) {
							JsonBean jsonBean = JSON.parseObject(responseString,
									JsonBean.class);
							// On status "1" the phone number is passed to LoginAccountActivity,
							// and this activity finishes so Back does not return to the form.
							if ("1".equals(jsonBean.getStatus())) {
								Intent intent = new Intent(RegistActivity.this,
										LoginAccountActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("phone", mobileStr);
								intent.putExtras(bundle);
								RegistActivity.this.startActivity(intent);
								RegistActivity.this.finish();
								
							} else {
								// Any other status shows the server's message, and an empty reply
								// shows a generic failure toast.
								Toast.makeText(RegistActivity.this,
										jsonBean.getMessage(),
										Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(RegistActivity.this, "注册失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen, the code and register buttons start their flows, and the
		// agreement text opens the protocol page.
		switch (v.getId()) {
		case R.id.ib_main_bar_back:
			this.finish();
			break;
		case R.id.regist_getvercode_btn:
			doSendSMS();
			break;
		case R.id.regist_regist_btn:
			doSMSRegist();
			break;
		case R.id.regist_agree_txt:
			Intent intent = new Intent(this,WebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", "想找服务协议");
			// The page address is built by appending "protocal.html" to Constants.SERVER.
			bundle.putString("url", Constants.SERVER + "protocal.html");
			intent.putExtras(bundle);
			this.startActivity(intent);
			break;
		}
	}
	
}
