/*
 * Lists help topics loaded from "help/getHelpList" in a pull-to-refresh list and opens a tapped
 * topic in WebViewActivity. initHelpListView sets up the list and the adapter and starts the first
 * load. Every pull from the top calls getListData again. A non-empty successful response replaces
 * the contents of myList in place and notifies the adapter. The adapter and the click handler both
 * read myList, so it is updated in place and never reassigned after the adapter is built.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.base.BsHelp;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity implements View.OnClickListener{
    private  TextView tvBarTitle;
    private  ImageButton btnBack;
    private PullToRefreshListView myRefreshListView;
    private ListView myListView;
    private HelpListAdapter myListAdapter;
    private List<BsHelp> myList = new ArrayList<BsHelp>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);

        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("帮助");
        initHelpListView();
    }

    public void initHelpListView(){
        myRefreshListView = (PullToRefreshListView)findViewById(R.id.help_list);
        myListView = myRefreshListView.getRefreshableView();
        // The adapter keeps this instance. The request started next is asynchronous, and its
        // success handler notifies the adapter created just below.
        myList = new ArrayList<BsHelp>();
        //add myList data
        getListData();

        myListAdapter = new HelpListAdapter(this,myList);
        myListView.setAdapter(myListAdapter);

        // Refresh is triggered only by pulling down from the top.
        myRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        myRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getListData();
            }
        });

        //add Listener
        myRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(HelpActivity.this, WebViewActivity.class);

                Bundle bundle=new Bundle();
                Log.i("HelpActivity==",""+position);
                // position 包含下拉刷新头部, 需减 1
                bundle.putString("title", myList.get(position-1).getTitle());
               // Builds the page address as the server base plus the help path, the topic id and
               // ".htm"; for example, id 12 ends in "app_help_info/12.htm".
               bundle.putString("url",Constants.SERVER + "api/public/forward_details/app_help_info/"+myList.get(position-1).getId()+".htm");

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }
    private void getListData(){
        Log.i("Help---","开始获取数据");
        AsyncHttpClientUtil.get("help/getHelpList", null, null, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Also shows the refresh header during the first load. onFinish closes it whether
                // the request succeeds or fails.
                myRefreshListView.setRefreshing();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                myRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.i("ServiceManageActivity--",res);
                if (res != null && !"".equals(res.trim())) {
                    JsonBean jb = JSON.parseObject(res, JsonBean.class);
                    // A null status or any status other than "1" is ignored without a message.
                    if (jb.getStatus() != null && jb.getStatus().equals("1")) {
                        List<BsHelp> listHelps = JSON.parseArray(jb.getContent(), BsHelp.class);
                        // An empty or missing list keeps the rows already shown and only shows a
                        // toast.
                        if (listHelps != null && listHelps.size() > 0) {
                            // Cleared and refilled in place because the adapter and the click
                            // handler hold this same list.
                            myList.clear();
                            myList.addAll(listHelps);
                            myListAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(HelpActivity.this, "无更多数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            // Failures are ignored apart from onFinish closing the refresh indicator.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_main_bar_back:
                finish();
                break;

            default:
                break;

        }
    }

    /**
     * Shows only each topic's title. Rows reuse convertView, with a ViewHolder stored as its tag.
     */
    class HelpListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        private List<BsHelp> objects = new ArrayList<BsHelp>();

        public HelpListAdapter(Context context, List<BsHelp> parHelp) {
            this.objects = parHelp;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.objects.size();
        }

        @Override
        public BsHelp getItem(int position) {
            return this.objects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.layoutInflater.inflate(R.layout.item_help, null);
                ViewHolder viewHolder = new ViewHolder(convertView);
                //将holder绑定到convertView
                convertView.setTag(viewHolder);
            }
            // Sets the title on every call so recycled rows show their current topic.
            initializeViews(this.getItem(position), (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initializeViews(final BsHelp object, final ViewHolder holder) {
            //init the item view's
            holder.helpTitle.setText(object.getTitle());
        }

        protected class ViewHolder {
            private TextView helpTitle;

            public ViewHolder(View view) {
                helpTitle = (TextView) view.findViewById(R.id.help_title);

            }
        }
    }

}
