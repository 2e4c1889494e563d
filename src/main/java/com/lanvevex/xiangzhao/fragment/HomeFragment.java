/*
 * Shows the home screen: a pull-to-refresh list of ads, catalog groups and paired services for the
 * current city, with a title bar for search and city choice. On view creation it wires the bar and
 * list, fires the first list request, and starts an AMap one-shot location lookup on a new thread.
 * A location fix or a city picked in LocationActivity updates currentCity, currentCityCode and the
 * bar text, resets currentPage to 1 and calls getListData again. HomeFragmentHandler carries
 * location results and catalog taps back to this fragment. The fragment itself is the adapter's
 * click listener for opening service details.
 */
package com.lanvevex.xiangzhao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.CatalogServiceActivity;
import com.lanvevex.xiangzhao.activity.LocationActivity;
import com.lanvevex.xiangzhao.activity.MainActivity;
import com.lanvevex.xiangzhao.activity.SearchActivity;
import com.lanvevex.xiangzhao.activity.ServiceDetailActivity;
import com.lanvevex.xiangzhao.adapter.HomeListAdapter;
import com.lanvevex.xiangzhao.model.XzAdvertis;
import com.lanvevex.xiangzhao.model.XzCatalog;
import com.lanvevex.xiangzhao.model.XzDoubleService;
import com.lanvevex.xiangzhao.model.XzService;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 主界面的第一个Fragment，用于显示服务列表
 *
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for LocationActivity; onActivityResult only acts when this code comes back
     * together with result code 100.
     */
    public static int LOCATION_REQ_CODE = 1;
    /**
     * Static, so all HomeFragment instances share one adapter and each call to initListView
     * replaces it.
     */
    static HomeListAdapter serviceListAdapter;
    public ImageButton btnSearch;
    public TextView tvBarTitle;
    public LinearLayout llMainBarLocation;
    public TextView tvMainBarCityname;
    /**
     * Sent as the queryS parameter of each list request. Set either by the city picker result or
     * by a location fix; it is null until one of them arrives.
     */
    public String currentCityCode;
    public String currentCity;

    /**
     * Coordinates from the last location fix, kept as the decimal strings that were put in the
     * message bundle.
     */
    private String lon;
    private String lat;

    private View homeFragmentView = null;
    private PullToRefreshListView homeRefreshListView;
    private ListView serviceListView;
    /**
     * Page 1 rebuilds the whole list and any other page appends services; every caller in this
     * class except the very first fetch sets it back to 1 before requesting.
     */
    private int currentPage = 1;
    /**
     * Adapter data: index 0 holds the ads list, index 1 holds the catalog list after
     * AppUtils.splitList with size 8, and each later entry is one XzDoubleService.
     */
    private List<Object> listDataOther = new LinkedList<>();

    /**
     * Set in onAttach, which runs before onCreateView, so initListView can pass it to the
     * adapter's handler.
     */
    private MainActivity mainActivity;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the bar views must exist before location results write the city name,
        // and the list must exist before getListData ends a refresh on it.
        homeFragmentView = inflater.inflate(R.layout.fragment_home, null);
        Log.i("HomeFragment", "onCreateView----onCreateView-------");
        initMainActivityBar(homeFragmentView);
        initListView(homeFragmentView);
        // The location client is created and started off the main thread; its result returns
        // through HomeFragmentHandler.
        InitAMPLocationThread initAMPLocationThread = new InitAMPLocationThread();
        initAMPLocationThread.start();
        return homeFragmentView;
    }

    /**
     * Looks up the bar views inside the inflated fragment layout and sets the bar to show the
     * location picker and the search button with no title.
     */
    public void initMainActivityBar(View layoutMainActivity) {
        tvBarTitle = (TextView) layoutMainActivity.findViewById(R.id.tv_title_bar_text);
        btnSearch = (ImageButton) layoutMainActivity.findViewById(R.id.ib_title_bar_search);
        llMainBarLocation = (LinearLayout) layoutMainActivity.findViewById(R.id.ll_main_bar_location);
        tvMainBarCityname = (TextView) layoutMainActivity.findViewById(R.id.tv_main_bar_cityname);

        llMainBarLocation.setVisibility(View.VISIBLE);

        btnSearch.setVisibility(View.VISIBLE);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(searchIntent);
                // 动态切换动画
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_right);

            }
        });

        tvBarTitle.setVisibility(View.GONE);
        llMainBarLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocationActivity.class);
                // Started from the fragment, not the activity, so the picked city comes back to
                // this fragment's onActivityResult.
                startActivityForResult(intent, LOCATION_REQ_CODE);
                // 动态切换动画
                getActivity().overridePendingTransition(R.anim.open_from_bottom, R.anim.close_from_top);
            }
        });
    }

    /**
     * Runs initAMPLocation once on its own thread; nothing else is done on it.
     */
    class InitAMPLocationThread extends Thread {
        @Override
        public void run() {
            initAMPLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Needs all three conditions: our request code, result code 100, and a non-null Intent. If
        // the extras Bundle is missing, nothing changes.
        if (requestCode == LOCATION_REQ_CODE && resultCode == 100 && data != null) {
            Bundle bd = data.getExtras();

            if (bd != null) {
                String city = bd.getString("city");
                String cityCode = bd.getString("cityCode");
                currentCityCode = cityCode;
                currentCity = city;
                tvMainBarCityname.setText(city);
                // A new city invalidates the current list, so paging restarts and page 1 replaces
                // all rows.
                currentPage = 1;
                getListData();
            }

        }
    }

    /**
     * Binds the adapter to listDataOther, makes this fragment the service click listener, requests
     * the first page and enables pull-down refresh only.
     */
    private void initListView(View homeFragmentView) {
        homeRefreshListView = (PullToRefreshListView) homeFragmentView.findViewById(R.id.home_list);
        serviceListView = homeRefreshListView.getRefreshableView();
        // The handler holds mainActivity weakly, so rows in the adapter can send catalog messages
        // back here.
        serviceListAdapter = new HomeListAdapter(getActivity(), listDataOther, new HomeFragmentHandler(mainActivity));
        serviceListView.setAdapter(serviceListAdapter);
        serviceListAdapter.setServiceClickListener(this);
        getListData();
        // Only pulling from the top triggers onRefresh; no pull-up paging is enabled here.
        homeRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        homeRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                getListData();
            }
        });
        homeRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
    }

    /**
     * Sends a GET to the server with the city code as queryS. The response then either rebuilds
     * the list (page 1) or appends services (later pages), and notifies the adapter.
     */
    private void getListData() {
        Log.i("HomeFragment", "开始获取数据");
        RequestParams rp = new RequestParams();
        rp.put("queryS", currentCityCode);
        // The path segment is the constant 1, so the page number reaches the server neither in the
        // path nor in the parameters.
        AsyncHttpClientUtil.get("home/list/" + 1, rp, null, new TextHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and after failure, so the pull-to-refresh spinner is always
                // hidden.
                homeRefreshListView.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.i("HomeFragment--", res);
                // A null or blank body leaves the list and currentPage unchanged.
                if (res != null && !"".equals(res.trim())) {
                    // The body must be a JSON object with the keys ads, catas and services; each
                    // value is turned back into a string and parsed on its own.
                    Map<String, Object> map = (Map<String, Object>) JSON.parse(res);
                    String adsStr = map.get("ads").toString();
                    String catasStr = map.get("catas").toString();
                    String servicesStr = map.get("services").toString();
                    Log.i("com.xz", "adsStr:" + adsStr);
                    Log.i("com.xz", "catasStr:" + catasStr);
                    Log.i("com.xz", "servicesStr:" + servicesStr);
                    List<XzAdvertis> adsList = new ArrayList<>();
                    List<XzCatalog> catalogList = new ArrayList<>();
                    List<XzDoubleService> serviceList = new ArrayList<>();
                    // Only page 1 reads ads and catalogs. An empty string for any section leaves
                    // that section as an empty list rather than skipping its slot.
                    if (currentPage == 1) {
                        if (adsStr != null && !"".equals(adsStr)) {
                            adsList = JSON.parseArray(adsStr, XzAdvertis.class);
                        }
                        if (catasStr != null && !"".equals(catasStr)) {
                            catalogList = JSON.parseArray(catasStr, XzCatalog.class);
                        }
                        if (servicesStr != null && !"".equals(servicesStr)) {
                            serviceList = JSON.parseArray(servicesStr, XzDoubleService.class);
                            Log.i("com.xz", "list3 size:" + serviceList.size());
                        }

                        // Example: 2 ads, 10 catalogs and 3 services give a list of size 5, with
                        // ads at 0, the split catalogs at 1 and the services at 2, 3 and 4.
                        listDataOther.clear();
                        listDataOther.add(0, adsList);
                        listDataOther.add(1, AppUtils.splitList(catalogList, 8));
                        listDataOther.addAll(serviceList);
                        Log.i("com.xz", "listDataOther size:" + listDataOther.size());
                        serviceListAdapter.notifyDataSetChanged();

                        // After a successful page 1 the next non-reset call takes the append
                        // branch with currentPage 2.
                        currentPage++;
                    } else {

                        // Later pages add services only. currentPage advances only when at least
                        // one service came back, so an empty page can be asked for again.
                        if (servicesStr != null && !"".equals(servicesStr)) {
                            List<XzDoubleService> list = JSON.parseArray(servicesStr, XzDoubleService.class);
                            Log.i("com.xz", "list3 size:" + list.size());
                            if (list.size() > 0) {
                                listDataOther.addAll(list);
                                Log.i("com.xz", "listDataOther size:" + listDataOther.size());
                                serviceListAdapter.notifyDataSetChanged();
                                currentPage++;
                            } else {
                                Toast.makeText(getActivity(), "无更多数据", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), "无更多数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The fragment may be detached by the time the request fails, and the Toast needs
                // a Context.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 初始化AMapLocation
     */
    public void initAMPLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调
        mLocationClient.setLocationListener(mLocationListener);

        // High accuracy with address lookup and a single fix, Wi-Fi scanning on, mock locations
        // refused.
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);
		/*设置是否开启wifi扫描*/
		mLocationOption.setWifiActiveScan(true);
		/*设置是否允许模拟位置*/
		mLocationOption.setMockEnable(false);
        // 30 000 ms, which is 30 seconds between fixes.
        mLocationOption.setInterval(1000 * 30);
        mLocationClient.setLocationOption(mLocationOption);

        // 启动
        mLocationClient.startLocation();

    }

    /**
     * On a successful fix, copies city, province, city code and coordinates into a Bundle and
     * hands them to HomeFragmentHandler as message 3. On failure it only logs the error code and
     * its info.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Error code 0 is treated as a usable fix; any other code goes to the error log
                // branch.
                if (aMapLocation.getErrorCode() == 0) {
                    aMapLocation.getLocationType();//获取当前定位结果来源
                    aMapLocation.getLatitude();
                    aMapLocation.getLongitude();
                    aMapLocation.getAccuracy();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(aMapLocation.getTime());
                    df.format(date);
                    aMapLocation.getAddress();
                    aMapLocation.getCountry();
                    aMapLocation.getProvince();
                    aMapLocation.getCity();
                    aMapLocation.getDistrict();
                    aMapLocation.getRoad();
                    // 获取城市code
                    aMapLocation.getCityCode();
                    aMapLocation.getAdCode();

                    // what 3 is the location-result case in HomeFragmentHandler.
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle bundle = new Bundle();
                    Log.i("getLatitude", aMapLocation.getLatitude() + "");
                    Log.i("getLongitude", aMapLocation.getLongitude() + "");
                    Log.i("getCityCode", aMapLocation.getCityCode() + "");
                    Log.i("getCity", aMapLocation.getCity() + "");
                    // Removes the character 市 from the city name before it is shown or stored.
                    bundle.putString("cityName", aMapLocation.getCity().replace("市", ""));
                    bundle.putString("provinceName", aMapLocation.getProvince());
                    bundle.putString("cityCode", aMapLocation.getCityCode());
                    // Coordinates travel as strings and are turned back into doubles with
                    // Double.valueOf in the handler.
                    bundle.putString("lat", aMapLocation.getLatitude() + "");
                    bundle.putString("lon", aMapLocation.getLongitude() + "");
                    msg.setData(bundle);
                    // A Handler built with no Looper argument uses the Looper of the thread that
                    // runs this callback.
                    HomeFragmentHandler handler = new HomeFragmentHandler(getActivity());
                    handler.sendMessage(msg);
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }


            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("HomeFragment", "onStart");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity throws ClassCastException here.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops location updates while the fragment is not visible. The null check covers the case
        // where the location thread has not created the client yet.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        Log.i("HomeFragment", "onStop");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            // Frees the location client when the fragment is destroyed; stopping alone does not do
            // this.
            mLocationClient.onDestroy();

        }
        Log.i("HomeFragment", "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location on pause as well as on stop; calling it twice is harmless in this flow.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }

        Log.i("HomeFragment", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inner class, so it reads and writes the fragment's fields directly. It handles message 3 (a
     * location fix) and message 4 (a catalog tap); it ignores any other value.
     */
    class HomeFragmentHandler extends Handler {
        /**
         * Holds the activity weakly, so a queued message does not keep the activity alive.
         */
        WeakReference<Activity> mActivityReference;

        HomeFragmentHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            Activity activity = mActivityReference.get();
            switch (msg.what) {
                case 3:
                    String cityName = bundle.getString("cityName");
                    String cityCode = bundle.getString("cityCode");
                    String provinceName = bundle.getString("provinceName");
                    lat = bundle.getString("lat");
                    lon = bundle.getString("lon");
                    // Message 3: updates the bar, the current city fields, the stored preferences
                    // and the MyApplication fields, then reloads page 1 for the new city.
                    tvMainBarCityname.setText(cityName);
                    currentCity = cityName;
                    currentCityCode = cityCode;

                    // 用SharedPreferences保存当前位置
                    AppUtils.getUserLocationPreferences(getActivity()).edit().putString("sp_user_location_citycode", cityCode).commit();
                    // Each key gets its own edit and a synchronous commit, so five separate writes
                    // happen in order on the thread handling the message.
                    AppUtils.getUserLocationPreferences(getActivity()).edit().putString("sp_user_location_cityname", cityName).commit();
                    AppUtils.getUserLocationPreferences(getActivity()).edit().putString("sp_user_location_provincename", provinceName).commit();
                    AppUtils.getUserLocationPreferences(getActivity()).edit().putString("sp_user_location_lat", lat).commit();
                    AppUtils.getUserLocationPreferences(getActivity()).edit().putString("sp_user_location_lon", lon).commit();
                    ((MyApplication) getActivity().getApplication()).setLat(Double.valueOf(lat));
                    ((MyApplication) getActivity().getApplication()).setLon(Double.valueOf(lon));
                    ((MyApplication) getActivity().getApplication()).setCityCode(cityCode);
                    ((MyApplication) getActivity().getApplication()).setCityName(cityName);
                    ((MyApplication) getActivity().getApplication()).setProvinceName(provinceName);

                    // Results for the earlier city are replaced, because page 1 rebuilds
                    // listDataOther from scratch.
                    currentPage = 1;
                    getListData();

                    // Stops the client after the first fix is handled.
                    mLocationClient.stopLocation();
                    break;
                // The message data must carry catalogName and catalogId; both are passed unchanged
                // to CatalogServiceActivity.
                case 4: // 分类的点击
                    String catalogName = bundle.getString("catalogName");
                    String catalogId = bundle.getString("catalogId");
                    Intent catalogIntent = new Intent(getActivity(), CatalogServiceActivity.class);
                    Bundle catalogBundle = new Bundle();
                    catalogBundle.putString("catalogName", catalogName);
                    catalogBundle.putString("catalogId", catalogId);
                    catalogIntent.putExtras(catalogBundle);
                    startActivity(catalogIntent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives clicks on either half of a double-service row; each half's tag must be the
     * XzService shown there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_service_layout:
                if (v instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout) v;
                    // The detail screen gets only the service name and id from the tag.
                    XzService xsL = (XzService) ll.getTag();
                    Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("serviceName", xsL.getServicename());
                    bundle.putString("serviceId", xsL.getId());
                    intent.putExtras(bundle);
                    Log.i("left_service_layout--", xsL.toString());
                    startActivity(intent);
                }
                break;
            case R.id.right_service_layout:
                if (v instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout) v;
                    // Same as the left side, using the right-hand XzService stored on this view's
                    // tag.
                    XzService xsR = (XzService) ll.getTag();
                    Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("serviceName", xsR.getServicename());
                    bundle.putString("serviceId", xsR.getId());
                    intent.putExtras(bundle);
                    Log.i("right_service_layout--", xsR.toString());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

}
