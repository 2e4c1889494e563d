/*
 * Shop detail screen. The launching intent supplies shopId and shopName, and the name goes into
 * the title bar. A GET to shop/get/ plus the id fetches the shop. The content of a successful
 * reply is parsed a second time into the shop object. Its fields fill the text views, its first
 * image fills the picture, and its services go to a new list fragment placed in the service
 * container. The comment button opens the review screen with the same id as a long.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.fragment.seller.ShopDetailServiceListFragment;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzShop;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 店铺详情：店铺信息和店铺的服务列表
 */
public class ShopDetailActivity extends BaseActivity {
    /**
     * Kept as text for the request path and converted to a long only when opening the review
     * screen, so it must be a decimal number string.
     */
    private String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopdetail);
        Bundle bundle = getIntent().getExtras();
        shopId = bundle.getString("shopId");
        TextView tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        tvBarTitle.setText(bundle.getString("shopName"));
        ImageButton btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.shopdetail_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 店铺点评页按 long 读取 shopId
                startActivity(new Intent(ShopDetailActivity.this, ShopDetailCommentActivity.class).putExtra("shopId", Long.parseLong(shopId)));
            }
        });
        // Runs after the views and listeners are ready, because the reply fills those views.
        getShopData();
    }

    private void getShopData() {
        // The reply arrives asynchronously. On failure or an unsuccessful status only a toast is
        // shown, and the views keep their layout defaults.
        AsyncHttpClientUtil.get("shop/get/" + shopId, null, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                if (res != null && !"".equals(res.trim())) {
                    JsonBean jb = JSON.parseObject(res, JsonBean.class);
                    // A null status is checked first, so it counts as failure.
                    if (jb.getStatus() != null && jb.getStatus().equals("1")) {
                        // content is JSON text nested inside the outer JSON, hence the second
                        // parse.
                        showShop(JSON.parseObject(jb.getContent(), XzShop.class));
                    } else {
                        Toast.makeText(ShopDetailActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                Toast.makeText(ShopDetailActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showShop(XzShop xzShop) {
        ((TextView) findViewById(R.id.shopdetail_shopname)).setText(xzShop.getShopname());
        ((TextView) findViewById(R.id.shopdetail_shopdesc)).setText(xzShop.getShopdesc());
        ((TextView) findViewById(R.id.shopdetail_shopmobile)).setText(xzShop.getShopservicemobile());
        ((TextView) findViewById(R.id.shopdetail_shoptime)).setText(xzShop.getShopservicestarttime() + " - " + xzShop.getShopserviceendtime());
        // Only the first image is shown. Its url is appended to the server address and FILE; for
        // example, a url of /a.jpg becomes SERVER followed by FILE/a.jpg.
        if (xzShop.getListImages() != null && xzShop.getListImages().size() > 0) {
            ImageLoader.getInstance().displayImage(Constants.SERVER + "FILE" + xzShop.getListImages().get(0).getUrl(),
                    (ImageView) findViewById(R.id.shopdetail_shopimage), Constants.imegeServiceOptions);
        }
        // 服务列表在添加前设置，列表创建时即显示
        ShopDetailServiceListFragment serviceListFragment = new ShopDetailServiceListFragment();
        // With no services the fragment is still added, holding whatever list it starts with.
        if (xzShop.getShopServices() != null) {
            serviceListFragment.setServiceList(xzShop.getShopServices());
        }
        // replace rather than add, so a repeated call leaves only one list fragment.
        // commitAllowingStateLoss avoids the exception a plain commit throws if the reply comes
        // after the activity has saved its state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.shopdetail_service_content, serviceListFragment).commitAllowingStateLoss();
    }
}
