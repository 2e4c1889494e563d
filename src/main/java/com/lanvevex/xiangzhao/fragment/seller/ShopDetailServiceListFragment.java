/*
 * Lists a shop's services, each row showing the first image, the name, the price and the sales
 * count; tapping a row opens ServiceDetailActivity with that service's name and id. Data enters
 * only through setServiceList, which rewrites myList in place. The adapter built in
 * initServiceListView holds that same list, so content set before or after the view exists is
 * shown.
 */
package com.lanvevex.xiangzhao.fragment.seller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.ServiceDetailActivity;
import com.lanvevex.xiangzhao.activity.seller.ShopDetailActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.XzService;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺详情-服务列表
 *
 */
public class ShopDetailServiceListFragment extends Fragment {
    private ListView myListView;
    /**
     * Created with the fragment, so setServiceList can fill it before any view or adapter exists.
     */
    private List<XzService> myList = new ArrayList<>();
    private ShopDetailActivity shopDetailActivity;
    private ShopDetailServiceListAdapter myListAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        final View view = inflater.inflate(R.layout.fragment_shopdetail_service, null);
        return view;
    }

    /**
     * Replaces the contents in place, so an adapter already attached keeps seeing this list and is
     * told of the change. Data set before initServiceListView appears when the adapter
     * is attached. A null argument throws after the clear, leaving the list empty.
     */
    public void setServiceList(List<XzService> list) {
        myList.clear();
        myList.addAll(list);
        if (myListAdapter != null) {
            myListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initServiceListView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wires the list view to myList; it runs from onViewCreated, so each new view gets a fresh
     * adapter over the same list.
     */
    public void initServiceListView(View view) {
        myListView = (ListView) view.findViewById(R.id.shopdetail_service_list);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
                Bundle bundle = new Bundle();
                // Reads the service from myList at the tapped position, so the data being shown at
                // tap time is what gets passed on.
                bundle.putString("serviceName", myList.get(position).getServicename());
                bundle.putString("serviceId", myList.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        myListAdapter = new ShopDetailServiceListAdapter(getActivity(), myList);
        myListView.setAdapter(myListAdapter);
    }

    /**
     * Keeps the fragment's myList reference rather than a copy; setServiceList's
     * notifyDataSetChanged refreshes it.
     */
    class ShopDetailServiceListAdapter extends BaseAdapter {
        private List<XzService> myList;
        private Context context;
        private LayoutInflater layoutInflater;

        public ShopDetailServiceListAdapter(Context context, List<XzService> parList) {
            this.myList = parList;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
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
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = this.layoutInflater.inflate(R.layout.item_list_shopdetail, null);
                viewHolder = new ViewHolder();
                viewHolder.shopdetailServiceImage = (ImageView) view.findViewById(R.id.shopdetail_service_image);
                viewHolder.shopdetailServiceName = (TextView) view.findViewById(R.id.shopdetail_service_name);
                viewHolder.shopdetailPriceValue = (TextView) view.findViewById(R.id.shopdetail_price_value);
                viewHolder.shopdetailSellSum = (TextView) view.findViewById(R.id.shopdetail_sell_sum);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String tempUrl = "";
            if (myList.get(position).getListImages() != null && myList.get(position).getListImages().size() > 0) {
                // The server base, then "FILE", then the first image's path; without images the
                // empty string goes to the image loader.
                tempUrl = Constants.SERVER + "FILE" + myList.get(position).getListImages().get(0).getUrl();
            }

            ImageLoader.getInstance().displayImage(tempUrl, viewHolder.shopdetailServiceImage, Constants.imegeServiceOptions);
            viewHolder.shopdetailServiceName.setText(myList.get(position).getServicename());
            // Concatenating with "" turns the value into a String, so the text form of setText is
            // used rather than a resource-id overload.
            viewHolder.shopdetailPriceValue.setText(myList.get(position).getServiceprice() + "");
            viewHolder.shopdetailSellSum.setText(myList.get(position).getServicesellsum() + "");
            return view;

        }

        /**
         * Caches the row's child views on the tag so recycled rows skip findViewById.
         */
        protected class ViewHolder {
            private ImageView shopdetailServiceImage;
            private TextView shopdetailServiceName;
            private TextView shopdetailPriceValue;
            private TextView shopdetailSellSum;
        }
    }
}
