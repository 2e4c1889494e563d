/*
 * Shows the seller's orders as three swipeable tabs, one OrderManageFragment per title in
 * orderTabs. The tab to open comes from the "tabIndex" intent extra, default 0. The fragment list
 * is filled first and shared with the adapter. The page-change listener then keeps the tab
 * indicator in step and calls autoRefresh on each newly selected fragment.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.fragment.seller.OrderManageFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderManageActivity extends BaseActivity implements View.OnClickListener{

	private TabPageIndicator mIndicator;
	private ViewPager viewPager;
	private PagerTabStrip tabStrip = null;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * The length of this array sets how many fragments are created and how many pages the adapter
	 * reports.
	 */
	private String[] orderTabs = new String[] {"待处理","待确认","已结单"};
	/**
	 * Must be a valid page index, 0 to 2, since it selects both the pager page and the indicator
	 * tab.
	 */
	private int tabIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordermanage);
		initMainActivityBar();
		tabIndex = getIntent().getIntExtra("tabIndex",0);
		Log.i("MyOrderActivity--onCreate--tabIndex", tabIndex+"");
		initOrderManageFragment();
	}
	
	private TextView tvBarTitle;
	private ImageButton btnBack;
	
	protected void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("订单管理");
	}
	
	public void initOrderManageFragment() {
		// After recreation the pager reuses the fragments restored under its tags, so the list
		// takes those and creates only the missing ones.
		for (int i = 0; i < orderTabs.length; i++) {
			// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
			// Looking that tag up finds a fragment the manager restored after recreation, so the
			// list and the pager share one instance.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ordermanage_viewpager + ":" + i);
			fragments.add(restored != null ? restored : OrderManageFragment.newInstance(i));
		}
		MyOrderViewPagerFragmentAdapter myOrderViewPagerFragmentAdapter = new MyOrderViewPagerFragmentAdapter(getSupportFragmentManager(),fragments);

		viewPager = (ViewPager) findViewById(R.id.ordermanage_viewpager);
		viewPager.setAdapter(myOrderViewPagerFragmentAdapter);
		// Keeps one page on each side alive while off screen.
		viewPager.setOffscreenPageLimit(1);
		mIndicator = (TabPageIndicator) findViewById(R.id.ordermanage_indicator);
		mIndicator.setViewPager(viewPager);
		// The first page is selected before the listener below is attached, so this call does not
		// trigger autoRefresh.
		viewPager.setCurrentItem(tabIndex);
		
		// ViewPager holds a single listener of this kind, so this one replaces any set earlier. It
		// therefore forwards the selected position to the indicator itself.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				Log.i("onPageScrolled---", "onPageScrolled");
			}
			
			@Override
			public void onPageSelected(int position) {
				Log.i("onPageSelected---", "onPageSelected");
				mIndicator.setCurrentItem(position);
				((OrderManageFragment)fragments.get(position)).autoRefresh();
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.i("onPageScrollStateChanged---", "onPageScrollStateChanged");
			}
		});
		mIndicator.setCurrentItem(tabIndex);
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_main_bar_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	class MyOrderViewPagerFragmentAdapter extends FragmentPagerAdapter {

		private List<Fragment> orderFragmentList;

		@Override
		public CharSequence getPageTitle(int position) {
			// Position modulo 3 keeps the title lookup inside orderTabs.
			return orderTabs[position % orderTabs.length].toUpperCase();
		}

		public MyOrderViewPagerFragmentAdapter(FragmentManager fm,
				List<Fragment> orderFragmentList) {
			super(fm);
			this.orderFragmentList = orderFragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment. The adapter calls getItem only when no fragment is
			// already attached under that position's tag.
			return orderFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return orderFragmentList.size();
		}
	}
}
