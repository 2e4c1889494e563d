/*
 * Shows the evaluations left for one service in a pull-to-refresh list. onCreate reads the service
 * id from the launching intent's extras, attaches the list to an adapter and fetches once; pulling
 * down or scrolling to the last row fetches again. getData requests evaluate/get/ plus that id
 * and, when the response status is "1", replaces the contents of evaList and notifies the adapter.
 * The inner adapter reads evaList directly and renders each row through a ViewHolder, so evaList
 * is the one piece of state the request callback and the list share.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzServiceEvaluate;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener so the title-bar back button can be handled in onClick.
 */
public class ServiceEvaluationListActivity extends BaseActivity implements View.OnClickListener {
    // 页面头部按钮和文本
    private ImageButton btnBack;
    private TextView tvBarTitle;

    // 页面控件初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initMainActivityBar and the findViewById calls below,
        // which look up views inside it.
        setContentView(R.layout.activity_service_evaluate);
        initMainActivityBar();

        // 获取ServiceId
        Intent mIntent = this.getIntent();
        // serviceId stays null when the activity is started without extras or without a
        // "serviceId" key.
        if (null != mIntent) {
            Bundle bundle = mIntent.getExtras();
            if (null != bundle) {
                serviceId = bundle.getString("serviceId");
            }
        }
        Log.i("ServiceEvaluationListActivity--serviceId=", serviceId);
        evaListRefresh = (PullToRefreshListView) findViewById(R.id.eva_list);
        // getRefreshableView returns the inner ListView that holds the adapter; the wrapper only
        // adds the pull gesture and refresh indicator.
        evaListView = evaListRefresh.getRefreshableView();
        evaListView.setFooterDividersEnabled(false);
        evaListView.setHeaderDividersEnabled(false);

        // The adapter is attached before the first getData so that the callback's
        // notifyDataSetChanged reaches a list already on screen.
        evaAdapter = new ItemListEvaluateAdapter<XzServiceEvaluate>(ServiceEvaluationListActivity.this);
        evaListView.setAdapter(evaAdapter);
        getData();
        
