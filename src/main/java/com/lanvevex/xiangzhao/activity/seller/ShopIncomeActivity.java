/*
 * Binds the views of a shop income screen: a balance text and four rows, each made of a layout, a
 * label and a value text. onCreate sets the layout, calls initMainActivityBar for the title bar
 * and back button, and then looks up every row view. The four row layouts and the back button all
 * use this activity as their click listener. onClick has a case only for the back button, which
 * finishes the activity. No values are written into the text views here.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.BaseActivity;

public class ShopIncomeActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvBarTitle;
	private ImageButton btnBack;
	// 余额相关
	private TextView shopincomeTextBalance;
	private RelativeLayout shopincomeGetmoneyLayout;
	private TextView shopincomeGetmoneyLable;
	private TextView shopincomeGetmoneyVal;
	// 成交额相关
	private RelativeLayout shopincomeTurnoverLayout;
	private TextView shopincomeTurnoverLable;
	private TextView shopincomeTurnoverVal;
	// 已提现
	private RelativeLayout shopincomeExtractedLayout;
	private TextView shopincomeExtractedLable;
	private TextView shopincomeExtractedVal;
	// 绑定银行账号
	private RelativeLayout shopincomeBankcardLayout;
	private TextView shopincomeBankcardLable;
	private TextView shopincomeBankcardVal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopincom);
		// This must run after setContentView, because it looks up the title-bar views inside that
		// layout.
		initMainActivityBar();

		// 余额相关
		this.shopincomeTextBalance = (TextView) this
				.findViewById(R.id.shopincome_text_balance);
		this.shopincomeGetmoneyLayout = (RelativeLayout) this
				.findViewById(R.id.shopincome_getmoney_layout);
		this.shopincomeGetmoneyLable = (TextView) this
				.findViewById(R.id.shopincome_getmoney_lable);
		this.shopincomeGetmoneyVal = (TextView) this
				.findViewById(R.id.shopincome_getmoney_val);
		// 成交额相关
		this.shopincomeTurnoverLayout = (RelativeLayout) this
				.findViewById(R.id.shopincome_turnover_layout);
		this.shopincomeTurnoverLable = (TextView) this
				.findViewById(R.id.shopincome_turnover_lable);
		this.shopincomeTurnoverVal = (TextView) this
				.findViewById(R.id.shopincome_turnover_val);
		// 已提现
		this.shopincomeExtractedLayout = (RelativeLayout) this
				.findViewById(R.id.shopincome_extracted_layout);
		this.shopincomeExtractedLable = (TextView) this
				.findViewById(R.id.shopincome_extracted_lable);
		this.shopincomeExtractedVal = (TextView) this
				.findViewById(R.id.shopincome_extracted_val);
		// 绑定银行账号
		this.shopincomeBankcardLayout = (RelativeLayout) this
				.findViewById(R.id.shopincome_bankcard_layout);
		this.shopincomeBankcardLable = (TextView) this
				.findViewById(R.id.shopincome_bankcard_lable);
		this.shopincomeBankcardVal = (TextView) this
				.findViewById(R.id.shopincome_bankcard_val);

		// -----------事件绑定
		this.shopincomeGetmoneyLayout.setOnClickListener(this);
		this.shopincomeTurnoverLayout.setOnClickListener(this);
		this.shopincomeExtractedLayout.setOnClickListener(this);
		this.shopincomeBankcardLayout.setOnClickListener(this);

	}

	/**
	 * Shows the back button and the title text, then sets this screen's title; it is called once
	 * from onCreate.
	 */
	protected void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("店铺收入");
	}

	@Override
	public void onClick(View v) {
		// Only the back button has a case; finish() closes this screen.
		switch (v.getId()) {
		case R.id.ib_main_bar_back:
			finish();
			break;
		}

	}

}
