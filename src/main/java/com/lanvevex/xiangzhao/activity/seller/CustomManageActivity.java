/*
 * Lists the seller's custom orders in a pull-to-refresh list, fetched page by page from the
 * server, and opens a detail screen for a tapped row. getCustomDataList requests currentPage. On a
 * status "1" answer it empties customList if the answer is for page 1, then appends the parsed
 * items. customListAdapter wraps that same list, so each change is followed by
 * notifyDataSetChanged. Pulling down resets to page 1, reaching the last row asks for the next
 * page unless a request is pending, and onFinish releases the pending count and ends the refresh
 * indicator.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.app.Activity;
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
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCustom;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.MapUtils;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomManageActivity extends BaseActivity implements View.OnClickListener {

	// 定制单数据列表
	private List<XzCustom> customList;
	private PullToRefreshListView custommanageRefreshList;
	// 定制单列表的adapter
	private CustomManageListAdapter customListAdapter;
	// 定制单列表
	private ListView customListView;
	// 页面当前栏目
	private TextView tvBarTitle;
	private ImageButton btnBack;
	/**
	 * This is the next page to request, starting at 1. It advances only after a page returns at
	 * least one item, so an empty page is requested again on the next scroll. A pull starts again at 1.
	 */
	private int currentPage = 1;
	/**
	 * Requests sent and not yet finished. The last-item listener asks for no page while one is
	 * pending, so the same page is not fetched and appended twice.
	 */
	private int pendingRequests = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custommanage);

		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("定制管理");

		custommanageRefreshList = (PullToRefreshListView) findViewById(R.id.custommanage_list);
		customListView = custommanageRefreshList.getRefreshableView();
		customList = new ArrayList<XzCustom>();


		// Starts the first load with currentPage at 1. The answer is handled in onSuccess, which
		// writes into customList and notifies the adapter created just below.
		getCustomDataList();

		// The adapter keeps the same list object as customList, so the clear and addAll calls in
		// getCustomDataList change what it shows once notifyDataSetChanged runs.
		customListAdapter = new CustomManageListAdapter(this, customList);
		customListView.setAdapter(customListAdapter);
		// Only the pull-down gesture refreshes; further pages come from the last-item listener
		// rather than a pull-up.
		custommanageRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		custommanageRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Page 1 makes the answer clear the list before adding, so a pull replaces
						// the contents; the pending count is not checked here.
						currentPage = 1;
						getCustomDataList();
					}
				});
		custommanageRefreshList
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (pendingRequests > 0) {
							return;
						}
						getCustomDataList();
					}
				});
		// 进入定制订单详情页
		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(CustomManageActivity.this,
						SellerCustomDetailActivity.class);
				Bundle b = new Bundle();
				// 列表带有下拉刷新头部，位置需减一
				b.putString("customId", customList.get(i - 1).getId());
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	private void getCustomDataList() {
		RequestParams params = new RequestParams();
		// The server selects orders by the user id kept in MyApplication.
		params.put("userId", MyApplication.getInstance().getUserId_2());
		// The answer is applied as the page asked for here, whatever was requested since.
		final int page = currentPage;
		// For example, if page 2 is pending and a pull sets currentPage to 1, and the answers
		// arrive in that order, page 2 is appended and sets currentPage to 3, then the page 1
		// answer clears the list and sets it to 2.
		pendingRequests++;
		AsyncHttpClientUtil.get("seller/getSellerCustomList/" + page, params, null,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String res) {
						// A null or blank body leaves the list and currentPage untouched; onFinish
						// still runs.
						if (res != null && !"".equals(res.trim())) {
							try {
								JsonBean jb = JSON.parseObject(res, JsonBean.class);
								// Only status "1" counts as success; any other status changes
								// nothing, and a null status throws into the catch below.
								if (jb != null && jb.getStatus().equals("1")) {
									Log.i("customList---", jb.getContent());
									List<XzCustom> list = JSON.parseArray(jb.getContent(),
											XzCustom.class);
									// Clearing first means a page 1 answer replaces the list
									// rather than adding to it.
									if (page == 1) {
										customList.clear();
										customListAdapter.notifyDataSetChanged();
									}
									if (list.size() > 0) {
										customList.addAll(list);
										customListAdapter.notifyDataSetChanged();
										//调整page，供加载数据使用
										currentPage = page + 1;
									} else {
										// After a page 1 answer the list stays empty here, since
										// it was cleared above.
										Toast.makeText(CustomManageActivity.this, "无数据",
												Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
								Log.e("customList", e.getMessage());
							}
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish follows success and failure alike, so the count drops back and
						// the last-item listener can load again.
						pendingRequests--;
						// Ends the pull header's refreshing state, including after page loads
						// started by scrolling.
						custommanageRefreshList.onRefreshComplete();
					}
				});

	}

	/**
	 * Finds the same title bar views as onCreate and applies the same title and back listener.
	 */
	public void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("定制管理");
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
	 * Binds each XzCustom to a reused row view, reading the very list the activity fills.
	 */
	class CustomManageListAdapter extends BaseAdapter {

		private List<XzCustom> customList;
		private LayoutInflater layoutInflater;
		private Context context;

		/**
		 * One formatter shared by every row, giving minute precision in the default time zone.
		 */
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		public CustomManageListAdapter(Context context, List<XzCustom> parList) {
			this.customList = parList;
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return customList.size();
		}

		@Override
		public Object getItem(int i) {
			return customList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// A row is inflated only when none can be recycled; its child views are looked up once
			// and kept in the ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_list_custommanage, null);
				viewHolder = new ViewHolder();

				viewHolder.customServiceImage = (ImageView) convertView
						.findViewById(R.id.custom_service_image);
				viewHolder.customPubName = (TextView) convertView.findViewById(R.id.custom_pub_name);
				viewHolder.customPubTime = (TextView) convertView.findViewById(R.id.custom_pub_time);
				viewHolder.customPubDistance = (TextView) convertView
						.findViewById(R.id.custom_pub_distance);
				viewHolder.customPubContent = (TextView) convertView
						.findViewById(R.id.custom_pub_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Any exception while binding is swallowed, and views not yet set by then keep what
			// the recycled row last showed.
			try {
				String imageUrl = "";
				XzCustom xzCustom = customList.get(position);
				// Clears any background left on a recycled image view before the portrait is
				// loaded.
				viewHolder.customServiceImage.setBackground(null);
				if (xzCustom.getCustomUser() != null && xzCustom.getCustomUser().getPortraitUri() != null
						&& xzCustom.getCustomUser().getPortraitUri().trim().length() > 0) {
					// The address joins the server prefix, the literal FILE and the portrait path
					// with no separator added.
					imageUrl = Constants.SERVER + "FILE" + xzCustom.getCustomUser().getPortraitUri();
				}
				ImageLoader.getInstance().displayImage(imageUrl,
						viewHolder.customServiceImage, Constants.imegeHeaderOptions);
				viewHolder.customPubName.setText(xzCustom.getCustomname().toString());
				
				// createtime is passed to Date as milliseconds since the epoch.
				String pubTime = formatter.format(new Date(xzCustom.getCreatetime()));
				viewHolder.customPubTime.setText(pubTime);
				
				viewHolder.customPubContent.setText(xzCustom.getCustomdesc());

				// The context is cast to Activity to reach MyApplication; the adapter is built
				// with this activity, so the cast holds.
				double currentLat = ((MyApplication) ((Activity) context).getApplication()).getLat();
				double currentLon = ((MyApplication) ((Activity) context).getApplication()).getLon();
				// Two fixed decimals with no grouping; for example, 850 formats as 850.00.
				DecimalFormat doubleDf = new DecimalFormat("######0.00");

				// A current latitude or longitude of exactly 0 is taken as no known position, as
				// is a null coordinate on the item.
				if (currentLat != 0d && currentLon != 0d && xzCustom.getLat() != null
						&& xzCustom.getLon() != null) {
					double leftDistance = MapUtils.getDistance(currentLat, currentLon,
							xzCustom.getLat(), xzCustom.getLon());
					// Only distances strictly over 1000 switch to kilometres: 1500 gives 1.50千米,
					// while exactly 1000 stays 1000.00米.
					if (leftDistance > 1000) {
						viewHolder.customPubDistance.setText("距您 "
								+ doubleDf.format(leftDistance / 1000) + "千米");
					} else {
						viewHolder.customPubDistance.setText("距您 "
								+ doubleDf.format(leftDistance) + "米");
					}
				} else {
					// Shown when either position is unknown.
					viewHolder.customPubDistance.setText("距您 N 米");
				}
			} catch (Exception e) {
			}
			return convertView;
		}

		protected class ViewHolder {
			private ImageView customServiceImage;
			private TextView customPubName;
			private TextView customPubTime;
			private TextView customPubDistance;
			private TextView customPubPrice;
			private TextView customPubContent;
		}
	}
}
