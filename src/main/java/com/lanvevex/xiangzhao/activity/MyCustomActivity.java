/*
 * Shows the current user's custom requests in a pull-to-refresh list and lets each row open seller
 * selection. onCreate sets up the title bar, creates one shared list, starts a load and hands that
 * same list to the adapter. getCustomDataList refills the shared list in place and notifies the
 * adapter. Tapping a row's right icon sends a what=1 message carrying position and id to
 * MyCustomHandler, which starts SelectSellerActivity. A result of 100 for request code 1 triggers
 * a reload.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCustom;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCustomActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView mycustomRefreshList;
	private ListView myCustomListView;
	private List<XzCustom> myCustomList;
	private MyCustomListAdapter myCustomListAdapter;
	/**
	 * Request code that onActivityResult checks, together with result code 100, before it reloads
	 * the list.
	 */
	private static final int REQ_CODE = 1;
	private TextView tvBarTitle;
	private ImageButton btnBack;
	public ImageButton btnAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycustom);
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("我的定制");
		mycustomRefreshList = (PullToRefreshListView) findViewById(R.id.mycustom_list);
		myCustomListView = mycustomRefreshList.getRefreshableView();
		// Created before the request starts because the response callbacks fill this list object,
		// and the adapter below reads the same object.
		myCustomList = new ArrayList<XzCustom>();
		getCustomDataList();
		// The adapter keeps this list reference, so getCustomDataList must clear and addAll rather
		// than assign a new list, or the adapter would keep showing stale rows.
		myCustomListAdapter = new MyCustomListAdapter(this,new MyCustomHandler(this),myCustomList);
		myCustomListView.setAdapter(myCustomListAdapter);
		// Only pulling down from the top refreshes; there is no pull-up paging.
		mycustomRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mycustomRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Builds an abbreviated date-and-time string for the current moment and shows it
				// as the last-updated text under the pull header.
				String label = DateUtils.formatDateTime(MyCustomActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getCustomDataList();
			}
		});

		myCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long l) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_main_bar_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when both codes match; any other result leaves the list as it is.
		if(requestCode == REQ_CODE && resultCode == 100){
			getCustomDataList();
		}
	}


	
	/**
	 * get MyCustomDataList
	 */
	private void getCustomDataList(){
		RequestParams requestParams = new RequestParams();
		// The only query parameter is the user id held by the application object.
		requestParams.put("userId", ((MyApplication) getApplication()).getUserId_2());
		AsyncHttpClientUtil.get("custom/getCustomList", requestParams, null, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Shows the refresh indicator; onFinish hides it again after either success or
				// failure.
				mycustomRefreshList.setRefreshing();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String res) {
				// A null or blank body is ignored with no toast, and the list keeps its old rows.
				if (res != null && !"".equals(res.trim())) {
					try {
						JsonBean jb = JSON.parseObject(res,JsonBean.class);  
						// Only status "1" is handled; any other status does nothing, and a null
						// status throws inside the try and ends in the failure toast.
						if (jb!=null && jb.getStatus().equals("1")) {
							Log.i("customList---", jb.getContent());
							// The content field is itself a JSON array string, parsed a second
							// time into XzCustom objects.
							List<XzCustom> list = JSON.parseArray(jb.getContent(), XzCustom.class); 
							// An empty array keeps the rows already shown and only shows a no-data
							// toast, so the list is never cleared to empty here.
							if(list.size() > 0){ 
								myCustomList.clear();
								myCustomList.addAll(list);
								myCustomListAdapter.notifyDataSetChanged();
							}else{
								Toast.makeText(MyCustomActivity.this, "无数据", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {  
						 Log.e("customList", e.getMessage());
						Toast.makeText(MyCustomActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(MyCustomActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mycustomRefreshList.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Repeats the title-bar setup from onCreate; running it again only rebinds the same views and
	 * listener.
	 */
	public void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("我的定制");
	}
	

	/**
	 * Binds XzCustom entries to rows of item_list_mycustom and forwards right-icon taps to the
	 * handler given in the constructor.
	 */
	class MyCustomListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private List<XzCustom> myCustomList;
		private Handler myCustomHandler;
		private Context context;
		/**
		 * Per-adapter formatter in the device's default time zone, producing year-month-day
		 * hours:minutes; it is used only from getView.
		 */
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		public MyCustomListAdapter(Context context,Handler handler,List<XzCustom> parList) {
			this.myCustomList = parList;
			this.context = context;
			this.myCustomHandler = handler;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return myCustomList.size();
		}

		public Object getItem(int position) {
			return myCustomList.get(position);
		}

		public long getItemId(int position) {
			// The id is simply the position, so it changes whenever the list is refilled.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and looks up child views only when no recycled row is available; recycled
			// rows reuse the holder stored as the tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_list_mycustom, null);
				viewHolder = new ViewHolder();
				viewHolder.mycustomServiceImage = (ImageView)convertView.findViewById(R.id.mycustom_service_image);
				viewHolder.mycustomShopName = (TextView)convertView.findViewById(R.id.mycustom_shop_name);
				viewHolder.mycustomSerivceContent = (TextView)convertView.findViewById(R.id.mycustom_serivce_content);
				viewHolder.mycustomServiceTime = (TextView)convertView.findViewById(R.id.mycustom_service_time);
				viewHolder.mycustomLeftIcon = (TextView)convertView.findViewById(R.id.mycustom_left_icon);
				viewHolder.mycustomRightIcon = (TextView)convertView.findViewById(R.id.mycustom_right_icon);
				// The left icon is hidden only when a row is first created; binding never changes
				// it, so it stays hidden on recycled rows.
				viewHolder.mycustomLeftIcon.setVisibility(View.INVISIBLE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Stays empty when the entry has no images, and displayImage is still called with it.
			// Otherwise only the first image is used, e.g. url "/a.jpg" gives Constants.SERVER +
			// "FILE/a.jpg".
			String imageUrl = "";
			XzCustom xzCustom = myCustomList.get(position);
			if(xzCustom.getListImages()!= null && xzCustom.getListImages().size()>0){
				imageUrl = Constants.SERVER + "FILE" + xzCustom.getListImages().get(0).getUrl();
			}
			ImageLoader.getInstance().displayImage(imageUrl, viewHolder.mycustomServiceImage, Constants.imegeServiceOptions);
			viewHolder.mycustomShopName.setText(xzCustom.getCustomname().toString());
			// createtime is taken as epoch milliseconds.
			String pubTime = formatter.format(new Date(xzCustom.getCreatetime()));  
			viewHolder.mycustomServiceTime.setText(pubTime);
			viewHolder.mycustomSerivceContent.setText(xzCustom.getCustomdesc());
			// A new listener is set on every bind, so a recycled view always reports the position
			// it currently shows.
			viewHolder.mycustomRightIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					// The id is read from the list at click time, so after a refill it comes from
					// whatever entry now sits at that position.
					bundle.putString("customId", myCustomList.get(position).getId());
					msg.setData(bundle);
					myCustomHandler.sendMessage(msg);
				}
			});
			return convertView;
		}

		protected class ViewHolder {
			private ImageView mycustomServiceImage;
			private TextView mycustomShopName;
			private TextView mycustomSerivceContent;
			private TextView mycustomServiceTime;
			private TextView mycustomLeftIcon;
			private TextView mycustomRightIcon;
		}
	}
	
	/**
	 * Turns right-icon taps from the adapter into navigation; only what=1 is acted on.
	 */
	class MyCustomHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		MyCustomHandler(Activity activity) {
			// Holds the activity only weakly.
			mActivityReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String customStatus = bundle.getString("customStatus");
			String customId = bundle.getString("customId");
			final int position = bundle.getInt("position");
			final Activity activity = mActivityReference.get();
			switch (msg.what) {
			case 1:
				// The Intent is built with the weakly held activity but started through the
				// enclosing MyCustomActivity. It passes the tapped row's position and custom id.
				Intent selectSellerIntent=new Intent(activity,SelectSellerActivity.class);
				Bundle selectSellerBundle = new Bundle();
				selectSellerBundle.putInt("position", position);
				selectSellerBundle.putString("customId", customId);
				selectSellerIntent.putExtras(selectSellerBundle);
				MyCustomActivity.this.startActivity(selectSellerIntent);
				break;
			default:
				break;
			}
		}
	}
}
