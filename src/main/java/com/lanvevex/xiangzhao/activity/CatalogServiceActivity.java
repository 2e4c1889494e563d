/*
 * Shows the services and the shops of one catalog as two tabs in one FrameLayout, switching by
 * hiding one fragment and showing the other. The launching Intent's extras supply catalogId and
 * are also passed whole as arguments to both fragments. mCurFragment tracks which fragment is
 * visible, so each tab click can hide it. On first creation only the service fragment is added.
 * After a recreation, the fragments the FragmentManager restored are reused instead, so they are
 * not added a second time. Any back action closes the activity.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.fragment.HomeCatalogServiceFragment;
import com.lanvevex.xiangzhao.fragment.HomeCatalogShopFragment;

/**
 * 类别下的热门服务和商家
 */
public class CatalogServiceActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Both fragments are created in every onCreate. After a recreation these references are
     * replaced by the restored instances.
     */
    private HomeCatalogServiceFragment homeCatalogServiceFragment=null;
    private HomeCatalogShopFragment homeCatalogShopFragment =null;
    private FrameLayout catalogTabContent;
    /**
     * This is the fragment currently shown, and every tab switch hides it. It must therefore be
     * set in onCreate before any click arrives.
     */
    private Fragment mCurFragment;
    private String catalogId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogservice);

        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        // Without extras, catalogId stays null and both fragments get null arguments.
        if(bundle!=null) {
            catalogId= bundle.getString("catalogId");
        }

        findViewById(R.id.ib_catalog_bar_back).setOnClickListener(this);
        findViewById(R.id.ib_title_service).setOnClickListener(this);
        findViewById(R.id.ib_title_shop).setOnClickListener(this);
        // The service tab starts selected to match the service fragment that is added first below.
        findViewById(R.id.ib_title_service).setSelected(true);

        catalogTabContent = (FrameLayout) findViewById(R.id.catalog_tab_content);
        homeCatalogServiceFragment = new HomeCatalogServiceFragment();
        homeCatalogShopFragment = new HomeCatalogShopFragment();
        homeCatalogServiceFragment.setArguments(bundle);
        homeCatalogShopFragment.setArguments(bundle);

        /**
         * 避免Activity重建时Fragment重叠
         */
        if (savedInstanceState == null) {
            mCurFragment = homeCatalogServiceFragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.catalog_tab_content, homeCatalogServiceFragment);
            // The initial add goes on the back stack. onKeyDown finishes the activity on back
            // instead, so that entry is never popped by the user.
            ft.addToBackStack(null);
            ft.commit();
        } else {
            // 重建时沿用恢复的Fragment
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeCatalogServiceFragment) {
                    homeCatalogServiceFragment = (HomeCatalogServiceFragment) f;
                } else if (f instanceof HomeCatalogShopFragment) {
                    homeCatalogShopFragment = (HomeCatalogShopFragment) f;
                }
                if (!f.isHidden()) {
                    mCurFragment = f;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // A fresh transaction is begun on every click. The back case finishes without committing
        // it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        switch (v.getId()){
            //返回
            case R.id.ib_catalog_bar_back:
                finish();
                break;
            //服务
            case R.id.ib_title_service:
                findViewById(R.id.ib_title_service).setSelected(true);
                findViewById(R.id.ib_title_shop).setSelected(false);
                // The fragment is added only if it is not attached yet. Otherwise the current
                // fragment is hidden and this one shown.
                if(!homeCatalogServiceFragment.isAdded()){
                    ft.add(R.id.catalog_tab_content,homeCatalogServiceFragment);
                }else{
                    ft.hide(mCurFragment).show(homeCatalogServiceFragment);
                }
                ft.commit();
                mCurFragment = homeCatalogServiceFragment;
                break;
            //商家
            case R.id.ib_title_shop:
                findViewById(R.id.ib_title_service).setSelected(false);
                findViewById(R.id.ib_title_shop).setSelected(true);
                // The shop fragment is added lazily on the first tap of its tab, after hiding the
                // current fragment. Later taps only toggle visibility.
                if(!homeCatalogShopFragment.isAdded()){
                    ft.hide(mCurFragment).add(R.id.catalog_tab_content,homeCatalogShopFragment);
                }else{
                    ft.hide(mCurFragment).show(homeCatalogShopFragment);
                }
                ft.commit();
                mCurFragment = homeCatalogShopFragment;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first key-down of a press. Returning true
        // consumes the key, so the default back handling is skipped.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
