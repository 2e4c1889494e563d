/*
 * Hosts two fragments of seller customer lists in one FrameLayout and switches between them by
 * hiding and showing rather than replacing. On a fresh start only the ordered fragment is added.
 * After a restore, the fragments the manager kept replace the newly built ones, and the visible
 * one becomes currentFragment. Tab clicks update both tab buttons' selected state, make the chosen
 * fragment visible, and record it so the next switch knows what to hide.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.fragment.seller.CustomerManageCollectionFragment;
import com.lanvevex.xiangzhao.fragment.seller.CustomerManageOrderedFragment;

public class CustomerManageActivity extends BaseActivity implements View.OnClickListener {

	private FrameLayout customermanageTabContent;
	private CustomerManageOrderedFragment customerManageOrderedFragment = null;
	private CustomerManageCollectionFragment customerManageCollectionFragment = null;

	/**
	 * The fragment now visible; the next tab switch hides it.
	 */
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customermanage);

		findViewById(R.id.ib_customermanage_bar_back).setOnClickListener(this);
		findViewById(R.id.ib_title_ordered).setOnClickListener(this);
		// The ordered tab starts selected to match the fragment added first.
		findViewById(R.id.ib_title_ordered).setSelected(true);
		findViewById(R.id.ib_title_collection).setOnClickListener(this);

		customermanageTabContent = (FrameLayout) findViewById(R.id.customermanage_tab_content);
		// Built on every create; after a restore, the loop below swaps them for the instances the
		// fragment manager kept.
		customerManageOrderedFragment = new CustomerManageOrderedFragment();
		customerManageCollectionFragment = new CustomerManageCollectionFragment();

		if (savedInstanceState == null) {
			currentFragment = customerManageOrderedFragment;
			FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
			fragTrans.add(R.id.customermanage_tab_content, customerManageOrderedFragment);
			// The add goes on the back stack, but the back key handler below finishes the activity
			// instead of popping it.
			fragTrans.addToBackStack(null);
			fragTrans.commit();
		} else {
			// The restored fragments take the place of the new ones, and the one shown is current.
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof CustomerManageOrderedFragment) {
					customerManageOrderedFragment = (CustomerManageOrderedFragment) fragment;
				} else if (fragment instanceof CustomerManageCollectionFragment) {
					customerManageCollectionFragment = (CustomerManageCollectionFragment) fragment;
				}
				if (!fragment.isHidden()) {
					currentFragment = fragment;
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
		switch (view.getId()) {
		case R.id.ib_customermanage_bar_back:
			finish();
			break;
		case R.id.ib_title_ordered:
			findViewById(R.id.ib_title_ordered).setSelected(true);
			findViewById(R.id.ib_title_collection).setSelected(false);
			if (!customerManageOrderedFragment.isAdded()) {
				fragTrans.add(R.id.customermanage_tab_content, customerManageOrderedFragment);
			} else {
				// Tapping the tab that is already current hides and shows the same fragment, so it
				// stays visible.
				fragTrans.hide(currentFragment).show(customerManageOrderedFragment);
			}
			fragTrans.commit();
			currentFragment = customerManageOrderedFragment;
			break;
		case R.id.ib_title_collection:
			findViewById(R.id.ib_title_ordered).setSelected(false);
			findViewById(R.id.ib_title_collection).setSelected(true);
			if (!customerManageCollectionFragment.isAdded()) {
				// On the first visit, the current fragment is hidden and the collection fragment
				// added in a single transaction.
				fragTrans.hide(currentFragment).add(R.id.customermanage_tab_content, customerManageCollectionFragment);
			} else {
				fragTrans.hide(currentFragment).show(customerManageCollectionFragment);
			}
			fragTrans.commit();
			currentFragment = customerManageCollectionFragment;
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rvalue = false;
		// The first event of a back press finishes the screen, skipping the fragment back stack;
		// repeats and other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			rvalue = true;
		} else {
			rvalue = super.onKeyDown(keyCode, event);
		}
		return rvalue;
	}

}
