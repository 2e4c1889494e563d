/*
 * Shows the wallet settings screen: a title bar with a back button, and a pull-to-refresh scroll
 * container whose pull gesture is turned off. Two rows open the pay-password change screen and the
 * pay-password reset screen, each with an empty bundle and not for a result.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanvevex.xiangzhao.R;

/*
 * 钱包设置界面
 */
public class MyWalletSettingActivity extends BaseActivity implements  View.OnClickListener{

	
	private PullToRefreshScrollView settingRefreshScrollview;// 下拉刷新scrollview
	private ScrollView mScrollView;// 内部scrollview控件
	private RelativeLayout walletEditPaypassLayout, walletGetbackPaypassLayout;// 修改支付密码,找回支付密码
	private ImageButton btnBack;
	private TextView tvBarTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet_setting);
		
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("钱包设置");
		
		settingRefreshScrollview = (PullToRefreshScrollView) findViewById(R.id.setting_refresh_scrollview);// 获取下拉控件
		// With the mode DISABLED, pulling does not start a refresh, so the container works only as
		// a scroll view and needs no refresh listener.
		settingRefreshScrollview.setMode(PullToRefreshBase.Mode.DISABLED);

		// 获取真正的scrollview进行后续操作
		mScrollView = settingRefreshScrollview.getRefreshableView();
		
		walletEditPaypassLayout = (RelativeLayout) findViewById(R.id.wallet_edit_paypass_layout);// 修改支付密码
		walletGetbackPaypassLayout = (RelativeLayout) findViewById(R.id.wallet_getback_paypass_layout);// 找回支付密码
		
		walletEditPaypassLayout.setOnClickListener(this);
		walletGetbackPaypassLayout.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ib_main_bar_back:// 返回
			finish();
			break;
			
		case R.id.wallet_edit_paypass_layout:
			// The bundle is empty, so the opened screen receives no extras from here.
			// startActivity, not startActivityForResult, means nothing is returned to this screen.
			Intent intent = new Intent(MyWalletSettingActivity.this, MyWalletSettingEditPassActivity.class);
			Bundle bundle = new Bundle();

			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		case R.id.wallet_getback_paypass_layout:
			// Like the row above, this one passes an empty bundle and expects no result. This
			// screen stays on the back stack under the one it opens.
			Intent intent2 = new Intent(MyWalletSettingActivity.this, MyWalletSettingResetPass1Activity.class);
			Bundle bundle2 = new Bundle();

			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}
}
