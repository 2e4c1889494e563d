/*
 * Shows a seller one customer's custom request and the bids placed on it. onCreate reads
 * "customId" from the launching intent and wires the title bar, the three action buttons and
 * pull-to-refresh, then loads the request through getCustomData; onResume and both pull directions
 * reload it too. A successful load fills the header and image strip and stores the requester and
 * telephone that the chat and call buttons read. Only then does it chain into
 * getCustomBidDataList, which binds a fresh SelectSellerListAdapter whose rows report clicks as
 * Messages keyed by their what value.
 */
package com.lanvevex.xiangzhao.activity.seller;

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
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.ImageInfo;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCustom;
import com.lanvevex.xiangzhao.model.XzCustomBid;
import com.lanvevex.xiangzhao.model.base.BsUser;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.view.AutoHeightListView;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener; onClick tells the back button and the three action
 * buttons apart by view id.
 */
public class SellerCustomDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton btnBack;
	private TextView tvBarTitle;

	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;

	private ImageView customShopImage;
	private TextView customShopName;
	private TextView customCreateTime;
	private TextView customPubPrice;
	private TextView customDesc;

	private LinearLayout customImageContainer;

	private Map detailMap;

	private AutoHeightListView selectSellerListView;
	private SelectSellerListAdapter selectSellerListAdapter;

	// 数据
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Null when the intent has no "customId" extra. onCreate still sends the request, and string
	 * concatenation then puts the text null in the path, while onResume skips the load.
	 */
	private String customId;
	/**
	 * Starts empty, so pressing call before a load succeeds builds "tel:" with no number.
	 */
	private String customTel = "";
	/**
	 * Stays null until a load succeeds; until then the chat button only shows a toast.
	 */
	private BsUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_customdetail);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				customId = bundle.getString("customId");
			}
		}

		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("定制详情");

		customShopImage = (ImageView) findViewById(R.id.custom_shop_image);
		customShopName = (TextView) findViewById(R.id.custom_shop_name);
		customCreateTime = (TextView) findViewById(R.id.custom_create_time);
		customPubPrice = (TextView) findViewById(R.id.custom_pub_price);
		customDesc = (TextView) findViewById(R.id.custom_desc);
		customImageContainer = (LinearLayout) findViewById(R.id.custom_image_container);
		findViewById(R.id.customdetail_link1_btn).setOnClickListener(this);
		findViewById(R.id.customdetail_link2_btn).setOnClickListener(this);
		findViewById(R.id.customdetail_price_btn).setOnClickListener(this);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.customdetail_refresh_scrollview);
		// Both pull directions run the same full reload; there is no paging.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getCustomData(customId);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getCustomData(customId);
					}
				});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		selectSellerListView = (AutoHeightListView) findViewById(R.id.seller_list);
		// On a first launch onResume follows at once with its own getCustomData call, so two
		// requests go out.
		getCustomData(customId);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (customId != null) {
			getCustomData(customId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customdetail_link1_btn:// 与客户聊天
			// The requester's account is the conversation target and their user name is the title;
			// nothing happens if RongIM has no instance.
			if (user != null) {
				if (RongIM.getInstance() != null)
					RongIM.getInstance().startConversation(this,
							Conversation.ConversationType.PRIVATE, user.getAccount(),
							user.getUserName());
			} else {
				Toast.makeText(SellerCustomDetailActivity.this, "暂时无法联系客户！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.customdetail_link2_btn:// 拨打客户电话
			// ACTION_CALL places the call directly rather than opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + customTel));
			startActivity(intent);
			break;
		case R.id.customdetail_price_btn:// 报价
			// The same customId is handed on, so the bid screen works on the request shown here.
			Intent bidintent = new Intent(this, CustomBidActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("customId", customId);
			bidintent.putExtras(bundle);
			startActivity(bidintent);
			break;
		case R.id.ib_main_bar_back: // 返回
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取定制详情数据
	 */
	private void getCustomData(String customId) {
		// The params stay empty because the id travels in the URL path.
		RequestParams requestParams = new RequestParams();
		AsyncHttpClientUtil.get("seller/getSellerCustomById/" + customId,
				requestParams, null, new TextHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after both success and failure, so the pull indicator
						// always stops.
						mPullRefreshScrollView.onRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
						mPullRefreshScrollView.setRefreshing();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String res) {

						// A null or blank body leaves the screen unchanged.
						if (res != null && !"".equals(res.trim())) {
							try {
								JsonBean jb = JSON.parseObject(res,
										JsonBean.class);
								// Any status other than "1" shows nothing. A null status throws,
								// and the catch below only logs it.
								if (jb != null && jb.getStatus().equals("1")) {// 成功返回

									Log.i("customList---", jb.getContent());
									XzCustom xzCustom = JSON.parseObject(
											jb.getContent(), XzCustom.class);

									if (xzCustom != null) {
										String headImageUrl = "";
										// Clears any earlier background before the portrait is
										// loaded into the view.
										customShopImage.setBackground(null);

										// The portrait is used only when a user exists and the
										// path is not blank. Otherwise displayImage gets an empty
										// URL and the header options decide what is shown.
										if (xzCustom.getCustomUser() != null
												&& xzCustom.getCustomUser()
														.getPortraitUri() != null
												&& xzCustom.getCustomUser()
														.getPortraitUri()
														.trim().length() > 0) {
											// Server paths are relative, so SERVER + "FILE" is put
											// in front of them; a portraitUri of "/a.jpg" becomes
											// SERVER + "FILE/a.jpg".
											headImageUrl = Constants.SERVER + "FILE"
													+ xzCustom.getCustomUser()
															.getPortraitUri();
											customPubPrice.setText(xzCustom
													.getCustomUser()
													.getAccount());
										}

										ImageLoader.getInstance()
												.displayImage(headImageUrl,
														customShopImage,
														Constants.imegeHeaderOptions);
										// The user is read here without the check used above. With
										// no user this throws, the catch logs it, and the later
										// fields, including user, keep their old values.
										customTel = xzCustom
												.getCustomUser()
												.getTelephone();
										customShopName.setText(xzCustom
												.getCustomname());
										String pubTime = formatter
												.format(new Date(xzCustom
														.getCreatetime()));
										customCreateTime.setText(pubTime);
										// The price view is filled with the requester's account,
										// the same value the block above may already have set.
										customPubPrice.setText(xzCustom
												.getCustomUser().getAccount());
										customDesc.setText(xzCustom
												.getCustomdesc());

										List<ImageInfo> imageUrlList = xzCustom
												.getListImages();
										// Each reload clears the strip first; without this, every
										// pull would add the images a second time.
										customImageContainer.removeAllViews();
										for (int i = 0; i < imageUrlList.size(); i++) {
											String imageUrl = imageUrlList
													.get(i).getUrl();
											// Null or empty entries are skipped, so no blank image
											// views are added.
											if (null == imageUrl
													|| "".equals(imageUrl)) {
												continue;
											}

											imageUrl = Constants.SERVER + "FILE"
													+ imageUrl;
											ImageView imageView = new ImageView(
													SellerCustomDetailActivity.this);
											imageView
													.setLayoutParams(new ViewGroup.LayoutParams(
															ViewGroup.LayoutParams.WRAP_CONTENT,
															ViewGroup.LayoutParams.WRAP_CONTENT));
											// setPadding works in pixels, so each image gets 5 px
											// above and below whatever the screen density.
											imageView.setPadding(0, 5, 0, 5);
											ImageLoader.getInstance()
													.displayImage(
															imageUrl,
															imageView,
															Constants.imegeServiceOptions);
											customImageContainer.addView(
													imageView);
										}

										// The requester is stored only after every field above was
										// filled. The bid list then loads using the id from the
										// response, not the activity's customId field.
										user = xzCustom.getCustomUser();

										// 接着去加载投标列表
										getCustomBidDataList(xzCustom.getId());
									}
								}
							} catch (Exception e) {
								Log.e("customList", e.getMessage());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}

	/**
	 * 获取投标列表数据
	 */
	private void getCustomBidDataList(String customId) {
		RequestParams requestParams = new RequestParams();
		// The id goes in as a query parameter here, not in the path as in the detail request.
		requestParams.put("customId", customId);
		AsyncHttpClientUtil.get("custom/getCustomBidByCustomId", requestParams,
				null, new TextHttpResponseHandler() {
					// These callbacks only call super, so the bid request never touches the
					// pull-to-refresh indicator.
					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String res) {

						if (res != null && !"".equals(res.trim())) {
							try {
								JsonBean jb = JSON.parseObject(res,
										JsonBean.class);
								if (jb != null && jb.getStatus().equals("1")) {// 成功返回
									Log.i("customList---", jb.getContent());
									List<XzCustomBid> list = JSON
											.parseArray(jb.getContent(),
													XzCustomBid.class);
									// Each load builds a new adapter with the application context,
									// and setAdapter replaces whatever list was bound before.
									selectSellerListAdapter = new SelectSellerListAdapter(
											getApplicationContext(), list);
									selectSellerListView
											.setAdapter(selectSellerListAdapter);
									selectSellerListAdapter
											.notifyDataSetChanged();

									Log.i("com.xz", "list size ========= "
											+ list.size());

								}
							} catch (Exception e) {
								Log.e("customList", e.getMessage());
								// The failure toast appears only when parsing or binding throws; a
								// status other than "1" shows nothing.
								Toast.makeText(
										SellerCustomDetailActivity.this,
										"数据获取失败", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}

	/**
	 * Binds the bid list to rows of item_list_selectseller, reusing inflated rows through
	 * ViewHolder tags.
	 */
	class SelectSellerListAdapter extends BaseAdapter {

		private List<XzCustomBid> bidList;
		private LayoutInflater layoutInflater;
		private Context context;
		/**
		 * Receives row clicks: what 1 carries "mobile", 2 carries "rongToken" and "userName", and
		 * 3 carries "bidId".
		 */
		private Handler selectSellerHandler;

		/**
		 * Only the reference is replaced; the caller must call notifyDataSetChanged for the list
		 * to redraw.
		 */
		public void setList(List<XzCustomBid> list) {
			bidList = list;
		}

		public SelectSellerListAdapter(Context context,
				List<XzCustomBid> parList) {
			this.bidList = parList;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Expects a non-null list; the JSON parse supplies it.
			return bidList.size();
		}

		@Override
		public Object getItem(int position) {
			return bidList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is its position, so ids are not stable when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("com.xz", "view position==========" + position);
			final ViewHolder viewHolder;
			// A new row is inflated and its views looked up only once; recycled rows take their
			// holder back from the tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_list_selectseller, null);
				viewHolder = new ViewHolder();
				viewHolder.selectsellerTvName = (TextView) convertView
						.findViewById(R.id.selectseller_tv_name);
				viewHolder.selectsellerPriceValue = (TextView) convertView
						.findViewById(R.id.selectseller_price_value);
				viewHolder.selectsellerIvImage = (ImageView) convertView
						.findViewById(R.id.selectseller_iv_image);
				viewHolder.selectsellerTvDesc = (TextView) convertView
						.findViewById(R.id.selectseller_tv_desc);
				viewHolder.selectsellerIvMobile = (ImageView) convertView
						.findViewById(R.id.selectseller_iv_mobile);
				viewHolder.selectsellerIvCusservice = (ImageView) convertView
						.findViewById(R.id.selectseller_iv_cusservice);
				viewHolder.selectsellerIvBug = (ImageView) convertView
						.findViewById(R.id.selectseller_iv_bug);
				viewHolder.contorl_layout = (LinearLayout) convertView
						.findViewById(R.id.contorl_layout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Runs on every bind because a recycled row keeps whatever visibility it had before.
			viewHolder.contorl_layout.setVisibility(View.GONE);

			String imageUrl = "";
			final XzCustomBid xzCustomBid = bidList.get(position);

			// Unlike the header portrait, a blank path still gets the server prefix here.
			if (xzCustomBid.getBidUser() != null
					&& xzCustomBid.getBidUser().getPortraitUri() != null) {
				imageUrl = Constants.SERVER + "FILE"
						+ xzCustomBid.getBidUser().getPortraitUri();
			}

			Log.i("com.xz", "imageUrl===========" + imageUrl);

			ImageLoader.getInstance().displayImage(imageUrl,
					viewHolder.selectsellerIvImage,
					Constants.imegeHeaderOptions);

			// A bid whose bidder is missing shows no name.
			viewHolder.selectsellerTvName.setText(xzCustomBid.getBidUser() != null ? xzCustomBid
					.getBidUser().getUserName() : "");
			// Concatenating with "" turns the price into text, so setText never takes the int
			// resource-id overload.
			viewHolder.selectsellerPriceValue.setText(""
					+ xzCustomBid.getBidprice());
			viewHolder.selectsellerTvDesc.setText(xzCustomBid.getBiddesc());

			// 消息的 what 值表明是什么操作
			viewHolder.selectsellerIvMobile
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// The listeners are set again on each bind and capture this row's
							// final xzCustomBid, so a recycled row acts on the bid it now shows.
							Message msg = new Message();
							msg.what = 1;
							Bundle b = new Bundle();
							b.putString("mobile", xzCustomBid.getBidUser()
									.getTelephone()); // 往Bundle中存放数据
							msg.setData(b);
							selectSellerHandler.sendMessage(msg);
						}
					});

			viewHolder.selectsellerIvCusservice
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Message msg = new Message();
							msg.what = 2;
							Bundle b = new Bundle();
							// The bidder's telephone goes under the key rongToken, along with the
							// user name.
							b.putString("rongToken", xzCustomBid.getBidUser()
									.getTelephone());
							b.putString("userName", xzCustomBid.getBidUser()
									.getUserName());
							msg.setData(b);
							selectSellerHandler.sendMessage(msg);
						}
					});

			viewHolder.selectsellerIvBug
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Message msg = new Message();
							msg.what = 3;
							Bundle b = new Bundle();
							// Only the bid's id is passed on for this action.
							b.putString("bidId", xzCustomBid.getId());
							msg.setData(b);
							selectSellerHandler.sendMessage(msg);
						}
					});
			return convertView;

		}

		/**
		 * Holds one row's views so that recycled rows skip findViewById.
		 */
		protected class ViewHolder {
			private TextView selectsellerTvName;
			private TextView selectsellerPriceValue;
			private ImageView selectsellerIvImage;
			private TextView selectsellerTvDesc;
			private ImageView selectsellerIvMobile;
			private ImageView selectsellerIvCusservice;
			private ImageView selectsellerIvBug;
			private LinearLayout contorl_layout;
		}
	}
}
