/*
 * Shows a seller's own services in a pull-to-refresh list that is loaded page by page from the
 * server, and lets the seller open, edit, delete, or list and delist each service. getListData
 * fills the shared myList that the inner adapter renders. Each row button carries a
 * ListViewItemBean tag with its row index, and the activity's onClick reads that tag to pick the
 * item. Delete and status changes post to the same status endpoint and then patch myList in place.
 * Add and edit screens are started for a result, and result code 100 reloads the list from page 1.
 */
package com.lanvevex.xiangzhao.activity.seller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.BaseActivity;
import com.lanvevex.xiangzhao.activity.ServiceDetailActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.ImageInfo;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.ListViewItemBean;
import com.lanvevex.xiangzhao.model.XzService;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务管理
 */
public class ServiceManageActivity extends BaseActivity implements OnClickListener{


		/**
		 * Built in initServiceListView. It holds the same list object as myList, so changes to
		 * myList followed by notifyDataSetChanged show up in the rows.
		 */
		private ServiceManageListAdapter myListAdapter;
		private ListView myListView;
		private PullToRefreshListView myRefreshListView;
		/**
		 * initServiceListView replaces this list before the adapter is built. Every later update
		 * must go through clear, addAll, remove or item setters so that the adapter keeps seeing
		 * the same object.
		 */
		private List<XzService> myList=new ArrayList<XzService>();
		private TextView tvBarTitle;
	    private ImageButton btnBack;
	    public ImageButton btnAdd;
	    public AlertDialog ad;
	    /**
	     * Set by doUpdateServiceStatus and read back in its success callback to update the local
	     * item. The callback reads the field at that time, not a copy taken when the request was
	     * sent.
	     */
	    String updateStatus="";
	    String updateStatusTxt="";
	    /**
	     * The page number the next getListData call will request. It starts at 1, advances only
	     * after a non-empty page, and is reset to 1 by pull-down refresh and by a result code of
	     * 100.
	     */
	    private int currentPage=1;
	    
