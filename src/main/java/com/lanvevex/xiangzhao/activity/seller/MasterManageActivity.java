/*
 * Shows a list of masters in a pull-to-refresh list, each master held as a map of string fields.
 * getDataList fills masterList once in onCreate, before MasterListAdapter is attached to that same
 * list. Pulling down and reaching the last row both start a MyAsyncTask, which waits two seconds
 * on a background thread and then ends the refresh indicator. Neither path changes the list.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class MasterManageActivity extends BaseActivity implements View.OnClickListener {

	// 师傅数据列表
	private List<Map<String, String>> masterList;
	private PullToRefreshListView mastermanageRefreshList;
	// 师傅列表的adapter
	private MasterListAdapter masterListAdapter;
	// 师傅列表
	private ListView masterListView;
	// 页面当前栏目
	private TextView tvBarTitle;
	private ImageButton btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mastermanage);

		// Sets the title and makes the bar's back button call onClick.
		initMainActivityBar();
		
		mastermanageRefreshList = (PullToRefreshListView) findViewById(R.id.mastermanage_list);
		masterListView = mastermanageRefreshList.getRefreshableView();
		masterList = new ArrayList<Map<String, String>>();
		// Filled before setAdapter, so the first layout already shows the entries without a
		// notify.
		getDataList();
		masterListAdapter = new MasterListAdapter(this,masterList);
		masterListView.setAdapter(masterListAdapter);
		// Only pull-down refresh; reaching the end is handled by the last-item listener.
		mastermanageRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mastermanageRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Formats the current time as an abbreviated date and time for the header's
				// last-updated text on each pull.
				String label = DateUtils.formatDateTime(MasterManageActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A new task each time, since an AsyncTask instance can be executed only once.
				new MyAsyncTask().execute();
			}
		});
		// 设置要加载的下一页事件
		mastermanageRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Each last-item event starts its own task, even while another is still waiting.
				new MyAsyncTask().execute();
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ib_main_bar_back) {
			finish();
		}
	}

	private void getDataList(){
		// Adds five maps with identical values under the six keys getView reads.
		for(int i=0;i<5;i++){
			Map<String,String> map = new HashMap<String,String>();
			map.put("masterHeadImage", "http://img.example/uploads/allimg/140820/co140R00Q925-17.jpg");
			map.put("masterName", "王小明");
			map.put("masterMobile", "13800000000");
			map.put("masterService", "5.9");
			map.put("masterAttitude", "6.6");
			map.put("masterEffic", "7.2");
			masterList.add(map);
		}
	}
	
	public void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("师傅管理");
	}

	class MasterListAdapter extends BaseAdapter {
		private List<Map<String, String>> masterList;
		private LayoutInflater layoutInflater;
		private Context context;

		public MasterListAdapter(Context context, List<Map<String, String>> parList) {
			this.masterList = parList;
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return masterList.size();
		}

		@Override
		public Object getItem(int i) {
			return masterList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates only when no view can be recycled, caching the child views in a ViewHolder
			// tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_list_mastermanage, null);
				viewHolder = new ViewHolder();
				viewHolder.mastermanageMasterHead = (ImageView) convertView.findViewById(R.id.mastermanage_master_head);
				viewHolder.mastermanageTvName = (TextView) convertView.findViewById(R.id.mastermanage_tv_name);
				viewHolder.mastermanageTvMobile = (TextView) convertView.findViewById(R.id.mastermanage_tv_mobile);
				viewHolder.mastermanageTvServiceval = (TextView) convertView.findViewById(R.id.mastermanage_tv_serviceval);
				viewHolder.mastermanageTvAttitudeval = (TextView) convertView.findViewById(R.id.mastermanage_tv_attitudeval);
				viewHolder.mastermanageTvEfficval = (TextView) convertView.findViewById(R.id.mastermanage_tv_efficval);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each field is read by key for this position and converted with toString, so a map
			// lacking any of the six keys throws a NullPointerException here.
			ImageLoader.getInstance().displayImage(masterList.get(position).get("masterHeadImage").toString(), viewHolder.mastermanageMasterHead, Constants.imegeServiceOptions);
			viewHolder.mastermanageTvName.setText(masterList.get(position).get("masterName").toString());
			viewHolder.mastermanageTvMobile.setText(masterList.get(position).get("masterMobile").toString());
			viewHolder.mastermanageTvServiceval.setText(masterList.get(position).get("masterService").toString());
			viewHolder.mastermanageTvAttitudeval.setText(masterList.get(position).get("masterAttitude").toString());
			viewHolder.mastermanageTvEfficval.setText(masterList.get(position).get("masterEffic").toString());
			return convertView;
		}

		protected class ViewHolder {
			private ImageView mastermanageMasterHead;
			private TextView mastermanageTvName;
			private TextView mastermanageTvMobile;
			private TextView mastermanageTvServiceval;
			private TextView mastermanageTvAttitudeval;
			private TextView mastermanageTvEfficval;
		}
	}

	/**
	 * Waits 2000 ms off the main thread, then ends the pull refresh from onPostExecute on the main
	 * thread.
	 */
	public class MyAsyncTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Called whether the task came from a pull or from reaching the last row.
			mastermanageRefreshList.onRefreshComplete();
		}

		@Override
		protected Void doInBackground(String... strings) {

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
