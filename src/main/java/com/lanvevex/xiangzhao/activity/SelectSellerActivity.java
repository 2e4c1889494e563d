/*
 * Shows the bids placed on one custom request and lets the user call a bidder, chat with them or
 * order from a bid. The request id comes from the intent's "customId" extra and is sent to
 * "custom/getCustomBidByCustomId"; a successful reply replaces the contents of a list shared with
 * the adapter, and pulling down from the top repeats the fetch. Each row's three buttons post a
 * Message (what 1, 2 or 3) to SelectSellerHandler, which dials the phone, opens a RongIM private
 * conversation, or starts CustomOrderSubmitActivity with the bid id.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCustomBid;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择商家窗口
 */
public class SelectSellerActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvBarTitle;
	private ImageButton btnBack;
	private PullToRefreshListView sellerRefreshList;

	private ListView selectSellerListView;
	/**
	 * The same instance the adapter holds; the success callback clears and refills it in place, so
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<XzCustomBid> selectSellerList;
	private SelectSellerListAdapter selectSellerListAdapter;
	private String customId;

	/** 获取定制的商家竞标列表 */
	private void getCustomBidDataList(String customId) {
		// Each call reloads the whole bid list for this request; there is no paging.
		RequestParams params = new RequestParams();
		params.put("customId", customId);
		AsyncHttpClientUtil.get("custom/getCustomBidByCustomId", params, null,
				new TextHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after both success and failure, so the refresh indicator
						// is always stopped.
						sellerRefreshList.onRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
						// Shows the indicator for the first load from onCreate too, not only for
						// pull gestures.
						sellerRefreshList.setRefreshing();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// A null or blank body leaves the current list unchanged.
						if (responseString != null
								&& !"".equals(responseString.trim())) {
							try {
								JsonBean jb = JSON.parseObject(responseString,
										JsonBean.class);
								// Only status "1" updates the list; any other status leaves the
								// rows as they were.
								if (jb != null && jb.getStatus().equals("1")) {
									Log.i("customList---", jb.getContent());
									List<XzCustomBid> customBidlist = JSON
											.parseArray(jb.getContent(),
													XzCustomBid.class);
									// Cleared first so a refresh replaces the rows instead of
									// adding duplicates.
									selectSellerList.clear();
									if (customBidlist.size() > 0) {
										selectSellerList.addAll(customBidlist);
										selectSellerListAdapter
												.notifyDataSetChanged();
									} else {
										// An empty result still notifies, so old rows vanish
										// before the "无数据" toast.
										selectSellerListAdapter
												.notifyDataSetChanged();
										Toast.makeText(SelectSellerActivity.this,
												"无数据", Toast.LENGTH_SHORT)
												.show();
									}
								}
							} catch (Exception e) {
								// A parse error or a missing status ends up here and shows a
								// failure toast instead of crashing.
								Log.e("customList", e.getMessage(), e);
								Toast.makeText(SelectSellerActivity.this,
										"数据获取失败", Toast.LENGTH_SHORT).show();
							}
						}

					}

					// HTTP failures show nothing; only onFinish's indicator stop happens.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectseller);
		// 接收参数customId
		Intent mIntent = getIntent();
		if (mIntent != null) {
			Bundle mBundle = mIntent.getExtras();
			customId = mBundle.getString("customId");
		}
		Log.i("SelectSellerActivity---", customId);
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("选择商家");
		// 商家竞标列表
		this.sellerRefreshList = (PullToRefreshListView) findViewById(R.id.seller_list);
		// The adapter is attached to the inner ListView that the pull-to-refresh wrapper holds.
		this.selectSellerListView = sellerRefreshList.getRefreshableView();

		// List and adapter must exist before the first fetch, because its callback writes into
		// them.
		selectSellerList = new ArrayList<XzCustomBid>();
		selectSellerListAdapter = new SelectSellerListAdapter(this,
				new SelectSellerHandler(this), selectSellerList);
		selectSellerListView.setAdapter(selectSellerListAdapter);
		// 获取竞标列表数据
		getCustomBidDataList(customId);
		// Only pulling down from the top is enabled, and it refetches the same customId.
		sellerRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		sellerRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						getCustomBidDataList(customId);
					}
				});
		sellerRefreshList
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		selectSellerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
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
	 * ListView的适配器
	 */
	class SelectSellerListAdapter extends BaseAdapter {
		private List<XzCustomBid> masterList;
		private LayoutInflater layoutInflater;
		private Context context;
		private Handler selectSellerHandler;

		public SelectSellerListAdapter(Context context,
				Handler selectSellerHandler, List<XzCustomBid> masterList) {
			this.masterList = masterList;
			this.context = context;
			this.selectSellerHandler = selectSellerHandler;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return masterList.size();
		}

		public Object getItem(int position) {
			return masterList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: the ViewHolder stored as the view's tag saves repeated findViewById
		 * lookups.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_list_selectseller, null);
				holder = new ViewHolder();
				holder.selectsellerTvName = (TextView) convertView
						.findViewById(R.id.selectseller_tv_name);
				holder.selectsellerPriceValue = (TextView) convertView
						.findViewById(R.id.selectseller_price_value);
				holder.selectsellerIvImage = (ImageView) convertView
						.findViewById(R.id.selectseller_iv_image);
				holder.selectsellerTvDesc = (TextView) convertView
						.findViewById(R.id.selectseller_tv_desc);
				holder.selectsellerIvMobile = (ImageView) convertView
						.findViewById(R.id.selectseller_iv_mobile);
				holder.selectsellerIvCusservice = (ImageView) convertView
						.findViewById(R.id.selectseller_iv_cusservice);
				holder.selectsellerIvBug = (ImageView) convertView
						.findViewById(R.id.selectseller_iv_bug);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 赋值
			String imageUrl = "";
			final XzCustomBid xzCustomBid = masterList.get(position);
			if (xzCustomBid.getBidUser() != null
					&& xzCustomBid.getBidUser().getPortraitUri() != null) {
				imageUrl = Constants.SERVER + "FILE" + xzCustomBid.getBidUser().getPortraitUri();
			}
			ImageLoader.getInstance().displayImage(imageUrl,
					holder.selectsellerIvImage,
					Constants.imegeServiceOptions);
			holder.selectsellerTvName.setText(xzCustomBid.getBidUser() != null
					? xzCustomBid.getBidUser().getUserName() : "");// 姓名
			// Appending "" converts the price to its String form for display.
			holder.selectsellerPriceValue.setText(xzCustomBid.getBidprice()
					+ "");// 价格
			holder.selectsellerTvDesc.setText(xzCustomBid.getBiddesc());// 介绍
			// Listeners are set again on every call because a recycled view may have belonged to
			// another row; the final xzCustomBid ties each one to this row's bid.
			holder.selectsellerIvMobile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A bid without a bid user has no one to call or chat with.
					if (xzCustomBid.getBidUser() == null)
						return;
					Message message = new Message();
					// The what codes 1 (call), 2 (chat) and 3 (order) are matched by
					// SelectSellerHandler.handleMessage.
					message.what = 1;
					Bundle data = new Bundle();
					data.putString("mobile", xzCustomBid.getBidUser().getTelephone());
					message.setData(data);
					selectSellerHandler.sendMessage(message);
				}
			});
			holder.selectsellerIvCusservice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (xzCustomBid.getBidUser() == null)
						return;
					Message message = new Message();
					message.what = 2;
					Bundle data = new Bundle();
					// The bid user's account is sent under "rongToken" and becomes the
					// conversation's target id.
					data.putString("rongToken", xzCustomBid.getBidUser().getAccount());
					data.putString("userName", xzCustomBid.getBidUser().getUserName());
					message.setData(data);
					selectSellerHandler.sendMessage(message);	
				}
			});
			// Ordering needs only the bid id, so there is no bid-user check here.
			holder.selectsellerIvBug.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 3;
					Bundle data = new Bundle();
					data.putString("bidId", xzCustomBid.getId());
					message.setData(data);
					selectSellerHandler.sendMessage(message);
				}
			});
			return convertView;
		}

		protected class ViewHolder {
			private TextView selectsellerTvName;
			private TextView selectsellerPriceValue;
			private ImageView selectsellerIvImage;
			private TextView selectsellerTvDesc;
			private ImageView selectsellerIvMobile;
			private ImageView selectsellerIvCusservice;
			private ImageView selectsellerIvBug;
		}
	}
	
	/**服务消息Handler*/
	class SelectSellerHandler extends Handler {
		/**
		 * Holds the activity weakly; the cases below start activities through the enclosing
		 * SelectSellerActivity.
		 */
		WeakReference<Activity> mActivityReference;

		SelectSellerHandler(Activity activity) {
			mActivityReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Created with no Looper argument in onCreate, so messages are handled on the main
			// thread.
			super.handleMessage(msg);
			Bundle data = msg.getData();
			final Activity activity = mActivityReference.get();
			switch (msg.what) {
			case 1:
				// 电话
				if (data != null) {
					String mobile= data.get("mobile").toString();
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// on Android needs the CALL_PHONE permission.
					Intent intentcall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
					startActivity(intentcall);
				}
				break;
			case 2:
				// 客服
				if (RongIM.getInstance() != null) {
					String sellerToken = data.getString("rongToken");
					String userName= data.getString("userName");
					RongIM.getInstance().startConversation(SelectSellerActivity.this,
							Conversation.ConversationType.PRIVATE, sellerToken, userName);
				}
				break;
			case 3:
				// 立即下单
				String bidId = data.getString("bidId");
				Intent mIntent = new Intent(SelectSellerActivity.this,
						CustomOrderSubmitActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("bidId", bidId);
				// The bid id goes to the order screen with orderType "custom".
				mBundle.putString("orderType", "custom");
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				break;
			default:
				break;
			}
		}
	}
}
