/*
 * Shows collected items in two tabs, service providers and shops, each a fragment in one container
 * that is swapped by hiding and showing. currentFragment tracks the visible one. onCreate either
 * adds the service fragment fresh or, after recreation, adopts the fragments the manager restored,
 * so later isAdded checks refer to them. The back button and the back key both finish the
 * activity.
 */
package com.lanvevex.xiangzhao.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.fragment.MyCollectionServiceFragment;
import com.lanvevex.xiangzhao.fragment.MyCollectionShopFragment;

/**
 * 收藏界面
 *
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout collectionTabContent;
    private Fragment currentFragment;

    private MyCollectionServiceFragment myCollectionServiceFragment = null;
    private MyCollectionShopFragment myCollectionShopFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mycollection);
        this.findViewById(R.id.ib_collection_bar_back).setOnClickListener(this);
        this.findViewById(R.id.ib_title_service).setOnClickListener(this);
        // The service tab starts selected, matching the fragment that is added first.
        this.findViewById(R.id.ib_title_service).setSelected(true);
        this.findViewById(R.id.ib_title_shop).setOnClickListener(this);

        collectionTabContent = (FrameLayout) findViewById(R.id.collection_tab_content);

        myCollectionServiceFragment = new MyCollectionServiceFragment();
        myCollectionShopFragment = new MyCollectionShopFragment();

        // On a first launch the service fragment is added and the transaction is recorded on the
        // back stack.
        if (savedInstanceState == null) {
            currentFragment = myCollectionServiceFragment;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.collection_tab_content, myCollectionServiceFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            // 重建时沿用恢复的Fragment
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof MyCollectionServiceFragment) {
                    // The instances created above are replaced by the restored ones. Otherwise
                    // isAdded would be false for the new objects and a second copy would be added.
                    // The last fragment that is not hidden becomes currentFragment.
                    myCollectionServiceFragment = (MyCollectionServiceFragment) f;
                } else if (f instanceof MyCollectionShopFragment) {
                    myCollectionShopFragment = (MyCollectionShopFragment) f;
                }
                if (!f.isHidden()) {
                    currentFragment = f;
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // One transaction is started per click; the back case finishes the activity without
        // committing it.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.ib_collection_bar_back:
                finish();
                break;

            case R.id.ib_title_service:
                // The two title views act as a pair: the tapped one is selected and the other is
                // cleared.
                this.findViewById(R.id.ib_title_service).setSelected(true);
                this.findViewById(R.id.ib_title_shop).setSelected(false);

                // 选择服务商
                if(!myCollectionServiceFragment.isAdded()){
                    // On its first visit the service fragment is only added; currentFragment is
                    // not hidden in this branch.
                    fragmentTransaction.add(R.id.collection_tab_content, myCollectionServiceFragment);
                } else {
                    fragmentTransaction.hide(currentFragment).show(myCollectionServiceFragment);
                }
                fragmentTransaction.commit();
                currentFragment = myCollectionServiceFragment;
                break;

            case R.id.ib_title_shop:
                this.findViewById(R.id.ib_title_service).setSelected(false);
                this.findViewById(R.id.ib_title_shop).setSelected(true);

                // 选择店铺
                if(!myCollectionShopFragment.isAdded()){
                    // The shop fragment is added on its first visit with the current one hidden;
                    // later visits only swap visibility.
                    fragmentTransaction.hide(currentFragment).add(R.id.collection_tab_content, myCollectionShopFragment);
                } else {
                    fragmentTransaction.hide(currentFragment).show(myCollectionShopFragment);
                }
                fragmentTransaction.commit();
                currentFragment = myCollectionShopFragment;
                break;

            default:break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Finishes directly instead of popping the back-stack entry recorded in onCreate.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
