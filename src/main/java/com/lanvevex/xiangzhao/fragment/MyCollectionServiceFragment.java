/*
 * Shows the signed-in user's collected services in a pull-to-refresh list and lets the user open
 * or remove an entry. getCollectionDataList fetches the collection from the server each time the
 * fragment starts, on every pull-down and after each successful removal. It then refills myList in
 * place, and because the inner adapter shares that list by reference, notifyDataSetChanged is
 * enough to redraw. Tapping a row opens ServiceDetailActivity for the collected service, and
 * tapping a row's right icon asks for confirmation, posts a removal request and then reloads the
 * whole list. Every server reply is unwrapped from a JsonBean whose status "1" means success.
 */
package com.lanvevex.xiangzhao.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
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
import com.lanvevex.xiangzhao.activity.MyCollectionActivity;
import com.lanvevex.xiangzhao.activity.ServiceDetailActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCollection;
import com.lanvevex.xiangzhao.model.XzService;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionServiceFragment extends Fragment {
    private PullToRefreshListView myRefreshListView;
    private MyCollectionServiceListAdapter myListAdapter;
    private ListView myListView;
    /**
     * Replaced with a new list in initCollectionServiceListView just before the adapter is
     * created. After that, the fragment and the adapter must change this one instance rather than
     * reassign it, or the adapter would keep showing the old list.
     */
    private List<XzCollection> myList = new ArrayList<>();
    private MyCollectionActivity myCollectionActivity;
    /**
     * Holds the most recently shown confirmation dialog so its button listeners can dismiss it.
     */
    private AlertDialog ad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen always reloads from the server. It
        // depends on onViewCreated having already set up the list and adapter.
        getCollectionDataList();//加载服务
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getCollectionDataList needs this to reach the application object for the user id; a host
        // other than MyCollectionActivity throws ClassCastException here.
        myCollectionActivity = (MyCollectionActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycollection_service, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Done after the view exists and before onStart triggers the first load, which uses the
        // refresh view and adapter set up here.
        initCollectionServiceListView(view);//初始化列表

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initCollectionServiceListView(View view) {
        myRefreshListView = (PullToRefreshListView) view.findViewById(R.id.mycollection_service_list);
        // The adapter and the divider settings go on the inner ListView, while the refresh and
        // click listeners go on the PullToRefreshListView wrapper.
        myListView = myRefreshListView.getRefreshableView();
        myListView.setFooterDividersEnabled(false);//没有尾部的分割线
        myListView.setHeaderDividersEnabled(false);//没有头部的分割线

        myList = new ArrayList<>();
        myListAdapter = new MyCollectionServiceListAdapter(getActivity(), myList);
        myListView.setAdapter(myListAdapter);
        // Only pulling down from the top refreshes; there is no pull-up loading, and the last-item
        // listener below does nothing.
        myRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        myRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sets the last-updated label to the current date and time, abbreviated, before
                // reloading.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getCollectionDataList();
            }
        });
        myRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        myRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position runs one ahead of the data, so position - 1 indexes myList:
                // tapping the first collected row reports position 1 and reads myList.get(0). A
                // missing service, or a service with no name, is treated as deleted.
                if (myList.get(position - 1).getXzService() != null && myList.get(position - 1).getXzService().getServicename() != null) {
                    Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("serviceName", myList.get(position - 1).getXzService().getServicename());//传递服务的名称
                    bundle.putString("serviceId", myList.get(position - 1).getXzService().getId());//传递服务的id
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "此服务已被删除!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void getCollectionDataList() {
        RequestParams requestParams = new RequestParams();
        // The logged-in user id from MyApplication.getUserId_2() is the only request parameter.
        requestParams.put("userId", ((MyApplication) myCollectionActivity.getApplication()).getUserId_2());//登录的用户ID
        AsyncHttpClientUtil.get("collection/myCollection/0", requestParams, null, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the refresh animation after success or failure. It pairs with setRefreshing
                // in onStart, so loads started by onStart or by a removal also show the spinner.
                myRefreshListView.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                myRefreshListView.setRefreshing();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // The reply can arrive after the fragment is detached; returning early avoids
                // making a toast with a null context.
                if (getActivity() == null) return;
                // A null or blank body is ignored and leaves the list as it was.
                if (null != res && !"".equals(res.trim())) {
                    try {
                        JsonBean jb = JSON.parseObject(res, JsonBean.class);
                        if (jb != null) {
                            //"1"表示查询收藏服务信息成功
                            if (jb.getStatus().equals("1")) {
                                // content holds a JSON array of XzCollection, parsed in a second
                                // pass after the envelope.
                                List<XzCollection> list = JSON.parseArray(jb.getContent(), XzCollection.class);
                                if (list.size() > 0) {
                                    // Cleared and refilled in place so the adapter, which holds
                                    // this same list, sees the new rows.
                                    myList.clear();
                                    myList.addAll(list);
                                    myListAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty array still counts as success: the server's message
                                    // is shown and the list is emptied, so entries removed
                                    // elsewhere disappear.
                                    Toast.makeText(getActivity(), jb.getMessage(), Toast.LENGTH_SHORT).show();
                                    myList.clear();
                                    myListAdapter.notifyDataSetChanged();
                                }

                            } else {
                                // Any other status also empties the list and shows the server's
                                // message.
                                myList.clear();
                                myListAdapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(), jb.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // Anything thrown while parsing or handling the reply lands here, and the
                        // list keeps whatever state it had reached.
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

    class MyCollectionServiceListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        /**
         * The same list instance as the fragment's myList, passed in by the constructor; the name
         * shadows the outer field.
         */
        private List<XzCollection> myList;
        private Context context;

        public MyCollectionServiceListAdapter(Context context, List<XzCollection> parList) {
            myList = parList;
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
            // The row id is just the position, not the collection record's id.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Child views are looked up only for newly inflated rows; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (null == convertView) {
                convertView = layoutInflater.inflate(R.layout.item_mycollection_service, null);
                viewHolder = new ViewHolder();
                viewHolder.collectionTvName = (TextView) convertView.findViewById(R.id.collection_tv_name);
                viewHolder.collectionTvPrice = (TextView) convertView.findViewById(R.id.collection_tv_price);
                viewHolder.collectionIvImage = (ImageView) convertView.findViewById(R.id.collection_iv_image);//服务的头像
                viewHolder.collectionTvDesc = (TextView) convertView.findViewById(R.id.collection_tv_desc);//服务的简介
                viewHolder.mycustom_right_icon = (TextView) convertView.findViewById(R.id.mycustom_right_icon);//右边的icon
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                // Stays empty when the service has no images. Otherwise it is Constants.SERVER
                // plus "FILE" plus the first image's url, so only the first image is ever shown.
                String imageUrl = "";
                XzService xzService = myList.get(position).getXzService();
                if (null != xzService) {
                    if (null != xzService.getListImages() && xzService.getListImages().size() > 0) {
                        imageUrl = Constants.SERVER + "FILE" + xzService.getListImages().get(0).getUrl();
                    }
                    // Called whether or not a url was found, so the recycled ImageView is always
                    // rebound for the current row.
                    ImageLoader.getInstance().displayImage(imageUrl, viewHolder.collectionIvImage, Constants.imegeServiceOptions);
                    viewHolder.collectionTvName.setText(xzService.getServicename());
                    // Concatenating with "" turns the price, whatever its type, into its default
                    // text form.
                    viewHolder.collectionTvPrice.setText("" + xzService.getServiceprice());
                    viewHolder.collectionTvDesc.setText(xzService.getServicedesc());
                } else {
                    // a deleted service: the recycled row must not keep the previous item
                    ImageLoader.getInstance().displayImage(imageUrl, viewHolder.collectionIvImage, Constants.imegeServiceOptions);
                    viewHolder.collectionTvName.setText("");
                    viewHolder.collectionTvPrice.setText("");
                    viewHolder.collectionTvDesc.setText("");
                }
                // A new listener is set on every bind, replacing the one from the row's previous
                // item, so the captured position matches the row now shown.
                viewHolder.mycustom_right_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reassigned on each tap; the listeners below dismiss whichever dialog ad
                        // refers to when they run.
                        ad = new AlertDialog.Builder(getActivity())
                                .setTitle("系统提示")
                                .setMessage("确认取消收藏？")
                                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The button set through setPositiveButton only closes the
                                        // dialog; removal is wired to the button set through
                                        // setNegativeButton.
                                        ad.dismiss();
                                    }
                                })
                                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ad.dismiss();
                                        RequestParams requestParams = new RequestParams();
                                        // Removal is keyed by the collection record's id, looked
                                        // up with the row position captured at bind time.
                                        requestParams.put("id", myList.get(position).getId());
                                        AsyncHttpClientUtil.post("collection/remove", requestParams, null, new TextHttpResponseHandler() {
                                            @Override
                                            public void onFinish() {
                                                super.onFinish();
                                            }

                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String res) {
                                                if (getActivity() == null) return;
                                                if (null != res && !"".equals(res.trim())) {
                                                    try {
                                                        JsonBean jb = JSON.parseObject(res, JsonBean.class);
                                                        if (jb != null) {
                                                            if (jb.getStatus().equals("1")) {
                                                                // On success the whole list is fetched again instead
                                                                // of dropping the row locally, so the display
                                                                // follows the server.
                                                                getCollectionDataList();
                                                            } else {
                                                                Toast.makeText(getActivity(), jb.getMessage(), Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    } catch (Exception e) {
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
                                })
                                .show();
                    }
                });
            } catch (Exception e) {
                // A failure while binding is only logged, and the row is returned partly bound.
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the five child views looked up once per inflated row; it is stored in the row's
         * tag.
         */
        protected class ViewHolder {
            //商品服务的名称
            private TextView collectionTvName;
            //商品价格
            private TextView collectionTvPrice;
            //商品或服务的图片
            private ImageView collectionIvImage;
            //商品或服务的描述
            private TextView collectionTvDesc;
            //设置icon_右边，取消收藏
            private TextView mycustom_right_icon;
        }
    }
}
