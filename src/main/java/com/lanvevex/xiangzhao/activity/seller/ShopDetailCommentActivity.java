/*
 * Shows a shop's review list in a pull-to-refresh list, filled with generated sample entries.
 * onCreate reads an optional shopId extra, sets up the title bar and calls initCommentListView.
 * getDataList appends five maps (name, comment, image, score) to myList, and the adapter holds
 * that same list, so appending and then notifying the adapter makes new rows appear. Pulling up
 * from the bottom, or reaching the last row, starts MyAsyncTask, which waits about two seconds off
 * the main thread and then ends the refresh indicator.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.common.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopDetailCommentActivity extends BaseActivity implements
		View.OnClickListener {

	// 用来接收 考虑接收类型
	private long shopId;
	private TextView tvBarTitle;
	private ImageButton btnBack;

	/**
	 * Inner ListView taken from the pull-to-refresh widget; the adapter and the divider settings
	 * go on this view, not on the wrapper.
	 */
	private ListView myListView;
	private PullToRefreshListView myRefreshListView;
	/**
	 * Shared with the adapter by reference; every later append must go into this same instance for
	 * the adapter to see it.
	 */
	private List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
	private ShopCommentListAdapter myListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopdetailcomment);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// With no extras, or no "shopId" key, shopId keeps the default 0.
			shopId = bundle.getLong("shopId", 0);
		}

		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("店铺点评");

		initCommentListView();
	}

	public void initCommentListView() {
		myRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.shopcomment_list);

		myListView = myRefreshListView.getRefreshableView();
		myListView.setFooterDividersEnabled(false); // 去掉ListView底部线条
		myListView.setHeaderDividersEnabled(false);// 去掉header部分的线条

		// Replaced before the first fill and before the adapter is built, so the adapter and every
		// later getDataList call share this one list.
		myList = new ArrayList<Map<String, String>>();
		getDataList();

		myListAdapter = new ShopCommentListAdapter(this, myList);
		myListView.setAdapter(myListAdapter);

		// PULL_FROM_END means only pulling up at the bottom of the list triggers onRefresh;
		// pulling down at the top does nothing.
		myRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		myRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉刷新
				String label = DateUtils.formatDateTime(
						ShopDetailCommentActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// The label shows the current date and time in abbreviated form, formatted for the
				// device's locale.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new MyAsyncTask().execute();
			}
		});

		myRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

						// 加载新数据
						getDataList();
						// Each time the last row comes into view, five more sample rows are
						// appended and the adapter is told to redraw, so the list grows by five.
						// The task that follows only ends the refresh state.
						myListAdapter.notifyDataSetChanged();
						new MyAsyncTask().execute();
					}
				});
	}

	// 模拟从后台获取数据列表
	public void getDataList() {
		// Even indexes get the first comment and image, odd ones get the second. The score is i +
		// 1, stored as a string, so each batch holds scores "1" to "5", which the adapter parses
		// back to int.
		for (int i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "糖小丫");

			// 模拟 两个不同的点评人数据
			if (i % 2 == 0) {
				map.put("comment", "东西不错,很实用.");
				map.put("image",
						"http://img.wzfzl.cn/uploads/allimg/140820/co140R00Q925-17.jpg");
			} else {
				map.put("comment", "评论晚了,抱歉,东西已经用上.很享受");
				map.put("image",
						"http://img.wzfzl.cn/uploads/allimg/140820/co140R00Q925-18.jpg");
			}

			map.put("score", "" + (i + 1));
			myList.add(map);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button uses this listener; pressing it closes the screen.
		switch (v.getId()) {
		case R.id.ib_main_bar_back:
			this.finish();
			break;
		}

	}

	/**
	 * Builds a row for each map: avatar image, name, comment and a row of five star icons filled
	 * up to the entry's score.
	 */
	class ShopCommentListAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<Map<String, String>> myList = null;
		/**
		 * Overwritten for each row in getView, so it only ever holds the score of the row drawn
		 * last.
		 */
		private int shopScore;
		private Context context;

		private final static int STAR_SUM_NUM = 5;

		public ShopCommentListAdapter(Context context,
				List<Map<String, String>> parList) {
			// Keeps the caller's list itself, so entries appended by the activity are counted in
			// getCount after notifyDataSetChanged.
			myList = parList;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return myList.size();
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 每次都重新创建视图, 星级图标不会重复累加
			View view = layoutInflater.inflate(
					R.layout.item_list_shopdetailcomment, null);
			// The holder is filled fresh on every call and is not stored as the view's tag, so
			// convertView is never reused.
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.shopcommentUserHead = (ImageView) view
					.findViewById(R.id.shopcomment_user_head);
			viewHolder.shopcommentNickname = (TextView) view
					.findViewById(R.id.shopcomment_nickname);
			viewHolder.shopcommentCommentText = (TextView) view
					.findViewById(R.id.shopcomment_comment_text);
			viewHolder.shopcommentStarContainer = (LinearLayout) view
					.findViewById(R.id.shopcomment_star_container);

			ImageLoader.getInstance().displayImage(
					myList.get(position).get("image").toString(),
					viewHolder.shopcommentUserHead,
					Constants.imegeServiceOptions);

			viewHolder.shopcommentNickname.setText(myList.get(position)
					.get("name").toString());

			viewHolder.shopcommentCommentText.setText(myList.get(position)
					.get("comment").toString());
			
			//设置得分
			shopScore = Integer
					.parseInt(myList.get(position).get("score").toString());
			
			// Worked example: a score of 3 fills stars 1 to 3 and leaves 4 and 5 empty. A score of
			// 0 or less leaves all five empty, and one above 5 fills all five. Index j - 1 keeps
			// the stars in order at the front of the container.
			for (int j = 1; j <= STAR_SUM_NUM; j++) {
				ImageView imgView = new ImageView(context);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				imgView.setLayoutParams(layoutParams);
				imgView.setPadding(4, 2, 4, 2);

				if (shopScore >= j) {
					imgView.setImageDrawable(context.getResources()
							.getDrawable(R.mipmap.star_score));
				} else {
					imgView.setImageDrawable(context.getResources()
							.getDrawable(R.mipmap.star_noscore));
				}
				viewHolder.shopcommentStarContainer.addView(imgView, j - 1);
			}

			return view;
		}

		protected class ViewHolder {
			private ImageView shopcommentUserHead;
			private TextView shopcommentNickname;
			private TextView shopcommentCommentText;
			private LinearLayout shopcommentStarContainer;
		}
	}

	/**
	 * Stands in for a network load: it sleeps in the background and then finishes the
	 * pull-to-refresh state.
	 */
	public class MyAsyncTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// onPostExecute runs on the main thread, which is where the refresh widget may be
			// updated.
			myRefreshListView.onRefreshComplete();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// If the sleep is interrupted, the stack trace is printed and the method still
				// returns, so the refresh still completes.
				Thread.sleep(2000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			return null;
		}

	}

}
