/*
 * Shows the settings screen. onCreate binds each row, makes the activity their click listener and
 * labels the pay-password row by whether the application holds a non-blank signature. onClick then
 * opens the screen for the tapped row. The same signature test runs again when the pay row is
 * tapped and chooses between editing an existing password and setting one up. The account row
 * opens only for a logged-in user, and the customer-service row places a phone call directly.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;

public class SettingActivity extends BaseActivity  implements  View.OnClickListener{

	private PullToRefreshScrollView settingRefreshScrollview;

	private RelativeLayout settingLayoutAccount;//账号安全

	private RelativeLayout settingLayoutCusservice;//客服中心

	private RelativeLayout settingLayoutHelp;//帮助中心

	private RelativeLayout settingLayoutFeedback;//意见反馈

	private RelativeLayout settingLayoutScore;//给我评分

	private RelativeLayout settingLayoutAbout;//关于香找
	
	private RelativeLayout settingLayoutPay;//钱包支付密码

	private TextView settingTextPay;// 钱包支付密码
	
	private TextView tvBarTitle;
	private ImageButton btnBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		settingRefreshScrollview=(PullToRefreshScrollView)findViewById(R.id.setting_refresh_scrollview);

		settingLayoutAccount=(RelativeLayout)findViewById(R.id.setting_layout_account);

		settingLayoutCusservice =(RelativeLayout)findViewById(R.id.setting_layout_cusservice);

		settingLayoutHelp=(RelativeLayout)findViewById(R.id.setting_layout_help);

		settingLayoutFeedback=(RelativeLayout)findViewById(R.id.setting_layout_feedback);

		settingLayoutScore= (RelativeLayout)findViewById(R.id.setting_layout_score);

		settingLayoutAbout=(RelativeLayout)findViewById(R.id.setting_layout_about);
		
		settingLayoutPay = (RelativeLayout)findViewById(R.id.setting_layout_pay);
		
		settingTextPay = (TextView) findViewById(R.id.setting_text_pay);
		
		settingLayoutAccount.setOnClickListener(this);
		settingLayoutCusservice.setOnClickListener(this);
		settingLayoutHelp.setOnClickListener(this);
		settingLayoutFeedback.setOnClickListener(this);
		settingLayoutScore.setOnClickListener(this);
		settingLayoutAbout.setOnClickListener(this);
		settingLayoutPay.setOnClickListener(this);
		// A blank signature counts as absent: "  " trims to length 0, so the row offers to
		// initialise the password.
		if((MyApplication.getInstance().getSignature()!=null&&MyApplication.getInstance().getSignature().trim().length()>0)){
			settingTextPay.setText("修改支付密码");
		}else{
			settingTextPay.setText("初始化支付密码");
		}

        // Called after setContentView because it looks up the title-bar views in the inflated
        // layout.
        initMainActivityBar();
	}

    protected void initMainActivityBar() {
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);

        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("更多");
    }

	@Override
	public void onClick(View v) {
		// The back button and every row share this one listener, and the branch is chosen by view
		// id.
		switch (v.getId()) {
			case R.id.ib_main_bar_back:
				SettingActivity.this.finish();
				break;
			case R.id.setting_layout_account:// 账号安全
				// Changing the password needs a login. Otherwise a short toast is shown.
				if(myApplication.isLogin()){
					Intent layoutaccountIntent =new Intent(SettingActivity.this, ChangePassActivity.class);
					startActivity(layoutaccountIntent);
				}else{
					Toast.makeText(this,"您未登录",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.setting_layout_pay:// 钱包密码设置
				// The check runs again on each tap instead of reusing the result from onCreate, so
				// the screen opened follows the signature's value at the moment of the click.
				if((MyApplication.getInstance().getSignature()!=null&&MyApplication.getInstance().getSignature().trim().length()>0)){
					Intent layoutpayIntent = new Intent(this,MyWalletSettingEditPassActivity.class);
					Bundle bundle = new Bundle();
					layoutpayIntent.putExtras(bundle);
					startActivity(layoutpayIntent);
				}else{
					Intent layoutrestIntent = new Intent(this,MyWalletSettingResetPass1Activity.class);
					Bundle bundle = new Bundle();
					// Puts the heading text under the "title" key of the extras.
					bundle.putString("title", "初始化支付密码");
					layoutrestIntent.putExtras(bundle);
					startActivity(layoutrestIntent);
				}
				break;
			
			
			case R.id.setting_layout_cusservice:// 客服中心
				// ACTION_CALL places the call without the dialer's confirmation step, and on
				// Android it requires the CALL_PHONE permission.
				Intent layoutcusserviceIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "10000000000"));
				startActivity(layoutcusserviceIntent);
				break;
			// Help, feedback and about each open their screen with no login check.
			case R.id.setting_layout_help:// 帮助中心
				Intent helpIntent = new Intent(SettingActivity.this, HelpActivity.class);
				startActivity(helpIntent);
				break;
			case R.id.setting_layout_feedback:// 意见反馈
				Intent feedIntent = new Intent(SettingActivity.this, FeedBackActivity.class);
				startActivity(feedIntent);
				break;
			case R.id.setting_layout_about:// 关于香找
				Intent aboutIntent = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(aboutIntent);
				break;
		}
	}
}
