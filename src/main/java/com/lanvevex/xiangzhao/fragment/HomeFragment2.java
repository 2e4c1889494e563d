/*
 * Builds a home screen of three stacked sections from fixed local data: an auto-flipping image
 * banner, an eight-cell category grid and a two-column service list. onCreateView fills all three,
 * in that order, from one inflated layout. The banner's auto-flip is started there and again in
 * onStart, and it is stopped in onStop, so it turns only while the fragment is visible. The host
 * activity captured in onAttach is wrapped in a weak reference inside HomeFragmentHandler and
 * handed to the list adapter, which sends click messages back through that handler.
 */
package com.lanvevex.xiangzhao.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.MainActivity;
import com.lanvevex.xiangzhao.adapter.ServiceListAdapter;
import com.lanvevex.xiangzhao.holder.LocalImageHolderView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HomeFragment2 extends Fragment {
    private View homeFragmentView = null;
    /**
     * Typed to Integer because its pages are drawable resource ids, not URLs.
     */
    private ConvenientBanner<Integer> convenientBanner;
    // 轮播图的本地图片资源
    private List<Integer> networkImages = new ArrayList<>();
    private GridView categoryGridView;
    private List<Map<String, Object>> gridDataList;
    private SimpleAdapter gridAdapter;
    // 资源名称和文字
    private int[] icon = {R.mipmap.category_jiazheng, R.mipmap.category_anmo, R.mipmap.category_qiche,
            R.mipmap.category_weixiu, R.mipmap.category_liren, R.mipmap.category_waimai, R.mipmap.category_peisong, R.mipmap.category_qita};
    /**
     * Parallel to icon: entry i labels icon i, and getGridData walks icon.length, so both arrays
     * must keep the same length and order.
     */
    private String[] iconName = {"家政", "按摩", "汽车", "维修", "丽人", "外卖", "配送", "其他"};
    private ListView serviceListView;
    /**
     * Each row holds two cards under the keys "left" and "right", and each card is a map of title,
     * subtitle, desc, price and image.
     */
    private List<Map<String, Map<String, Object>>> listData;
    private ServiceListAdapter serviceListAdapter;
    /**
     * Set in onAttach, which runs before onCreateView, so it is non-null when initListView builds
     * the handler.
     */
    private Activity mainActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        homeFragmentView = inflater.inflate(R.layout.fragment_home_1, null);
        Log.i("HomeFragment", "onCreateView----onCreateView-------");

        initConvenientBanner(homeFragmentView);//无限滚动Banner
        initCategoryGridView(homeFragmentView);
        initListView(homeFragmentView);
        return homeFragmentView;
    }

    private void initListView(View view) {
        serviceListView = (ListView) view.findViewById(R.id.list_service);
        listData = new LinkedList<>();
        // getListData fills listData before the adapter is built, so the adapter has five rows
        // from its first layout pass.
        getListData();
        // The handler keeps only a weak reference to the activity, so a queued click message does
        // not keep the activity alive.
        serviceListAdapter = new ServiceListAdapter(getActivity(), listData, new HomeFragmentHandler(mainActivity));
        serviceListView.setAdapter(serviceListAdapter);
    }

    /**
     * 获取列表数据
     */
    private void getListData() {
        // Produces five identical rows; each pass builds fresh maps, so the rows share no map
        // instances.
        for (int i = 0; i < 5; i++) {
            Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
            Map<String, Object> leftMap = new HashMap<String, Object>();
            Map<String, Object> rightMap = new HashMap<String, Object>();

            leftMap.put("title", "囤啦");
            leftMap.put("subtitle", "菲力牛排十份");
            leftMap.put("desc", "赢小米手机");
            // The price is stored as ready-made text through string concatenation: 128 becomes "￥
            // 128", and 22.8 on the right card becomes "￥ 22.8".
            leftMap.put("price", "￥ " + 128);
            leftMap.put("image", "http://e.hiphotos.baidu.com/bainuo/crop%3D0%2C186%2C1024%2C620%3Bw%3D720%3Bq%3D80/sign=00eefc3e5dee3d6d3689dd8b7e264113/63d0f703918fa0ec59298b94229759ee3c6ddbb9.jpg");

            rightMap.put("title", "喵鲜生");
            rightMap.put("subtitle", "北京3小时达");
            rightMap.put("desc", "两份立减5元");
            rightMap.put("price", "￥ " + 22.8);
            rightMap.put("image", "http://image6.huangye88.com/2014/03/26/811f5559b3f03af1.jpg");
            map.put("left", leftMap);
            map.put("right", rightMap);
            listData.add(map);
        }
    }

    /**
     * 无限轮播的Banner
     *
     * @param view
     */
    private void initConvenientBanner(View view) {
        convenientBanner = (ConvenientBanner<Integer>) view.findViewById(R.id.convenientBanner);
        // The dot drawables themselves are set later, by setPageIndicator in getNerWorkImages.
        convenientBanner.setPointViewVisible(true);//显示指示点
        getNerWorkImages();
    }

    /**
     * 服务类型展示列表
     */
    public void initCategoryGridView(View homeFragmentView) {
        //获取主界面resource 第一个Fragment的view
        categoryGridView = (GridView) homeFragmentView.findViewById(R.id.grid_category);
        getGridData();
        // from and the id array pair up by index: the value under "item_grid_image" goes to
        // R.id.item_grid_image, and the text goes to R.id.item_grid_text.
        String[] from = new String[]{"item_grid_image", "item_grid_text"};
        gridAdapter = new SimpleAdapter(getActivity(), gridDataList,
                R.layout.item_grid_category, from, new int[]{R.id.item_grid_image, R.id.item_grid_text});

        categoryGridView.setAdapter(gridAdapter);
        categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes gridDataList directly because the grid has no header cells;
                // tapping the third cell toasts the third label.
                Toast.makeText(getActivity(), gridDataList.get(position).get("item_grid_text").toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 得到网格对象gridView 的数据源数据
     */
    public void getGridData() {
        // Rebuilt from scratch on each call, so creating the view again does not duplicate cells.
        gridDataList = new ArrayList<>();
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<>();
            // 添加一个图片展示
            map.put("item_grid_image", icon[i]);
            // 添加一个显示文字
            map.put("item_grid_text", iconName[i]);
            gridDataList.add(map);
        }
    }

    /**
     * 简单示例轮播图
     */
    public void getNerWorkImages() {
        //本地图片例子
        networkImages.add(R.mipmap.default_banner);
        // Two entries of the same drawable give the banner two pages, so it has something to flip
        // between and shows two dots.
        networkImages.add(R.mipmap.default_banner);
        // A LocalImageHolderView is created for each page. setPages returns the banner, which lets
        // the indicator and transformer calls chain on it.
        convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, networkImages)
                .setPageIndicator(new int[]{R.mipmap.ic_dot_default, R.mipmap.ic_dot_selected})
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);//默认是水平翻页
        //设置翻页的效果，不需要翻页效果可用不设 .setPageTransformer(Transformer);
        //开始自动翻页
        convenientBanner.startTurning(5000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts flipping every 5000 ms when the fragment becomes visible again after onStop;
        // this relies on onCreateView having already set convenientBanner.
        convenientBanner.startTurning(5000);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        mainActivity = (MainActivity) activity;

    }

    @Override
    public void onStop() {
        super.onStop();
        //停止翻页
        convenientBanner.stopTurning();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the memory cache of the shared ImageLoader singleton, which drops images cached
        // for every screen, not just this one.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    //自定义handler ,处理ServiceListAdapter的点击事件传递的数据
    static class HomeFragmentHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        HomeFragmentHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            Activity activity = mActivityReference.get();
            // Only what == 1 is handled, and its data bundle must carry a "title" entry, whose
            // text is appended to the toast; any other code is ignored.
            switch (msg.what) {
                case 1:
                    String title = bundle.get("title").toString();
                    Toast.makeText(activity, "点击我啦" + title, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

}
