/*
 * Shows the signed-in user's collected shops in a pull-to-refresh list, reloading them from the
 * server each time the fragment starts and on each pull-down. onAttach keeps the hosting activity,
 * whose application supplies the user id for the request. onViewCreated builds the list view and
 * an adapter over the shared myList, which the request callbacks then refill in place. Tapping a
 * row opens that shop's detail screen. Each row's right icon asks for confirmation, posts a
 * removal, and on success reloads the whole list.
 */
package com.lanvevex.xiangzhao.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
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
import com.lanvevex.xiangzhao.activity.seller.ShopDetailActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCollection;
import com.lanvevex.xiangzhao.model.XzShop;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionShopFragment extends Fragment {

	/**
	 * Set in onAttach; getCollectionDataList reads the application through it, so fetching needs
	 * the fragment to be attached to a MyCollectionActivity.
	 */
	private MyCollectionActivity myCollectionActivity;
	private PullToRefreshListView myRefreshListView;
	private ListView myListView;
	
	/**
	 * The adapter keeps a reference to this same list object, so the request callbacks clear and
	 * refill it in place; assigning a new list here after setup would leave the adapter showing
	 * the old one.
	 */
	private List<XzCollection> myList = new ArrayList<XzCollection>();
	private MyCollectionShopListAdapter myListAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// onStart runs after onViewCreated, so the refresh view already exists when the request's
		// onStart calls setRefreshing; the list reloads on every start, including when coming back
		// from a shop detail screen.
		getCollectionDataList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.fragment_mycollection_shop,null);
		
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		myCollectionActivity = (MyCollectionActivity) context;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initCollectionShopListView(view);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void initCollectionShopListView(View view) {
		myRefreshListView = (PullToRefreshListView)view.findViewById(R.id.mycollection_shop_list);
		myListView = myRefreshListView.getRefreshableView();
		myListView.setFooterDividersEnabled(false);
		myListView.setHeaderDividersEnabled(false);

		// A fresh list is created before the adapter is built, so the adapter and the fragment
		// share this instance from here on.
		myList = new ArrayList<XzCollection>();
		myListAdapter = new MyCollectionShopListAdapter(getActivity(), myList);
		myListView.setAdapter(myListAdapter);

		// Only pulling down from the top of the list triggers onRefresh; there is no pull-up mode.
		myRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		myRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the current date and time as the "last updated" label before the reload
				// starts.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getCollectionDataList();
			}
		});

		// The listener does nothing, so reaching the end of the list loads no further rows.
		myRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});

		myRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position counts the pull-to-refresh header row
				Intent shopIntent = new Intent(getActivity(), ShopDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("shopName", myList.get(position-1).getXzShop().getShopname());
				bundle.putString("shopId", myList.get(position-1).getXzShop().getId());
				shopIntent.putExtras(bundle);
				startActivity(shopIntent);
			}
		});
	}
	
	/**
	 * Requests every collection entry for the current user. onStart shows the refresh spinner and
	 * onFinish hides it, whichever of success or failure ran in between.
	 */
	private void getCollectionDataList() {
		
		RequestParams params = new RequestParams();
		params.put("userId", ((MyApplication)myCollectionActivity.getApplication()).getUserId_2());
		AsyncHttpClientUtil.get("collection/myCollection/1", params, null, new TextHttpResponseHandler() {
			 
			@Override
			public void onFinish() {
				super.onFinish();
				
				myRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				
				myRefreshListView.setRefreshing();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String res) {
				// The response can arrive after the fragment has detached; getActivity is then
				// null and the callback returns before touching the list or showing a toast.
				if (getActivity() == null) return;
				// A blank body is ignored, and the list keeps whatever it last showed.
				if (res != null && !"".equals(res.trim())) {
					try {
						Log.i("com.xz", "res=========="+res);
						JsonBean jb = JSON.parseObject(res, JsonBean.class);
						if (jb != null) {
							// Status "1" means success, and content holds a JSON array that
							// becomes XzCollection objects; a null parse result leaves the list
							// empty. Any other status shows the server's message and empties the
							// list.
							if (jb.getStatus().equals("1")) {
								List<XzCollection> list = JSON.parseArray(jb.getContent(), XzCollection.class);
								
								myList.clear();
								if (list != null) {
									myList.addAll(list);
								}
								myListAdapter.notifyDataSetChanged();
								
							} else {
								Toast.makeText(getActivity(), jb.getMessage(), Toast.LENGTH_SHORT).show();
								
								myList.clear();
								myListAdapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						// Any exception while parsing, including a null status or content, ends
						// here and leaves the list unchanged.
						Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				} 
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show(); 
			}
		});
	}
	
	/**
	 * Reads rows from the list it was given; item ids are simply the row positions.
	 */
	class MyCollectionShopListAdapter extends BaseAdapter {
		private Context context;	
		private LayoutInflater layoutInflater;
		private List<XzCollection> myList;   
        
        public MyCollectionShopListAdapter(Context context,List<XzCollection> parList) {
        	this.myList = parList;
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
			return i;
		}
 
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			
			final ViewHolder viewHolder;
	        
	        // Rows are recycled: only a new row is inflated and has its child views looked up, and
	        // the holder travels with the view as its tag.
	        if (convertView == null) {
	        	
	        	convertView=layoutInflater.inflate(R.layout.item_mycollection_shop,null);
	        	
	        	viewHolder = new ViewHolder();
	        	viewHolder.collectionTvName = (TextView)convertView.findViewById(R.id.collection_tv_name);
	        	viewHolder.collectionTvPrice = (TextView)convertView.findViewById(R.id.collection_tv_price);
	        	viewHolder.collectionIvImage = (ImageView)convertView.findViewById(R.id.collection_iv_image);
	        	viewHolder.collectionTvDesc = (TextView)convertView.findViewById(R.id.collection_tv_desc);
	        	viewHolder.mycustom_right_icon = (TextView)convertView.findViewById(R.id.mycustom_right_icon);
	        	 
                convertView.setTag(viewHolder);  
            } else {
            	viewHolder = (ViewHolder)convertView.getTag();
            }

	    	String imageUrl = "";
			// Here position is the adapter index, with no header offset, unlike the position in
			// the fragment's item-click listener.
			XzShop xzShop = myList.get(position).getXzShop();
			
			// Only the shop's first image is shown; with no images the path stays "", so the
			// loader is given just Constants.SERVER + "FILE".
			if (xzShop.getListImages()!=null && xzShop.getListImages().size()>0){
				imageUrl = xzShop.getListImages().get(0).getUrl();
			}
	        
	        ImageLoader.getInstance().displayImage(Constants.SERVER + "FILE" + imageUrl, viewHolder.collectionIvImage, Constants.imegeServiceOptions);

        	viewHolder.collectionTvName.setText(xzShop.getShopname());
        	viewHolder.collectionTvPrice.setText(xzShop.getShopservicemobile());
        	viewHolder.collectionTvDesc.setText(xzShop.getShopdesc());
		       
	       // The listener is set again on every bind, so a recycled row removes the entry it
	       // currently shows rather than the one it showed before.
	       viewHolder.mycustom_right_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The dialog is stored in the fragment's ad field so both button callbacks can
					// dismiss it. The positive button only closes the dialog; the negative button
					// performs the removal.
					ad=new AlertDialog.Builder(getActivity())
					.setTitle("系统提示")
					.setMessage("确认取消收藏？")
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ad.dismiss();
						}
					})
					.setNegativeButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							ad.dismiss();
							
							RequestParams params = new RequestParams(); 
							// Sends the collection record's own id, not the shop id.
							params.put("id", myList.get(position).getId());
							AsyncHttpClientUtil.post("collection/remove",params,null, new TextHttpResponseHandler() {
								 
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
									if (res != null && !"".equals(res.trim())) {
										try {
											JsonBean jb = JSON.parseObject(res, JsonBean.class);
											if (jb != null) {
												// On success the whole list is fetched again rather
												// than the row being removed locally, so what is
												// shown matches the server.
												if (jb.getStatus().equals("1")) {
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
								public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
									if (getActivity() == null) return;
									Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show(); 
								}
							});
						}
					}).show();
				}
			});
		       
			return convertView;
		}
		
		/**
		 * Caches one row's child views so a recycled row skips the findViewById lookups.
		 */
		protected class ViewHolder {
        	private ImageView collectionIvImage;
        	
			private TextView collectionTvName;
			private TextView collectionTvPrice;
			private TextView collectionTvDesc;
			private TextView mycustom_right_icon;
		}
	}
	/**
	 * Shared by every row; it holds whichever confirmation dialog was shown most recently.
	 */
	private AlertDialog ad;
}
