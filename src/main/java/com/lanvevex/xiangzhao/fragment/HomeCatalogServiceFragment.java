/*
 * Shows a paged list of services, either for one catalog or for a search text; each row has an
 * image, name, description, shop name, price and distance from the user. onCreate takes catalogId
 * and searchValue from the arguments, onCreateView builds the list and its adapter, and onStart
 * loads page 1 each time the fragment starts. getServiceDataList picks the endpoint and merges
 * each page into myList, which the inner adapter shares with the fragment; page advances only when
 * a page returns rows. The adapter reads the user's position from MyApplication to work out each
 * distance.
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
import android.widget.AdapterView;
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
import com.lanvevex.xiangzhao.activity.ServiceDetailActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzService;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.MapUtils;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类服务Fragment
 *
 */
public class HomeCatalogServiceFragment extends Fragment {
    private CatalogServiceActivity myCatalogServiceActivity;
    private String catalogId;
    private String searchValue;
    /**
     * Next page to request: reset to 1 on start and on pull-down, and raised by one after each
     * page that returns rows.
     */
    private int page = 1;

    //服务的列表及集合
    private PullToRefreshListView myRefreshListView; //可以刷新的ListView
    private ListView myListView;  //ListView
    private CatalogServiceListAdapter myListAdapter;
    private List<XzService> myList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle!=null){
            // Either value may be missing; a non-blank searchValue makes getServiceDataList search
            // instead of listing catalogId.
            catalogId = bundle.getString("catalogId");
            searchValue = bundle.getString("searchValue");
            Log.i("com.xz","service search_value=============="+searchValue);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so myRefreshListView and the adapter exist when the
        // request finishes. Because it runs on every start, returning from a detail screen reloads
        // the list from page 1.
        page = 1;
        getServiceDataList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog_service, null);

        //加载服务列表
        initServiceListView(view);
        return view;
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
     * 初始化服务列表
     * @param view
     */
    public void initServiceListView(View view){
        //服务列表初始化
        myRefreshListView = (PullToRefreshListView)view.findViewById(R.id.catalog_service_list);
        myListView = myRefreshListView.getRefreshableView();
        myListView.setFooterDividersEnabled(false);
        myListView.setHeaderDividersEnabled(false);
        // This new list is handed to the adapter, so both work on the same instance and
        // notifyDataSetChanged sees every change made in onSuccess.
        myList = new ArrayList<>();
        myListAdapter = new CatalogServiceListAdapter(getActivity(),myList);
        myListView.setAdapter(myListAdapter);
        //列表释放刷新监听
        myRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        myRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新时重置当前页为1
                page = 1;
                getServiceDataList();
            }
        });
        //列表加载更多刷新
        myRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Asks for page, which already points one past the last page that returned rows.
                getServiceDataList();
            }
        });

        //列表中的项目的点击事件
        myRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent  = new Intent(getActivity(),ServiceDetailActivity.class);
                Bundle bundle = new Bundle();
                // Rows are read at position - 1 because positions here count one row ahead of
                // myList; the first service arrives as position 1.
                bundle.putString("serviceName",myList.get(position - 1).getServicename());
                bundle.putString("serviceId",myList.get(position-1).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }
    /**
     *
     * 获取服务列表
     *
     */
    private void getServiceDataList(){
        RequestParams params = new RequestParams();
        // Example: catalogId "5" and page 2 give "home/listService/5/2". A searchValue of "tea"
        // replaces this with "home/searchService/2?queryS=tea", ignoring catalogId.
        String uri = "home/listService/" + catalogId + "/" + page;
        if(searchValue != null && searchValue.trim().length()>0)
            uri = "home/searchService/" + page + "?queryS="+searchValue;

        AsyncHttpClientUtil.get(uri, params, null, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Called after success or failure, so the pull-down spinner always stops.
                myRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                if (res !=null && !"".equals(res.trim())){
                    try{
                        JsonBean jb = JSON.parseObject(res, JsonBean.class);
                        if(jb!=null){
                            if(jb.getStatus().equals("1")){
                                List<XzService> list = JSON.parseArray(jb.getContent(), XzService.class);
                                if(list.size()>0){
                                    // Page 1 replaces the rows and later pages append. An empty
                                    // page shows a toast and leaves page unchanged, so the next
                                    // scroll to the end asks for it again.
                                    if(page ==1)
                                        myList.clear();
                                    myList.addAll(list);
                                    myListAdapter.notifyDataSetChanged();
                                    page +=1;
                                }else{
                                    Toast.makeText(getActivity(),"无数据",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                //提示服务端返回的信息
                                Toast.makeText(getActivity(),jb.getMessage(),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch(Exception ex){
                    }
                }
            }

            // A failed request, like a parse error above, leaves the list unchanged and shows
            // nothing.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }



    /**
     * 分类服务列表的数据适配器
     */
    class CatalogServiceListAdapter extends BaseAdapter {
        /**
         * Gives at least one integer digit and exactly two decimals: 1534.2 becomes "1534.20" and
         * 0.5 becomes "0.50".
         */
        final DecimalFormat doubleDf = new DecimalFormat("######0.00");

        private int serviceScore = 0;

        private Context context = null;
        /**
         * Same list object as the fragment's myList, which this field shadows; getCount and
         * getView read it live.
         */
        private List<XzService> myList = null;
        private LayoutInflater layoutInflater;
        public CatalogServiceListAdapter(Context context,List<XzService> parList){
            this.myList = parList;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public Object getItem(int i) {
            return myList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final XzService xzService = myList.get(position);
            final ViewHolder holder;

            try{
                String imageUrl = "";
                //创建视图和ViewHolder对象
                if(convertView==null){
                    // A new row inflates the layout once and caches its child views in a
                    // ViewHolder tag. A recycled row reuses them, so only the texts and image are
                    // set again.
                    convertView = layoutInflater.inflate(R.layout.item_list_catalogservice,null);
                    holder = new ViewHolder();
                    //获取图像、服务名称、描述、价格和距离，将他们放在容器中
                    holder.catalogserviceServiceImage = (ImageView)convertView.findViewById(R.id.catalogservice_service_image);
                    holder.catalogserviceServiceName = (TextView)convertView.findViewById(R.id.catalogservice_service_name);
                    holder.catalogserviceServiceDesc = (TextView)convertView.findViewById(R.id.catalogservice_service_desc);
                    holder.catalogserviceServiceBugdesc = (TextView)convertView.findViewById(R.id.catalogservice_service_bugdesc);
                    holder.catalogservicePriceValue = (TextView)convertView.findViewById(R.id.catalogservice_price_value);
                    holder.catalogserviceDistance = (TextView)convertView.findViewById(R.id.catalogservice_distance);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder)convertView.getTag();
                }
                // Only the first image is used, with its url appended to the file server base.
                // With no images, imageUrl stays empty.
                if(xzService.getListImages() !=null && xzService.getListImages().size()>0)
                    imageUrl = Constants.SERVER + "FILE" + xzService.getListImages().get(0).getUrl();
                ImageLoader.getInstance().displayImage(imageUrl, holder.catalogserviceServiceImage,Constants.imegeServiceOptions);

                holder.catalogserviceServiceName.setText(xzService.getServicename());
                holder.catalogserviceServiceDesc.setText(xzService.getServicedesc());
                // The shop name goes in the bugdesc view; a service with no shop throws here and
                // is caught below.
                holder.catalogserviceServiceBugdesc.setText(xzService.getServiceShop().getShopname());
                // Price and unit id are joined by one space.
                holder.catalogservicePriceValue.setText(xzService.getServiceprice()+" "+xzService.getServiceunitid());
                //获取当前经纬度，计算距离
                double lat = ((MyApplication)((Activity)context).getApplication()).getLat();
                double lon = ((MyApplication)((Activity)context).getApplication()).getLon();
                // A user coordinate of exactly 0 is taken as not yet known. That case, or a
                // service without coordinates, gives the "N" placeholder.
                if(lat==0 || lon==0 || xzService.getLat()==null || xzService.getLon() ==null){
                    holder.catalogserviceDistance.setText("距您 N 米");
                }else{
                    double distance = MapUtils.getDistance(lat,lon, xzService.getLat(),xzService.getLon());
                    // The distance is labelled in metres and shown in kilometres when above 1000.
                    // Example: 1534.2 gives "1.53 千米", while exactly 1000 stays "1000.00 米".
                    if(distance>1000)
                        holder.catalogserviceDistance.setText("距您 "+doubleDf.format(distance/1000.0)+" 千米");
                    else
                        holder.catalogserviceDistance.setText("距您 "+doubleDf.format(distance)+" 米");
                }
            }catch(Exception ex){
                // An exception while binding returns the row with only the fields set before it.
                return convertView;
            }
            return convertView;
        }
        //列表项视图缓存
        protected class ViewHolder{
            /**
             * Child views of one row, found once when the row is inflated.
             */
            private ImageView catalogserviceServiceImage;
            private TextView catalogserviceServiceName;
            private TextView catalogserviceServiceDesc;
            private TextView catalogserviceServiceBugdesc;
            private TextView catalogservicePriceValue;
            private TextView catalogserviceDistance;
        }
    }


}
