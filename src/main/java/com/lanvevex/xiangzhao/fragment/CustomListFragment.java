/*
 * Shows a paged list of custom requests fetched from the server, with a title bar whose add button
 * leads to either the add screen or login. initCustomListView binds customList to the adapter once
 * and starts the first fetch. After that, getCustomDataList is the single loader: it runs for the
 * first load, pull-down refresh, reaching the last row, and a result from the add screen. These
 * callers share currentPage and isLoading: page 1 replaces the list, later pages append, and
 * currentPage advances only when a page returns rows.
 */
package com.lanvevex.xiangzhao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.CustomAddActivity;
import com.lanvevex.xiangzhao.activity.CustomDetailActivity;
import com.lanvevex.xiangzhao.activity.LoginAccountActivity;
import com.lanvevex.xiangzhao.activity.MainActivity;
import com.lanvevex.xiangzhao.adapter.CustomListAdapter;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCustom;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制列表Fragment
 *
 */
public class CustomListFragment extends Fragment {
    /**
     * Request code for the add screen; onActivityResult reloads the list only for this code.
     */
    private static final int REQ_CODE =1;
    private int currentPage = 1; //当前的页码，默认是1
    /** True while a page request is on its way, so the end of the list does not ask for it twice. */
    private boolean isLoading = false;

    public ImageButton btnAdd;
    public TextView tvBarTitle;
    //定制的列表及集合
    private PullToRefreshListView myCustomRefreshListView;
    private CustomListAdapter myCustomListAdapter;
    private ListView customListView;
    private List<XzCustom> customList = new ArrayList<>();

    private MainActivity mainActivity;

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
        View view = inflater.inflate(R.layout.fragment_custom, null);
        //设置MainActivity的头部
        initMainActivityBar(view);
        //设置列表数据
        initCustomListView(view);


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置标题栏及新增按钮
     * @param view
     */
    public void initMainActivityBar(View view){
        tvBarTitle = (TextView)view.findViewById(R.id.tv_title_bar_text);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("定制");
        btnAdd = (ImageButton)view.findViewById(R.id.ib_title_bar_add);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //新增定制时，如果用户未登录，则跳转到登录界面，如果用户已登录，则跳转到新增定制界面
                boolean isLoginFlag = ((MyApplication)getActivity().getApplication()).isLogin();
                // The login flag is read on each click, not when the bar is built, so logging in
                // later takes effect without rebuilding the view.
                if(isLoginFlag){
                    Intent intent = new Intent(getActivity(),CustomAddActivity.class);
                    // Started for a result so that onActivityResult can reload the list after a
                    // new entry is added.
                    startActivityForResult(intent,REQ_CODE);
                }else{
                    Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(),LoginAccountActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * 加载定制列表
     * @param view
     */
    public void initCustomListView(View view){
        //定制列表初始化
        myCustomRefreshListView = (PullToRefreshListView)view.findViewById(R.id.custom_list);
        customListView = myCustomRefreshListView.getRefreshableView();
        customListView.setFooterDividersEnabled(false);
        customListView.setHeaderDividersEnabled(false);
        // A fresh list is made here and handed to the adapter, so the adapter, the click listener
        // and onSuccess all work on this one instance.
        customList = new ArrayList<>();
        myCustomListAdapter = new CustomListAdapter(getActivity(),customList);
        customListView.setAdapter(myCustomListAdapter);
        //数据加载
        getCustomDataList();
        //列表释放刷新监听
        myCustomRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        myCustomRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新时重置当前页为1
                currentPage = 1;
                // Page 1 makes onSuccess clear the old rows before adding the new ones.
                getCustomDataList();
            }
        });
        //列表加载更多刷新
        myCustomRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Requests currentPage, which already points one past the last page that returned
                // rows, unless a request is still on its way.
                if (!isLoading)
                    getCustomDataList();
            }
        });

        //列表中的项目的点击事件
        myCustomRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent  = new Intent(getActivity(),CustomDetailActivity.class);
                Bundle bundle = new Bundle();
                // customList is read at position - 1 because the positions given here count one
                // row ahead of the list; the first entry arrives as position 1 and maps to index
                // 0.
                bundle.putString("customId",customList.get(position-1).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }
    /**
     * 获取当前页的定制列表
     */
    private void getCustomDataList(){
        RequestParams params = new RequestParams();
        // Set before the request is sent and cleared in onFinish, which the library calls after
        // either success or failure. Meanwhile the last-row listener cannot start a second request
        // for the same page.
        isLoading = true;
        AsyncHttpClientUtil.get("custom/getHomeCustomList/" + currentPage, params, null, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
                // Ends the pull-down spinner whether or not data arrived.
                myCustomRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // Once the fragment is detached, getActivity() is null and Toast would have no
                // context, so the response is dropped.
                if (getActivity() == null) return;
                if (res !=null && !"".equals(res.trim())){
                    try{
                        JsonBean jb = JSON.parseObject(res, JsonBean.class);
                        // Only status "1" is handled; other statuses are ignored without a
                        // message. A null status throws inside the try and ends in the failure
                        // toast.
                        if(jb!=null && jb.getStatus().equals("1")){
                            Log.i("customList---", jb.getContent());
                            List<XzCustom> list = JSON.parseArray(jb.getContent(),XzCustom.class);
                            // Example: with pages 1 and 2 loaded, currentPage is 3. A page 3 with
                            // rows is appended and currentPage becomes 4. An empty page 3 shows
                            // the toast and leaves currentPage at 3, so the next scroll to the end
                            // asks for page 3 again.
                            if(list.size()>0){
                                if(currentPage ==1)
                                    customList.clear();
                                customList.addAll(list);
                                myCustomListAdapter.notifyDataSetChanged();
                                currentPage +=1;
                            }else{
                                Toast.makeText(getActivity(),"无数据",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch(Exception ex){
                        // Errors parsing the body or its content land here and are logged and
                        // toasted.
                        Log.e("customList",ex.getMessage(),ex);
                        Toast.makeText(getActivity(),"数据获取失败",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                // Network or HTTP errors only show a toast; currentPage is kept, so a later scroll
                // retries the same page.
                Toast.makeText(getActivity(),"数据获取失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 from the add screen reloads from page 1, so the first page replaces the
        // rows shown.
        if(requestCode == REQ_CODE && resultCode==100){
            currentPage = 1;
            getCustomDataList();
        }
    }
}