		/**
		 * Request codes for startActivityForResult. onActivityResult handles both the same way,
		 * reloading when the result code is 100.
		 */
		static final int REQ_CODE_PUTAWAY = 1;
		static final int REQ_CODE_ADD = 2;		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			//1.加载布局
			setContentView(R.layout.activity_servicemanage);
			tvBarTitle=(TextView) findViewById(R.id.tv_title_bar_text);
		    btnBack=(ImageButton) findViewById(R.id.ib_main_bar_back);
		    btnAdd=(ImageButton)findViewById(R.id.ib_title_bar_add);
	        btnBack.setVisibility(View.VISIBLE);	        
	        btnBack.setOnClickListener(this);
	        tvBarTitle.setVisibility(View.VISIBLE);
	        tvBarTitle.setText("服务管理");
	        btnAdd.setVisibility(View.VISIBLE);
	        // Opens the add screen for a result, so that a newly created service can be reloaded
	        // into the list when the screen returns with code 100.
	        btnAdd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
			        Intent intent = new Intent(ServiceManageActivity.this,ServiceAddActivity.class);
			        startActivityForResult(intent,REQ_CODE_ADD);
				}
			});	
			//2.初始化数据
			initServiceListView();
		}
		/**
		 * 初始化listview数据
		 */
		public void initServiceListView(){
			myRefreshListView=(PullToRefreshListView) findViewById(R.id.manage_service_list);
			// Adapter, dividers and click handling are set on the inner ListView, but item clicks
			// are registered on the refresh wrapper.
			myListView =myRefreshListView.getRefreshableView();
			myListView.setFooterDividersEnabled(false);// 取消listview底部分隔线
			myListView.setHeaderDividersEnabled(false);
			myList=new ArrayList<XzService>();
			// Starts the first page request. The response arrives asynchronously and fills myList,
			// which the adapter created below also uses.
			getListData();
			myListAdapter=new ServiceManageListAdapter(ServiceManageActivity.this,myList);
			// The activity itself handles all three row buttons. onClick tells them apart by view
			// id.
			myListAdapter.setDeleteClick(this);
			myListAdapter.setSwitchClick(this);
			myListAdapter.setUpdateClick(this);
			myListView.setAdapter(myListAdapter);
			//1.下拉刷新
			myRefreshListView.setMode(Mode.PULL_FROM_START);
			myRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// 下拉刷新业务
					currentPage=1;
					getListData();
				}			
			});
			//2.加载更多
			myRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
				public void onLastItemVisible() {
					// Requests whatever page currentPage points to. After a non-empty page that is
					// the next one; after an empty page it is the same page again.
					getListData();
				}
			});
			myRefreshListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//服务列表项，跳转服务详情页（减去下拉刷新头部）
					Intent intent = new Intent(ServiceManageActivity.this,ServiceDetailActivity.class);
					Bundle bundle=new Bundle();
					// The pull-to-refresh header takes position 0 in the wrapped list, so one is
					// subtracted. For example, tapping the first service gives position 1, which
					// maps to myList index 0.
					bundle.putString("serviceName", myList.get(position-1).getServicename());
					bundle.putString("serviceId",myList.get(position-1).getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
					
			});
			
		}
		/**
		 * 加载listview数据
		 */
		private void getListData() {
			Log.i("serviceManagerActivity", "开始获取数据");
			RequestParams requestParams = new RequestParams();
			requestParams.put("userId", myApplication.getUserId_2());			
			// The page number is a path segment. For example, currentPage 3 produces
			// "service/serviceManageList/3".
			String url="service/serviceManageList/"+currentPage;		
			AsyncHttpClientUtil.get(url,requestParams,null, new TextHttpResponseHandler() {
				public void onFinish() {
					super.onFinish();					
					// onFinish runs after both success and failure, so the refresh spinner stops
					// either way.
					myRefreshListView.onRefreshComplete();
				}
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String res) {
					Log.i("ServiceManageActivity--",res);
					// An empty or blank body is ignored with no message, and the list stays as it
					// was.
					if(res!=null&&!"".equals(res.trim())){
						JsonBean jb =JSON.parseObject(res,JsonBean.class);
						// A status of "1" means success, and the content field is then parsed as a
						// JSON array of services. Any other status shows the server's message.
						if(jb.getStatus()!=null&&jb.getStatus().equals("1")){
						List<XzService> listServices=JSON.parseArray(jb.getContent(),XzService.class);
							if (listServices!=null&&listServices.size()>0) {
								// Page 1 replaces the list; later pages are appended. For example,
								// after pages 1 and 2 are loaded, currentPage is 3, and a refresh
								// sets it to 1, so the next success clears both earlier pages.
								if(currentPage==1){
									myList.clear();
								}
								myList.addAll(listServices);
								currentPage++;
								myListAdapter.notifyDataSetChanged();
							}else{
								// An empty page leaves currentPage unchanged, so scrolling to the
								// end again repeats the same request.
								Toast.makeText(ServiceManageActivity.this, "无更多数据", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(ServiceManageActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
						}
						
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Toast.makeText(ServiceManageActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();														
				}

				
			} );

		}

		
		/**
		 * Deletes a service by posting a status value to the shared status endpoint (onClick
		 * passes "3"). On success the row is dropped locally by index instead of reloading the
		 * list.
		 */
		private void doDeleteServiceStatus(final int pos,final String status)  {
			Log.i("doUpdateServiceStatus", "更改状态");
			RequestParams requestParams = new RequestParams();
			requestParams.put("userId", myApplication.getUserId_2());
			// pos is an index into myList with no header offset, because it comes from the tag set
			// in getView.
			requestParams.put("id", myList.get(pos).getId());
			requestParams.put("status", status);	
			String url="service/service_update_status";
			AsyncHttpClientUtil.post(url,requestParams,null, new TextHttpResponseHandler() {
				public void onFinish() {
					super.onFinish();
					getBaseDialog().dismiss();
				}

				@Override
				public void onStart() {
					super.onStart();
					getBaseDialog().setMessage("更新中...");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String res) {
					Log.i("doUpdateServiceStatus--", res);
					if (res != null && !"".equals(res.trim())) {
						JsonBean jb = JSON.parseObject(res, JsonBean.class);
						if (jb.getStatus() != null&& jb.getStatus().equals("1")) {
							// Removing an item shifts every later index down by one. The refresh
							// that follows rebinds the rows, so their tags get the new positions.
							myList.remove(pos);
							myListAdapter.notifyDataSetChanged();
							Toast.makeText(ServiceManageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ServiceManageActivity.this, jb.getMessage(),Toast.LENGTH_SHORT).show();
						}

					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Toast.makeText(ServiceManageActivity.this, "删除失败", Toast.LENGTH_SHORT).show();

				}
			} );
		
	
		}

		
		
		/**
		 * Toggles a service between status 1 and 2 on the server and mirrors the change in myList.
		 * For example, an item with status 1 sends "2" and afterwards its button reads 上架 instead
		 * of 下架.
		 */
		private void doUpdateServiceStatus(final ServiceManageListAdapter.ViewHolder vh,final int pos)  {
			Log.i("doUpdateServiceStatus", "更改状态");
			RequestParams requestParams = new RequestParams();
     		XzService xs=myList.get(pos);
			// A status other than 1 or 2 leaves updateStatus and updateStatusTxt holding whatever
			// the previous call set.
			if(xs.getStatus()==1){
				updateStatus="2";
				updateStatusTxt="下架";
			}else if(xs.getStatus()==2){
				updateStatus="1";
				updateStatusTxt="上架";
			}
			requestParams.put("userId", myApplication.getUserId_2());
			requestParams.put("id", myList.get(pos).getId());			
			requestParams.put("status", updateStatus);			
			String url="service/service_update_status";			
			AsyncHttpClientUtil.post(url,requestParams,null, new TextHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
					getBaseDialog().dismiss();
				}

				@Override
				public void onStart() {
					super.onStart();
					getBaseDialog().setMessage("更新中...");
					// Unlike the delete flow, this request also shows the dialog, which onFinish
					// then dismisses.
					getBaseDialog().show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String res) {
					Log.i("doUpdateServiceStatus--", res);
					if(res!=null&&!"".equals(res.trim())){
						JsonBean jb =JSON.parseObject(res,JsonBean.class);
						if(jb.getStatus()!=null&&jb.getStatus().equals("1")){
							// Only the local item's status is changed. getView then relabels the
							// toggle button from the new status.
							myList.get(pos).setStatus(Integer.parseInt(updateStatus));
							myListAdapter.notifyDataSetChanged();
						}else{
							Toast.makeText(ServiceManageActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
						}
						
					}	
					
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,	Throwable throwable) {
					Toast.makeText(ServiceManageActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();

				}
			} );

		}

		// 监听：返回，删除（提示确认），修改服务（跳转修改页），修改状态（上架、下架）
		@Override
		public void onClick(View v) {
			// For row buttons the tag is the ListViewItemBean set in getView. For the back button
			// there is no such tag, and only the view id is used.
			Object tag = v.getTag();
			switch (v.getId()) {
				case R.id.ib_main_bar_back:// 返回
					ServiceManageActivity.this.finish();
					break;

				case R.id.servicemanage_delete_lable :// 服务删除
					// Confirming is wired to the negative button. The tag captured here picks the
					// row, so the index that is used is the one from the row's last bind.
					ad = new AlertDialog.Builder(this)
							.setTitle("系统提示")
							.setMessage("确定删除此服务？")
							.setPositiveButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									ad.dismiss();
								}
							})
							.setNegativeButton("确认",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									ad.dismiss();
									// 根据参数获取当前项的id
									if (tag != null&& tag instanceof ListViewItemBean) {
										ListViewItemBean listViewItemBean = (ListViewItemBean) tag;
										int position = listViewItemBean
												.getPosition();
										// "3" is the status value this screen sends for deletion.
										doDeleteServiceStatus(position,"3");
									}
								}
							}).show();
					break;

				case R.id.servicemanage_putaway_update:
					// 修改服务，跳转服务修改页
					if (tag != null && tag instanceof ListViewItemBean) {
						ListViewItemBean listViewItemBean = (ListViewItemBean) tag;
						int position = listViewItemBean.getPosition();
						ServiceManageListAdapter.ViewHolder vh = (ServiceManageListAdapter.ViewHolder) listViewItemBean
								.getViewItem();
								Intent intent = new Intent(ServiceManageActivity.this,ServiceUpdateActivity.class);
								Bundle bundle=new Bundle();
								bundle.putString("serviceId", myList.get(listViewItemBean.getPosition()).getId());		
								intent.putExtras(bundle);
						        // The edit screen gets only the service id. A result code of 100
						        // from it reloads the list from page 1.
						        startActivityForResult(intent,REQ_CODE_PUTAWAY);

					}

					break;

				case R.id.servicemanage_putaway_switch:
					// 修改服务状态（上架、下架）
					ad = new AlertDialog.Builder(this)
							.setTitle("系统提示")
							.setMessage("确定修改服务状态？")
							.setPositiveButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									ad.dismiss();
								}
							})
							.setNegativeButton("确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,int which) {
											ad.dismiss();
											// 根据参数获取当前项的id
											if (tag != null&& tag instanceof ListViewItemBean) {
												ListViewItemBean listViewItemBean = (ListViewItemBean) tag;
												int position = listViewItemBean.getPosition();
												ServiceManageListAdapter.ViewHolder vh = (ServiceManageListAdapter.ViewHolder) listViewItemBean.getViewItem();
												doUpdateServiceStatus(vh, position);
											}
										}
									}).show();
					break;
				default:
					break;
			}

		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(requestCode==REQ_CODE_PUTAWAY){
				// Any result code other than 100 leaves the list as it is.
				if(resultCode==100){
					//重新加载数据
					currentPage=1;
					getListData();
				}
			}else if(requestCode==REQ_CODE_ADD){
				if(resultCode==100){
					//重新加载数据
					currentPage=1;
					getListData();
				}
			}
				
		}
		/**
		 * 服务管理页的数据适配器
		 * 
		 */
		class ServiceManageListAdapter extends BaseAdapter{
			private List<XzService> myList;
			private LayoutInflater layoutInflater;
			private Context context;	
			private OnClickListener updateClick;
			private OnClickListener switchClick;
			private OnClickListener deleteClick;
			
			

			public void setUpdateClick(OnClickListener updateClick) {
				this.updateClick = updateClick;
			}

			public OnClickListener getSwitchClick() {
				return switchClick;
			}

			public void setSwitchClick(OnClickListener switchClick) {
				this.switchClick = switchClick;
			}

			public OnClickListener getDeleteClick() {
				return deleteClick;
			}

			public void setDeleteClick(OnClickListener deleteClick) {
				this.deleteClick = deleteClick;
			}

			public ServiceManageListAdapter(Context context,List<XzService> parList) {
				this.myList=parList;
				this.context=context;
				this.layoutInflater = LayoutInflater.from(context);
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
				// The row index is used as the id.
				return i;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new bean is made on every bind, so a recycled row's buttons never keep the
				// position of the item they showed before.
				ListViewItemBean lvib=new ListViewItemBean();
				ViewHolder viewHolder = null;
				// Rows are inflated only when no recycled view is given. Otherwise the cached
				// ViewHolder is taken from the row's tag.
				if (convertView == null) {
					convertView=layoutInflater.inflate(R.layout.item_servicemanage, null);//服务项布局
					viewHolder= new ViewHolder();
					viewHolder.servicemanageTvName=(TextView)convertView.findViewById(R.id.servicemanage_tv_name);//服务名称
					viewHolder.servicemanagePriceLable=(TextView)convertView.findViewById(R.id.servicemanage_price_lable);//服务价格
					viewHolder.servicemanagePriceValue=(TextView)convertView.findViewById(R.id.servicemanage_price_value);//服务单位
					viewHolder.servicemanageIvImage=(ImageView)convertView.findViewById(R.id.servicemanage_iv_image);//服务图片
					viewHolder.servicemanageTvDesc=(TextView)convertView.findViewById(R.id.servicemanage_tv_desc);//服务描述
					viewHolder.servicemanageSellsumValue=(TextView)convertView.findViewById(R.id.servicemanage_sellsum_value);//服务销量
					viewHolder.servicemanageDeleteLable=(TextView)convertView.findViewById(R.id.servicemanage_delete_lable);//删除按钮
					viewHolder.servicemanagePutawaySwitch=(TextView)convertView.findViewById(R.id.servicemanage_putaway_switch);//下架or上架按钮
					viewHolder.servicemanagePutawayUpdate=(TextView)convertView.findViewById(R.id.servicemanage_putaway_update);//修改按钮
					convertView.setTag(viewHolder);			
				}else{
					viewHolder=(ViewHolder)convertView.getTag();
				}
				List<ImageInfo>listImage=myList.get(position).getListImages();
				String tempUrl="";
				if(listImage!=null&&listImage.size()>0){
					// Builds the image URL as Constants.SERVER + "FILE" + the first image's
					// relative path. With no images the URL stays an empty string, and the
					// loader's configured options decide what is shown.
					tempUrl=Constants.SERVER + "FILE"+listImage.get(0).getUrl();
				}
				ImageLoader.getInstance().displayImage(tempUrl,viewHolder.servicemanageIvImage,Constants.imegeServiceOptions);
				// The label names the action, not the current state. Status 1 shows 下架 (take
				// down), and any other status shows 上架 (put up).
				if(myList.get(position).getStatus()==1){
					viewHolder.servicemanagePutawaySwitch.setText("下架");
				}else{
					viewHolder.servicemanagePutawaySwitch.setText("上架");
				}
				// Listeners and tags are set again on every bind because recycled rows would
				// otherwise carry another item's data.
				viewHolder.servicemanagePutawaySwitch.setOnClickListener(switchClick);
				viewHolder.servicemanageDeleteLable.setOnClickListener(deleteClick);
				viewHolder.servicemanagePutawayUpdate.setOnClickListener(updateClick);
				//给按钮设置TAG
				lvib.setPosition(position);
				lvib.setViewItem(viewHolder);
				// All three buttons share one bean, so each of them reports the same position and
				// holder.
				viewHolder.servicemanagePutawaySwitch.setTag(lvib);
				viewHolder.servicemanageDeleteLable.setTag(lvib);
				viewHolder.servicemanagePutawayUpdate.setTag(lvib);
				
				viewHolder.servicemanageTvName.setText(myList.get(position).getServicename());
				// Concatenating with an empty string turns the price into text before it is
				// displayed.
				viewHolder.servicemanagePriceLable.setText(""+myList.get(position).getServiceprice());
				viewHolder.servicemanagePriceValue.setText(myList.get(position).getServiceunitid());
				viewHolder.servicemanageTvDesc.setText(myList.get(position).getServicedesc());
				// A null sales count is shown as an empty string instead of "null".
				viewHolder.servicemanageSellsumValue.setText(""+(myList.get(position).getServicesellsum()== null ? ""
						: myList.get(position).getServicesellsum())+"");
		       
				return convertView;
			}
			
			
			/**
			 * Caches a row's child views so that recycled rows skip findViewById. It is also
			 * handed to onClick through the button tag.
			 */
			protected class  ViewHolder{
				//服务项控件
				private ImageView servicemanageIvImage;
				private TextView servicemanageDeleteLable;
				private TextView servicemanagePutawaySwitch;
				private TextView servicemanagePutawayUpdate;
				private TextView servicemanageTvName;
				private TextView servicemanagePriceLable;
				private TextView servicemanagePriceValue;
				private TextView servicemanageSellsumValue;
				private TextView servicemanageTvDesc;


			}
		
		}


	
	


}
