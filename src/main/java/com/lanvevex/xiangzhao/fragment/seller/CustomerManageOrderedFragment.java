/*
 * Lists the users who have placed orders with the seller, in a pull-to-refresh list whose rows
 * open a private chat. Once the view exists, the list is wired for pull-down only, a fetch starts,
 * and an adapter is bound to a list that it shares with the fragment. Each fetch needs the app to
 * report a login and sends the seller id. On status "1" with a non-empty result, the shared list
 * is refilled in place and the adapter notified. Rows reuse the collection item layout, with a
 * cached holder, a server portrait, and a chat opener bound per row.
 */
package com.lanvevex.xiangzhao.fragment.seller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.seller.CustomerManageActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.base.BsUser;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class CustomerManageOrderedFragment extends Fragment {

    private PullToRefreshListView myRefreshListView;
    private ListView myListView;
    /**
     * Shared by reference with the adapter, so it must be cleared and refilled, never replaced,
     * after binding.
     */
    private List<BsUser> myList = new ArrayList<>();
    private CustomerManageOrderedListAdapter myListAdapter;
    private CustomerManageActivity customerManageActivity;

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
        View view = inflater.inflate(R.layout.fragment_customermanage_ordered, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view is inflated, since setup looks up the list inside it.
        initOrderedListView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initOrderedListView(View view) {
        myRefreshListView = (PullToRefreshListView) view.findViewById(R.id.customermanage_ordered_list);
        myListView = myRefreshListView.getRefreshableView();
        //去除ListView 顶部和底部分割线
        myListView.setFooterDividersEnabled(false);
        myListView.setHeaderDividersEnabled(false);
        // A fresh list made before the adapter, so the adapter is given this exact instance.
        myList = new ArrayList<BsUser>();
        // Asynchronous; results arrive in the handler after the adapter below is attached.
        getOrderedDataList();
        myListAdapter = new CustomerManageOrderedListAdapter(getActivity(), myList);
        myListView.setAdapter(myListAdapter);
        // 设置只可以下拉刷新
        myRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 刷新时操作
        myRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新时执行的操作
                getOrderedDataList();
            }
        });
    }

    /**
     * 获取下单客户列表数据
     */

    private void getOrderedDataList() {
        // Without a login nothing is requested and the current rows stay as they are.
        if (((MyApplication) getActivity().getApplication()).isLogin()) {
            RequestParams requestParams = new RequestParams();
            // The seller id comes from getUserId_2 on MyApplication.
            requestParams.put("sellerId", ((MyApplication) getActivity().getApplication()).getUserId_2());
            AsyncHttpClientUtil.get("seller/getOrderedUsers", requestParams, null, new TextHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // Called after success or failure alike, so the indicator is ended in both
                    // cases.
                    myRefreshListView.onRefreshComplete();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Shows the indicator even for the initial fetch that no pull started.
                    myRefreshListView.setRefreshing();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    // A null or blank body is skipped.
                    if (res != null && !"".equals(res.trim())) {
                        // Parse errors are caught and ignored, so the displayed rows remain.
                        try {
                            JsonBean jb = JSON.parseObject(res, JsonBean.class);
                            if (jb != null) {
                                // Rows change only for status "1".
                                if (jb.getStatus().equals("1")) {
                                    List<BsUser> list = JSON.parseArray(jb.getContent(), BsUser.class);
                                    // An empty result leaves the previous rows in place rather
                                    // than clearing them.
                                    if (list.size() > 0) {
                                        myList.clear();
                                        myList.addAll(list);
                                        myListAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                }

                // Failures leave the list as it was; onFinish still completes the refresh.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

            });
        }
    }

    /**
     * Inner class so that row clicks can use the fragment's getActivity.
     */
    class CustomerManageOrderedListAdapter extends BaseAdapter {
        private List<BsUser> myList;
        private LayoutInflater layoutInflater;
        private Context context;

        public CustomerManageOrderedListAdapter(Context context, List<BsUser> parList) {
            super();
            // Stores the given list itself, which is how the fragment's clear and addAll become
            // visible here.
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
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates only when no recycled view is offered, and caches the lookups in the tag.
            if (convertView == null) {
                // This shares the row layout of the collection list, so both lists draw rows with
                // the same views.
                convertView = layoutInflater.inflate(R.layout.item_customermanage_collection, null);
                viewHolder = new ViewHolder();
                viewHolder.customerImage = (ImageView) convertView.findViewById(R.id.customer_image);
                viewHolder.customerName = (TextView) convertView.findViewById(R.id.customer_name);
                viewHolder.customerFirstValue = (TextView) convertView.findViewById(R.id.customer_first_value);
                viewHolder.customerOrdersumValue = (TextView) convertView.findViewById(R.id.customer_ordersum_value);
                viewHolder.customerLastValue = (TextView) convertView.findViewById(R.id.customer_last_value);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Final so that the click handler set below keeps the user for this bind; a recycled
            // view gets a fresh handler.
            final BsUser user = myList.get(position);
            // For a portrait path "/a.png" the address is SERVER + "FILE/a.png".
            ImageLoader.getInstance().displayImage(Constants.SERVER + "FILE" + myList.get(position).getPortraitUri(), viewHolder.customerImage, Constants.imegeServiceOptions);
            viewHolder.customerName.setText(myList.get(position).getUserName());
            viewHolder.customerOrdersumValue.setText(myList.get(position).getTelephone());
            //param1：Activity当前的上下文
            //param2：会话类型，如果不想跳到某个特定会话类型的会话界面，则使用 RongIM.getInstance().startConversationList() 方法即可
            //param3：会话 id
            //param4：会话用户名称。有的情况拿不到用户名称，则可以为空
            convertView.setOnClickListener(new View.OnClickListener() {
                // The chat opens only when RongIM returns an instance, using the user's account as
                // the conversation id.
                @Override
                public void onClick(View v) {
                    //打开与该用户的私聊会话
                    if (RongIM.getInstance() != null)
                        RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.PRIVATE, user.getAccount(), user.getUserName());

                }
            });
            return convertView;
        }


        /**
         * Caches the row's child views so that reuse avoids fresh lookups.
         */
        protected class ViewHolder {
            private ImageView customerImage;// 用户图像
            private TextView customerName;// 用户名称
            private TextView customerFirstValue;//初次购买时间
            private TextView customerOrdersumValue;//购买量
            private TextView customerLastValue;//收藏时间
        }
    }
}