        // PULL_FROM_START allows only pulling down from the top; reaching the bottom is handled by
        // the last-item listener instead.
        evaListRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        evaListRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                getData();
            }
        });
        
        // Fires when the last row scrolls into view and requests the same URL again.
        evaListRefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				getData();
			}
		});
    }

    private PullToRefreshListView evaListRefresh;
    private ListView evaListView;

    private ItemListEvaluateAdapter<XzServiceEvaluate> evaAdapter;
    /**
     * Backing data for the adapter, which reads this field directly; changes show up once
     * notifyDataSetChanged is called.
     */
    private List<XzServiceEvaluate> evaList = new ArrayList<XzServiceEvaluate>();

    /**
     * Needs the content view already set; finds the title-bar views, routes the back button to
     * onClick and sets the screen title.
     */
    protected void initMainActivityBar() {
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);

        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("服务评价");
    }
    
    /*****************************
     * 网络请求～*～*～分隔符～*～*～
     ******************************/
    private String serviceId;// 服务id

    /**
     * Page counter, reset to 1 on each pull-to-refresh.
     */
    private int currentPage = 1;

    private void getData() {
        // The request is a GET on evaluate/get/ followed by the service id, e.g. evaluate/get/42
        // for id "42".
        AsyncHttpClientUtil.get("evaluate/get/" + serviceId, null, null, new TextHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either onSuccess or onFailure, so the refresh indicator is
                // stopped whatever the outcome.
                evaListRefresh.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String res) {
                Log.i("evaList--", String.valueOf(res));
                // A null or blank body is ignored and the rows already shown stay as they were.
                if (null != res && !"".equals(res.trim())) {
                    JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
                    // Status "1" marks success; any other status shows the server's message in a
                    // toast.
                    if (jsonBean.getStatus().equals("1")) {
                        List<XzServiceEvaluate> list = JSON.parseArray(
                                jsonBean.getContent(), XzServiceEvaluate.class);
                        if (null != list && list.size() > 0) {
                            // The list is replaced, not appended: clear then addAll makes each
                            // response decide everything that is shown.
                            evaList.clear();
                            evaList.addAll(list);
                            evaAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(ServiceEvaluationListActivity.this, "无评价信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ServiceEvaluationListActivity.this, jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString,
                    Throwable throwable) {

            }
        });
    }

    /********************
     * 点击事件-- 所有按钮、文本监听
     *******************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_main_bar_back:
            this.finish();
            break;
        }
    }

    /*********************
     * ListView 数据适配器
     ********************/
    class ItemListEvaluateAdapter<T> extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;

        public ItemListEvaluateAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows evaList directly, so it changes as soon as the list is
            // modified.
            return evaList.size();
        }

        @Override
        public XzServiceEvaluate getItem(int position) {
            return evaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A row is inflated and its ViewHolder stored as the tag only when
            // no old row is passed in; a reused row gets its views from the tag without calling
            // findViewById again.
            if (null == convertView) {
                convertView = layoutInflater.inflate(R.layout.item_list_evaluate, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            initializeViews(this.getItem(position), (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initializeViews(XzServiceEvaluate object, ViewHolder holder) {
            holder.evaTvContent.setText(object.getRemark());
            if (null != object && null != object.getXzService()) {
                holder.evaTvBuydesc.setText(object.getXzService().getServicename());
            }
            holder.evaTvEvadate.setText(DateUtil.getFormatDateYMDHM(object.getCreateTime()));
            // 三项评分的平均值
            float evaluation = (object.getAttitudeScore() + object.getEfficiencyScore() + object.getServerScore()) / 3.0F;
            holder.evaEvaluation1.setRating(evaluation);
            // Stays empty when the evaluation has no user, so the image loader is then given an
            // empty URI.
            String portraitUri = "";
            if (null != object && null != object.getBsUser()) {
                // The portrait URL is the server base, then "FILE", then the user's portrait path.
                portraitUri = Constants.SERVER + "FILE" + object.getBsUser().getPortraitUri();
                String userName = object.getBsUser().getUserName();
                if(null != userName){
                	// 只显示首字，其余最多三个星号
                	StringBuilder tempUser = new StringBuilder();
                	// Example: "abcdef" (length 6) gives "a" plus min(5, 3) = 3 stars, "a***";
                	// "ab" gives "a*".
                	int tLength = userName.length();
                	if(tLength > 1){
                		tempUser.append(userName.substring(0, 1));
                	}
                	for(int i =0;i< (tLength -1 > 3 ? 3:tLength -1);i++){
                		tempUser.append("*");
                	}
                	holder.evaTvBuyer.setText(tempUser.toString());
                }else{
                	holder.evaTvBuyer.setText("匿名用户");
                }
            }

            // The portrait is loaded into the row with the round header display options.
            ImageLoader.getInstance().displayImage(portraitUri, holder.evaTvBuyerHead, Constants.imegeHeaderRoundOptions);
        }

        /**
         * Holds the row's views, looked up once when the row is inflated.
         */
        protected class ViewHolder {
            private ImageView evaTvBuyerHead;
            private TextView evaTvBuyer;
            private TextView evaTvEvadate;
            private RatingBar evaEvaluation1;
            private TextView evaTvContent;
            private TextView evaTvBuydesc;
            private TextView evaTvBuydate;

            public ViewHolder(View view) {
                evaTvBuyerHead = (ImageView) view.findViewById(R.id.eva_tv_buyer_head);
                evaTvBuyer = (TextView) view.findViewById(R.id.eva_tv_buyer);
                evaTvEvadate = (TextView) view.findViewById(R.id.eva_tv__evadate);
                evaEvaluation1 = (RatingBar) view.findViewById(R.id.eva_evaluation_1);
                evaTvContent = (TextView) view.findViewById(R.id.eva_tv_content);
                evaTvBuydesc = (TextView) view.findViewById(R.id.eva_tv_buydesc);
                evaTvBuydate = (TextView) view.findViewById(R.id.eva_tv_buydate);
            }

        }

    }
}
