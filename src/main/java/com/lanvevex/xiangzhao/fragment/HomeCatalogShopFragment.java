/*
 * Shows a pull-to-refresh list of shops, fetched page by page from the server either for one
 * catalog id or, when a search value was passed in, for a search query. onCreate reads the
 * arguments, onCreateView builds the list and its adapter, and onStart loads page 1 each time the
 * fragment starts. Pulling down reloads page 1, and reaching the last item requests the next page.
 * Each response is parsed with fastjson into a JsonBean and then a list of XzShop, filtered to
 * open shops, and added to the list the adapter shares. The adapter draws each row with image,
 * status, hours and distance from the app's stored location, and opens ShopDetailActivity when a
 * row is tapped.
 */
package com.lanvevex.xiangzhao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.CatalogServiceActivity;
import com.lanvevex.xiangzhao.activity.seller.ShopDetailActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.ImageInfo;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzShop;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.MapUtils;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeCatalogShopFragment extends Fragment {

    private PullToRefreshListView myRefreshListView;
    private ListView myListView;
    private CatalogShopListAdapter myListAdapter;
    /**
     * Replaced in initShopListView; the adapter keeps a reference to that new instance, so the
     * response handler and the adapter work on one list.
     */
    private List<XzShop> myList = new ArrayList<XzShop>();

    private CatalogServiceActivity myCatalogServiceActivity;

    /**
     * One-based number of the next page to request; it moves forward only after a successful
     * response that returned at least one shop.
     */
    private int page = 1;

    private String catalogId;

    /**
     * When non-blank, selects the search endpoint instead of the catalog listing.
     */
    private String searchValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();//得到参数Bundle
        if (bundle != null) {
            catalogId = bundle.getString("catalogId");
            searchValue = bundle.getString("searchValue");
            Log.i("com.xz", "shop search_value==============" + searchValue);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Starting over at page 1 means the first successful non-empty response clears old rows
        // rather than appending a repeat of them.
        page = 1;
        getCatalogShopDataList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_catalog_shop, null);

        initShopListView(v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 初始化类目滚动
     */
    public void initShopListView(View v) {

        myRefreshListView = (PullToRefreshListView) v.findViewById(R.id.catalog_shop_list);
        // The inner ListView receives the adapter and the divider settings, while the wrapper
        // handles the pull gesture and the refresh indicator.
        myListView = myRefreshListView.getRefreshableView();
        myListView.setFooterDividersEnabled(false);
        myListView.setHeaderDividersEnabled(false);
        // Must be assigned before the adapter is built, so that both the field and the adapter
        // refer to the same list object.
        myList = new ArrayList<XzShop>();

        myListAdapter = new CatalogShopListAdapter(getActivity(), myList);
        myListView.setAdapter(myListAdapter);


        // Only pull-down refresh is enabled; further pages load through the last-item listener
        // below.
        myRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        //下拉刷新
        myRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> v) {
                page = 1;

                getCatalogShopDataList();
            }
        });

        //拉倒底部
        myRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {


                // Page is not reset here, because after each successful load it already holds the
                // next page number; a second trigger before the response arrives requests that
                // same page again.
                getCatalogShopDataList();

            }
        });

    }

    private void getCatalogShopDataList() {

        final RequestParams requestParams = new RequestParams();

        // For example, catalogId "7" with page 2 gives "home/listShop/7/2", while searchValue
        // "tea" gives "home/searchShop/2?queryS=tea"; the request parameters stay empty.
        String path = "home/listShop/" + catalogId + "/" + page;
        if (searchValue != null && searchValue.trim().length() > 0) {
            path = "home/searchShop/" + page + "?queryS=" + searchValue;
        }

        AsyncHttpClientUtil.get(path, requestParams, null, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and after failure, so the refresh indicator always stops.
                myRefreshListView.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // The fragment may already be detached when the response arrives, and the toasts
                // below need an Activity.
                if (getActivity() == null) return;
                if (res != null && !"".equals(res.trim())) {
                    try {

                        JsonBean jb = JSON.parseObject(res, JsonBean.class);

                        if (jb != null) {
                            // A status of "1" marks success, and its content holds a JSON array of
                            // shops; any other status shows the server's message.
                            if (jb.getStatus().equals("1")) {
                                List<XzShop> newList = JSON.parseArray(jb.getContent(), XzShop.class);
                                // An empty page clears nothing and leaves page unchanged, so after
                                // a refresh that returns no shops the earlier rows stay on screen.
                                if (newList.size() > 0) {
                                    if (page == 1) {
                                        myList.clear();
                                    }
                                    for (XzShop shop : newList) {
                                        Log.i("com.xz", shop.getShopname() + "=======================" + shop.getStatus());
                                        // Only open shops are added to the list; a missing
                                        // status counts as open, as in the adapter.
                                        if (shop.getStatus() == null || shop.getStatus() == 1) {
                                            myList.add(shop);
                                        }
                                    }
                                    myListAdapter.notifyDataSetChanged();
                                    // Advances even when every shop on the page was filtered out
                                    // as closed, so the following request moves past that page.
                                    page++;
                                } else {
                                    Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), jb.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception during parsing, including malformed JSON, ends up here.
                        Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds XzShop rows to item_list_catalogshop views through a ViewHolder kept in each view's
     * tag.
     */
    class CatalogShopListAdapter extends BaseAdapter {

        private List<XzShop> myList;
        private LayoutInflater layoutInflater;
        private Context context;

        private static final int STAR_SUM_NUM = 5;
        private int serviceScore;


        public CatalogShopListAdapter(Context context, List<XzShop> parList) {
            this.myList = parList;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public Object getItem(int position) {
            return myList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the row position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final XzShop xzShop = myList.get(position);

            ViewHolder viewHolder = null;
            // A new row is inflated and its child views looked up only when no recycled view is
            // offered; otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_list_catalogshop, null);
                viewHolder = new ViewHolder();

                viewHolder.catalogShopImage = (ImageView) convertView.findViewById(R.id.catalog_shop_image);
                viewHolder.shopstatusLable = (TextView) convertView.findViewById(R.id.shopstatus_lable);
                viewHolder.shopTvShopname = (TextView) convertView.findViewById(R.id.shop_tv_shopname);
                viewHolder.shopdescLableText = (TextView) convertView.findViewById(R.id.shopdesc_lable_text);
                viewHolder.shopmobileLableText = (TextView) convertView.findViewById(R.id.shopmobile_lable_text);
                viewHolder.shoptimeLableText = (TextView) convertView.findViewById(R.id.shoptime_lable_text);
                viewHolder.shopdistance_lable_text = (TextView) convertView.findViewById(R.id.shopdistance_lable_text);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // With no images the URL becomes Constants.SERVER plus "FILE" alone, which the image
            // loader still receives.
            String imgUrl = "";
            if (xzShop.getListImages() != null && xzShop.getListImages().size() > 0) {
                ImageInfo imageInfo = xzShop.getListImages().get(0);
                imgUrl = imageInfo.getUrl();
            }

            ImageLoader.getInstance().displayImage(Constants.SERVER + "FILE" + imgUrl, viewHolder.catalogShopImage, Constants.imegeServiceOptions);
            viewHolder.shopTvShopname.setText(xzShop.getShopname());
            viewHolder.shopdescLableText.setText(xzShop.getShopdesc());
            viewHolder.shopmobileLableText.setText(xzShop.getShopservicemobile());
            viewHolder.shoptimeLableText.setText(xzShop.getShopservicestarttime() + " - " + xzShop.getShopserviceendtime());

            // a missing status counts as open
            int status = xzShop.getStatus() == null ? 1 : xzShop.getStatus();
            if (status == 1) {
                viewHolder.shopstatusLable.setText("营业中");
            } else {
                viewHolder.shopstatusLable.setText("停业中");
            }

            // The distance comes from the coordinates of the shop's first service; shops without
            // services get a blank distance.
            if (xzShop.getShopServices() != null && xzShop.getShopServices().size() > 0) {
                //距离格式
                DecimalFormat doubleDf = new DecimalFormat("######0.00");

                // Assumes the context is an Activity whose Application is MyApplication, which
                // holds when the adapter is built from getActivity().
                double currLat = ((MyApplication) ((Activity) context).getApplication()).getLat();
                double currLon = ((MyApplication) ((Activity) context).getApplication()).getLon();

                // A latitude or longitude of exactly zero is taken to mean no location is known,
                // and the row shows "N" in place of a number.
                if (currLat != 0 && currLon != 0 && xzShop.getShopServices().get(0).getLat() != null && xzShop.getShopServices().get(0).getLon() != null) {
                    double distance = MapUtils.getDistance(currLat, currLon, xzShop.getShopServices().get(0).getLat(), xzShop.getShopServices().get(0).getLon());
                    // The result is handled as metres; for example, 2345.678 is shown as "距您 2.35
                    // 千米" and 850.5 as "距您 850.50 米", the pattern always giving two decimals.
                    if (distance > 1000) {
                        viewHolder.shopdistance_lable_text.setText("距您 " + doubleDf.format(distance / 1000) + " 千米");
                    } else {
                        viewHolder.shopdistance_lable_text.setText("距您 " + doubleDf.format(distance) + " 米");
                    }
                } else {
                    viewHolder.shopdistance_lable_text.setText("距您 " + "N" + " 米");
                }
            } else {
                // Must be cleared explicitly, because a recycled row may still show the previous
                // shop's distance.
                viewHolder.shopdistance_lable_text.setText("");
            }

            // Set again on every bind so that a recycled row opens the shop now at this position,
            // captured in the final xzShop.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // ShopDetailActivity receives the shop name and id under the keys "shopName"
                    // and "shopId".
                    bundle.putString("shopName", xzShop.getShopname());
                    bundle.putString("shopId", xzShop.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views so that binding a recycled row needs no further
         * findViewById calls.
         */
        protected class ViewHolder {
            private ImageView catalogShopImage;
            private TextView shopstatusLable;
            private TextView shopTvShopname;
            private TextView shopdescLableText;
            private TextView shopmobileLableText;
            private TextView shoptimeLableText;
            private TextView shopdistance_lable_text;
        }
    }

}
