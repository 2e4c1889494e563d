/*
 * Shows the withdrawal screen, with the balance text passed in under the extra "balance", and lets
 * a logged-in user request a payout. On confirm, doWithdraw checks login, a non-blank amount and
 * at least one payout account, in that order. It then posts the user id, the amount and a JSON
 * WtWithdraw record to "wallet/applyWithdraw". While the request runs, the base activity's dialog
 * is shown. A status of "1" returns result code 100 with the amount and closes the screen; any
 * other status keeps the screen open and shows the server's message.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.wallet.WtWithdraw;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

/*
 * 提现界面
 */
public class MyWalletGetmoneyActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvWalletBalance, tvBarTitle;
	/**
	 * etWalletAmount holds the amount; the other two fields are alternative payout accounts, and
	 * only one is sent.
	 */
	private EditText etWalletAmount, et_wx_pay_account, et_zfb_pay_account;// 提现金额
	private ImageButton btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet_getmoney);

		tvWalletBalance = (TextView) findViewById(R.id.tv_wallet_balance);// 钱包余额
		et_wx_pay_account = (EditText) findViewById(R.id.et_wx_pay_account);// 微信帐号
		et_zfb_pay_account = (EditText) findViewById(R.id.et_zfb_pay_account);// 支付宝
		findViewById(R.id.wallet_confirm_btn).setOnClickListener(this);// 提现
		etWalletAmount = (EditText) findViewById(R.id.et_wallet_amount);// 提现金额
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("提现");
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				tvWalletBalance.setText(bundle.getString("balance"));// 余额
			}

		}
	}

	/**
	 * 提现
	 */
	private void doWithdraw() {
		// 先判断是否已经登录
		if (myApplication.isLogin()) {
			if (null != etWalletAmount.getText().toString().trim() && !"".equals(etWalletAmount.getText().toString().trim())) {
				// Passes when either account field has non-blank text. If both are blank, the user
				// is asked for an account and nothing is sent.
				if ((null != et_wx_pay_account.getText() && et_wx_pay_account.getText().toString().trim().length() > 0) || (null != et_zfb_pay_account.getText() && et_zfb_pay_account.getText().toString().trim().length() > 0)) {
					
					// The amount is sent twice: as the trimmed text under "mount", and as a parsed
					// double inside the "json" payload. It must be text Double.parseDouble
					// accepts, e.g. "12.50" becomes 12.5; other text (a lone ".") is refused here.
					RequestParams rp = new RequestParams();
					rp.put("userId", myApplication.getUserId_2());
					rp.put("mount", etWalletAmount.getText().toString().trim());
					
					WtWithdraw wtWithdraw = new WtWithdraw();
					wtWithdraw.setAccount(myApplication.getUserAccount());
					// The apply time is the device clock in epoch milliseconds at the moment the
					// user taps confirm.
					wtWithdraw.setApplyTime(System.currentTimeMillis());
					try {
						wtWithdraw.setMoney(Double.parseDouble(etWalletAmount.getText().toString().trim()));
					} catch (NumberFormatException e) {
						Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
						return;
					}
					// The first field takes precedence when both are filled, and its text is sent
					// untrimmed. For example, "abc" in the first field and "x" in the second gives
					// type 1 with account "abc". With the first field blank, the second field's
					// text is sent with type 0.
					if (et_wx_pay_account.getText().toString().trim().length() > 0) {
						wtWithdraw.setPayAccount(et_wx_pay_account.getText().toString());
						wtWithdraw.setType((short) 1);
					} else {
						wtWithdraw.setPayAccount(et_zfb_pay_account.getText().toString());
						wtWithdraw.setType((short) 0);
					}
					
					rp.put("json", JSON.toJSONString(wtWithdraw));
					
					AsyncHttpClientUtil.post("wallet/applyWithdraw", rp, null, new TextHttpResponseHandler() {
						private JsonBean jsonBean;

						@Override
						public void onFinish() {
							super.onFinish();

							// Dismissing in onFinish closes the dialog after both success and
							// failure, so neither callback has to do it.
							getBaseDialog().dismiss();
						}

						@Override
						public void onStart() {
							super.onStart();
							getBaseDialog().setMessage("提现中...");
							getBaseDialog().show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String res) {
							// A null or blank body ends the request silently: no toast, and the
							// screen stays open.
							if (null != res && !"".equals(res.trim())) {
								jsonBean = JSON.parseObject(res, JsonBean.class);

								if (jsonBean.getStatus().equals("1")) {
									Toast.makeText(MyWalletGetmoneyActivity.this, jsonBean.getMessage(), Toast.LENGTH_SHORT).show();

									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									// The trimmed text as typed goes back, for example "12.50",
									// not the parsed double. The receiver reads it under "amount".
									bundle.putString("amount", etWalletAmount.getText().toString().trim());
									intent.putExtras(bundle);

									// setResult must come before finish for code 100 and the
									// extras to reach the activity that started this one.
									MyWalletGetmoneyActivity.this.setResult(100, intent);
									MyWalletGetmoneyActivity.this.finish();
								} else {
									Toast.makeText(MyWalletGetmoneyActivity.this, jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							// Transport or HTTP errors show a generic message and leave the form
							// filled so the user can retry.
							Toast.makeText(MyWalletGetmoneyActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
						}
					});
				}else {
					Toast.makeText(this, "请输入提现账号", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_confirm_btn:// 提现
			doWithdraw();
			break;
			
		case R.id.ib_main_bar_back:// 返回
			finish();
			break;

		default:
			break;
		}
	}
}
