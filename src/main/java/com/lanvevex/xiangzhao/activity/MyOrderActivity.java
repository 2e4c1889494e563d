/*
 * Shows an order screen whose four MyOrderFragment tabs sit in a ViewPager under a
 * TabPageIndicator. Intent extras choose the starting tab and the showType, which is "service"
 * unless "custom" is passed. The showType decides the title, the tab labels and which fragment
 * refresh method runs when a page is selected. The activity sets up the bar first, then builds the
 * fragments once and shares that list with the pager adapter, so fragment index equals tab index.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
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
import com.lanvevex.xiangzhao.fragment.MyOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

	private TabPageIndicator mIndicator;
	private ViewPager viewPager;
	private PagerTabStrip tabStrip = null;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Four labels each, one per fragment built in initMyOrderFragment; the custom set is used when
	 * showType is "custom".
	 */
	private String[] orderTabs = {"待付款","待服务","待确认","待评价"};
	private String[] customOrderTabs = {"待报价","待选择","待服务","待确认"};
	private int tabIndex = 0;
	private String showType = "service";
	private TextView tvBarTitle;
	private ImageButton btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		Intent intent = getIntent();
		tabIndex = intent.getIntExtra("tabIndex", 0);
		// The null check keeps the "service" default when the extra is missing.
		if(intent.getStringExtra("showType") != null){
			showType = intent.getStringExtra("showType");
		}
		Log.i("com.xz", "MyOrderActivity tabIndex:" + tabIndex);
		Log.i("com.xz", "MyOrderActivity showType:" + showType);
		initMainActivityBar();
		initMyOrderFragment();	
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_main_bar_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	protected void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		if("custom".equals(showType)){
			tvBarTitle.setText("我的定制");
		}else{
			tvBarTitle.setText("我的订单");
		}
		
	}
	
	
	
	public void initMyOrderFragment() {
		// The first argument is the tab index, which is passed again to autoRefresh or
		// autoRefreshCustom when that page is selected.
		fragments.add(MyOrderFragment.newInstance(0,showType));
		fragments.add(MyOrderFragment.newInstance(1,showType));
		fragments.add(MyOrderFragment.newInstance(2,showType));
		fragments.add(MyOrderFragment.newInstance(3,showType));
		MyOrderViewPagerFragmentAdapter myOrderViewPagerFragmentAdapter = new MyOrderViewPagerFragmentAdapter(getSupportFragmentManager(),fragments);
		viewPager = (ViewPager) findViewById(R.id.order_viewpager);
        viewPager.setAdapter(myOrderViewPagerFragmentAdapter);
        // ViewPager raises values below 1 to 1, so one page on each side of the current page is
        // still kept alive.
        viewPager.setOffscreenPageLimit(0);
        mIndicator = (TabPageIndicator) findViewById(R.id.order_indicator);
        // setViewPager makes the indicator the pager's page listener. Setting a listener on the
        // next line replaces it, which is why onPageSelected syncs the indicator by hand.
        mIndicator.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.i("onPageScrolled---", "onPageScrolled");
			}
			@Override
			public void onPageSelected(int position) {
				Log.i("onPageSelected---", "onPageSelected");
				mIndicator.setCurrentItem(position);
				if("custom".equals(showType)){
					// Custom tabs 0 and 1 use autoRefreshCustom; tabs 2 and 3 use autoRefresh.
					if(position > 1){
						((MyOrderFragment)fragments.get(position)).autoRefresh(position);
					}else{
						((MyOrderFragment)fragments.get(position)).autoRefreshCustom(position);
					}
					
				}else{
					((MyOrderFragment)fragments.get(position)).autoRefresh(position);
				}
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.i("com.xz","onPageScrollStateChanged");
			}
        });
        // The listener is already set, so a non-zero tabIndex triggers onPageSelected and its
        // refresh. Selecting 0 fires no callback, so tab 0 needs the explicit refresh below, which
        // is done only for non-custom. Posted, so the pages have their views when the answer comes.
        viewPager.post(new Runnable() { public void run() {
        viewPager.setCurrentItem(tabIndex);
        mIndicator.setCurrentItem(tabIndex);
        if(tabIndex == 0 && !"custom".equals(showType)){
        	((MyOrderFragment)fragments.get(tabIndex)).autoRefresh(tabIndex);	
        }
        }});
        
		
	}
	
	/**
	 * Serves the prebuilt fragments in list order and labels tabs according to showType.
	 */
	class MyOrderViewPagerFragmentAdapter extends FragmentPagerAdapter{
		private List<Fragment> orderFragmentList;  
        
        
        @Override  
        public CharSequence getPageTitle(int i){
        	// i runs from 0 to 3, so the modulo leaves it unchanged; for example, with showType
        	// "custom", i=2 gives the third custom label. toUpperCase has no effect on these
        	// Chinese labels.
        	if("custom".equals(showType)){
        		return customOrderTabs[i % customOrderTabs.length].toUpperCase();
        	}else{
        		return orderTabs[i % orderTabs.length].toUpperCase();
        	}
        	
        }  


        public MyOrderViewPagerFragmentAdapter(FragmentManager fm,List<Fragment> fragmentList) {  
            super(fm);  
            orderFragmentList = fragmentList;  
        }  


		@Override
		public Fragment getItem(int index) {
			// Returns the same prebuilt instance each time. FragmentPagerAdapter calls this only
			// when the FragmentManager has no fragment for that position yet.
			return orderFragmentList.get(index);
		}

		@Override
		public int getCount() {
			return orderFragmentList.size();
		}
		
	}
	
	
	
}
