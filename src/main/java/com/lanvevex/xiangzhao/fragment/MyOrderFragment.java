/*
 * Shows one tab of the buyer's order screen inside MyOrderActivity, either as a paged list of
 * orders fetched by status or, for custom mode on tabs 0 and 1, as a list of custom requests.
 * Order rows come from getDataList, which appends pages to orderList for MyOrderListAdapter; that
 * adapter reports row actions through OrderFragmentHandler, which opens a confirm dialog or
 * another activity. Confirmed cancels and confirms go through cancelOrder and confirmOrder, which
 * drop the row locally on success. Refund and evaluation screens return through onActivityResult,
 * which reloads page 1 of the tab held in selectDataIndex. Custom rows are loaded whole by
 * getCustomDataList and drawn by MyCustomListAdapter.
 */
package com.lanvevex.xiangzhao.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import android.widget.RelativeLayout;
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
import com.lanvevex.xiangzhao.activity.MyOrderActivity;
import com.lanvevex.xiangzhao.activity.MyOrderEvaluationActivity;
import com.lanvevex.xiangzhao.activity.OrderPayActivity;
import com.lanvevex.xiangzhao.activity.RefundActivity;
import com.lanvevex.xiangzhao.activity.SelectSellerActivity;
import com.lanvevex.xiangzhao.adapter.MyOrderListAdapter;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCustom;
import com.lanvevex.xiangzhao.model.XzOrders;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.view.CustomProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrderFragment extends Fragment{

	/**
	 * Bundle key for the tab index; newInstance writes it and onCreate reads it back.
	 */
	private static final String ORDER_VIEWPAGER_INDEX = "order_viewpager_index";
	/**
	 * Request code for RefundActivity; onActivityResult pairs it with result code 100 to trigger a
	 * reload.
	 */
	private static final int ORDERTK_REQ_CODE = 1;
	/**
	 * Request code for MyOrderEvaluationActivity, handled the same way as the refund code.
	 */
	private static final int ORDEREVA_REQ_CODE = 2;
	
	private View myOrderFragmentView;
	
	private PullToRefreshListView myOrderRefreshListView;
	/**
	 * Set only in custom mode on tabs 0 and 1; the order branch leaves it null.
	 */
	private MyCustomListAdapter myCustomListAdapter;
	private ListView orderListView,myCustomListView;
	
	/**
	 * Wait dialog taken from the activity in onActivityCreated; cancelOrder and confirmOrder show
	 * it on start and dismiss it on finish.
	 */
	private CustomProgressDialog dialog;
	
	private MyOrderActivity activity;
	private MyApplication myApplication;
	/**
	 * Shared by every confirm dialog; each button listener dismisses through this field, so it
	 * always refers to the dialog built last.
	 */
	private AlertDialog ad;
	
	/**
	 * Fixed in onCreate and not reassigned afterwards, so one instance always shows the same tab
	 * and every custom row takes the same branch in getView.
	 */
	private int orderViewPagerIndex = 0;
	
	/**
	 * After the custom adapter is built it keeps this same list object, so later loads must clear
	 * and refill it in place rather than assign a new list.
	 */
	private List<XzCustom> myCustomList = new ArrayList<XzCustom>();
	
	/**
	 * Next page to request. It is reset to 1 on pull-to-refresh and autoRefresh, and raised only
	 * after a non-empty page arrives. An answer for a page other than this one (a repeated or
	 * overtaken request) is dropped.
	 */
	private int currentPage = 1;//当前订单页
	
	/**
	 * Tab that onActivityResult reloads: this fragment's own tab (set in onCreate), or the one
	 * autoRefresh or autoRefreshCustom was last given.
	 */
	private int selectDataIndex = 0;
	
	public MyOrderListAdapter myOrderListAdapter;
	/**
	 * Backing rows for MyOrderListAdapter; the handler indexes into it by the position a message
	 * carries.
	 */
	public List<XzOrders> orderList = new ArrayList<XzOrders>();
	
	/**
	 * Either "service" or "custom" as compared below; "custom" changes the status mapping, the
	 * link type and which list this tab shows.
	 */
	private String showType = "service";

	@Override
	public void onStart() {
		super.onStart();	
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * The tab index and showType go into the arguments bundle, so an instance rebuilt from its
	 * arguments keeps both.
	 */
	public static MyOrderFragment newInstance(int page,String showType) {
		MyOrderFragment myOrderFragment = new MyOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ORDER_VIEWPAGER_INDEX, page);
		bundle.putString("showType", showType);
		myOrderFragment.setArguments(bundle);
		// Also sets the field directly, and onCreate then reads the bundled value with this one as
		// its default.
		myOrderFragment.setShowType(showType);
		return myOrderFragment;
    }
	
	public void setShowType(String showType){
		this.showType = showType; 
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// The host must be a MyOrderActivity; any other context makes this cast throw.
		activity = (MyOrderActivity)context;
		myApplication =activity.myApplication;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			orderViewPagerIndex = mBundle.getInt(ORDER_VIEWPAGER_INDEX);
			selectDataIndex = orderViewPagerIndex;
			// Falls back to the value already in the field if the bundle has no showType entry.
			showType = mBundle.getString("showType", showType);
			Log.i("com.xz","orderViewPagerIndex=="+orderViewPagerIndex);
		}
		
		this.currentPage = 1;
		
	}
		
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Runs after onAttach, so the activity is set and its shared wait dialog can be taken.
		super.onActivityCreated(savedInstanceState);
		
		//等待对话框
		dialog = activity.getBaseDialog();
	}
	
	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Passing false lets the fragment manager attach the view to the container itself.
		myOrderFragmentView = inflater.inflate(R.layout.fragment_myorder, container,false);
		
		return myOrderFragmentView;	
		
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initOrderListView(view);
		
	}

	/**
	 * Chooses between the two list modes, builds that mode's adapter and wires pull-to-refresh;
	 * both modes refresh only by pulling from the top.
	 */
	private void initOrderListView(View myOrderFragmentView) {
		
		myOrderRefreshListView = (PullToRefreshListView)myOrderFragmentView.findViewById(R.id.myorder_list);
		
		Log.i("com.xz","order fragment showtype:"+showType);
		// Custom mode shows custom requests on tabs 0 and 1 only; tabs 2 and 3 in custom mode and
		// all service tabs show orders.
		if("custom".equals(showType) && orderViewPagerIndex <= 1){
			myCustomListView = myOrderRefreshListView.getRefreshableView();
			// Replaced before the adapter below is built, so the adapter and the fragment share
			// this new list object.
			myCustomList = new ArrayList<XzCustom>();
			
			getCustomDataList();
			
			myCustomListAdapter = new MyCustomListAdapter(getActivity(), myCustomList);
			myCustomListView.setAdapter(myCustomListAdapter);
			
			myOrderRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			myOrderRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					
					// Stamps the pull header with the current date and time before the full custom
					// list is requested again.
					String label = DateUtils.formatDateTime(
							getActivity(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					getCustomDataList();
					
				}
			});
			
			myCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					
				}
			});
			
		}else{
			// No request is made here for orders; rows arrive through the two listeners below or
			// through autoRefresh.
			orderListView = myOrderRefreshListView.getRefreshableView();
			orderList = new ArrayList<XzOrders>();
			
			// The handler passed in is how the adapter's row buttons reach the dialog and
			// navigation logic in this fragment.
			myOrderListAdapter = new MyOrderListAdapter(getActivity(),new OrderFragmentHandler(activity) ,orderViewPagerIndex, orderList);
			orderListView.setAdapter(myOrderListAdapter);
			
			myOrderRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			myOrderRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					
					// Resetting to 1 makes the next answer replace the list instead of appending
					// to it.
					currentPage = 1;
					getDataList(orderViewPagerIndex);
					
				}
			});
			myOrderRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				
				@Override
				public void onLastItemVisible() {
					// Asks for currentPage, which has already been raised past the last non-empty
					// page, so this loads the next page.
					getDataList(orderViewPagerIndex);
					
				}
			});
			
		}
		
		
		
	}
	
/**
 * Fetches one page of the signed-in buyer's orders for a tab and merges it into orderList; the tab
 * decides the status in the request path.
 */
private void getDataList(final int orderViewPagerIndex) {
		
		Log.i("com.xz", orderViewPagerIndex+"");
		// Tabs 0 and 1 map the same in both modes; tabs 2 and 3 shift one status back in custom
		// mode, and any other index stays ORDER_STATUS_DFK. For example, tab 3 asks for
		// ORDER_STATUS_YWC in service mode but ORDER_STATUS_DQR in custom mode.
		int status = Constants.ORDER_STATUS_DFK;
		if(orderViewPagerIndex == 0){
			status = Constants.ORDER_STATUS_DFK;
		}else if(orderViewPagerIndex == 1){
			status = Constants.ORDER_STATUS_DFW;
		}else if(orderViewPagerIndex == 2){
			status = Constants.ORDER_STATUS_DQR;
			if("custom".equals(showType)){
				status = Constants.ORDER_STATUS_DFW;
			}
		}else if(orderViewPagerIndex == 3){
			status = Constants.ORDER_STATUS_YWC;
			if("custom".equals(showType)){
				status = Constants.ORDER_STATUS_DQR;
			}
		}
		
		// Link type 1 asks for service orders and 2 for custom ones, matching showType.
		int linkType = 1;
		if("custom".equals(showType)){
			linkType =2;
		}
		
		// Without a login no request is sent at all.
		if (MyApplication.getInstance().isLogin()) {
			RequestParams rp = new RequestParams();
			rp.put("userId", MyApplication.getInstance().getUserId_2());
			// Captures the page this request is for, so the answer can be checked against
			// currentPage when it arrives.
			final int page = currentPage;
			// The path carries status, link type and page; tab 3 in custom mode on page 2 asks for
			// ".../" + ORDER_STATUS_DQR + "/2/2".
			AsyncHttpClientUtil.get("order/getBuyerOrderByStatus/"+status+"/"+linkType+"/"+page, rp, null, new TextHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();	
					
					// Ends the pull-to-refresh spinner on success and on failure alike.
					myOrderRefreshListView.onRefreshComplete();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String res) {
					Log.i("MyOrderFragment--",res);
					if(res != null && !"".equals(res.trim())){							
						JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);

						Log.i("com.xz", "currentPage=======" + currentPage);
						// Drops answers that are out of date: if two last-item events both request
						// page 2, the first non-empty answer raises currentPage to 3 and the
						// second, still for page 2, is ignored. A refresh that resets to 1
						// likewise discards a later page still in flight.
						if(jsonBean.getStatus().equals("1") && page == currentPage){
						
							List<XzOrders> list = JSON.parseArray(jsonBean.getContent(), XzOrders.class);
							Log.i("com.xz", "list size ========== " + (list == null ? 0 : list.size()));
							// Page 1 replaces the rows, also with none (e.g. after a refund). A later
							// empty or missing page changes nothing.
							if (currentPage == 1) {
								orderList.clear();
								myOrderListAdapter.notifyDataSetChanged();
							}
							// Only a page with rows moves currentPage forward, so an empty page
							// leaves the next scroll asking for the same page again.
							if (list != null && list.size() > 0) {
								orderList.addAll(list);
								
								Log.i("com.xz", "orderList size ========== " + orderList.size());
								currentPage++;
								myOrderListAdapter.setOrderList(orderList);
								myOrderListAdapter.notifyDataSetChanged();
							}
						}						
					}	
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String errorResponse, Throwable throwable) {
					
				}
			});
		}

	}
	
	/**
	 * 取消订单
	 * @param orderId
	 * @param position
	 */
	private void cancelOrder(final String orderId,final int position){
		
		// Posts the cancel for one order and, when the server answers status "1", removes the row
		// at the position given rather than reloading the page.
		if (MyApplication.getInstance().isLogin()) {
			RequestParams rp = new RequestParams();
			rp.put("orderId", orderId);
			rp.put("userId", MyApplication.getInstance().getUserId_2());
			
			AsyncHttpClientUtil.post("order/cancelOrder", rp, null, new TextHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					
					// Blocks the screen with the shared wait dialog until onFinish dismisses it.
					dialog.setMessage("订单取消中...");
					dialog.show();
				}

				@Override
				public void onFinish() {
					super.onFinish();	
					
					dialog.dismiss();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String res) {
					if(res != null && !"".equals(res.trim())){							
						JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
						if(jsonBean.getStatus().equals("1")){
							// The position was fixed when the row's button was pressed, so it must
							// still index the same order in orderList when the answer arrives.
							orderList.remove(position);
							myOrderListAdapter.notifyDataSetChanged();
						}else{
							Toast.makeText(getActivity(), jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
						}						
					}	
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String errorResponse, Throwable throwable) {
					// Network or HTTP failure only shows a toast; the row stays in the list.
					Toast.makeText(activity, "订单取消失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * 确认订单
	 * @param orderId
	 * @param position
	 */
	private void confirmOrder(final String orderId,final int position){
		
		// Same flow as cancelOrder against order/confirmOrder: wait dialog, row removed on status
		// "1", server message otherwise.
		if (MyApplication.getInstance().isLogin()) {
			RequestParams rp = new RequestParams();
			rp.put("orderId", orderId);
			rp.put("userId", MyApplication.getInstance().getUserId_2());
			
			AsyncHttpClientUtil.post("order/confirmOrder", rp, null, new TextHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					
					dialog.setMessage("订单确认中...");
					dialog.show();
				}

				@Override
				public void onFinish() {
					super.onFinish();	
					
					dialog.dismiss();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String res) {
					if(res != null && !"".equals(res.trim())){							
						JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
						if(jsonBean.getStatus().equals("1")){
							// On success the confirmed order leaves this tab's list locally,
							// without a fresh request.
							orderList.remove(position);
							myOrderListAdapter.notifyDataSetChanged();
						}else{
							Toast.makeText(getActivity(), jsonBean.getMessage(), Toast.LENGTH_SHORT).show();
						}						
					}	
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String errorResponse, Throwable throwable) {
					Toast.makeText(activity, "订单确认失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * 处理订单列表的handler
	 */
	class OrderFragmentHandler extends Handler{
		
		/**
		 * Holds the activity only weakly, so the handler does not keep it from being collected.
		 */
		WeakReference<Activity> mActivityReference;
		OrderFragmentHandler(Activity activity) {
			this.mActivityReference= new WeakReference<Activity>(activity);
		}
		
		/**
		 * Reads the row's order status, amount, order id and position from the message bundle,
		 * then branches on msg.what and the status string.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle bundle = msg.getData();
			final String orderStatus = bundle.getString("orderStatus");
			final double mount = bundle.getDouble("mount");
			final String orderId = bundle.getString("orderId");
			final int position = bundle.getInt("position");
			
			// Used as the Intent context for the refund and pay screens; it is read once per
			// message.
			final Activity activity = mActivityReference.get();
			
			switch (msg.what) {
			// What 1 covers status "1" (cancel with a confirm step) and status "3" (refund with a
			// confirm step); other statuses do nothing.
			case 1:
				if("1".equals(orderStatus)){
					// In every dialog here the negative button carries the confirm label and runs
					// the action, while the positive button only closes the dialog.
					ad = new AlertDialog.Builder(getActivity())
							.setTitle("系统提示")
							.setMessage("确认取消订单？")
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
											cancelOrder(orderId, position);

										}
									}).show();
				}else if("3".equals(orderStatus)){
					// A confirmed refund opens RefundActivity with the row's position, amount and
					// order id.
					ad = new AlertDialog.Builder(getActivity())
							.setTitle("系统提示")
							.setMessage("确认退款？")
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
											
											Intent refundIntent = new Intent(activity,
													RefundActivity.class);
											Bundle refundBundle= new Bundle();
											refundBundle.putInt("position", position);
											refundBundle.putDouble("mount", mount);
											refundBundle.putString("orderId", orderId);
											refundIntent.putExtras(refundBundle);
											// Started for a result so onActivityResult can reload
											// the tab when the refund screen returns 100.
											startActivityForResult(refundIntent, ORDERTK_REQ_CODE);
											
										}
									}).show();
				}
				break;
			// What 2 covers status "1" (pay), "2" (cancel), "3" (confirm completion) and "4"
			// (evaluate).
			case 2:
				if("1".equals(orderStatus)){
					
					Intent orderPayIntent = new Intent(activity,
							OrderPayActivity.class);
					Bundle orderPayBundle = new Bundle();
					// The pay screen takes an array of order ids; one row passes a one-element
					// array with its amount.
					orderPayBundle.putStringArray("orderIds", new String[]{orderId});
					orderPayBundle.putDouble("mount", mount);
					orderPayIntent.putExtras(orderPayBundle);
					// Started without a request code, so returning from payment does not reload
					// the list.
					startActivity(orderPayIntent);
					
				}else if("2".equals(orderStatus)){
					ad = new AlertDialog.Builder(getActivity())
							.setTitle("系统提示")
							.setMessage("确认取消订单？")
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
											cancelOrder(orderId, position);
											
										}
									}).show();
				}else if("3".equals(orderStatus)){
					ad = new AlertDialog.Builder(getActivity())
							.setTitle("系统提示")
							.setMessage("确认完成订单？")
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
											// Confirming here calls confirmOrder, which drops the
											// row from this tab on success.
											confirmOrder(orderId, position);
										}
									}).show();
				}else if("4".equals(orderStatus)){
					
					Bundle ebundle= new Bundle();
					// Unlike the other cases, the id is read from orderList at the message's
					// position rather than from the bundle.
					ebundle.putString("orderId", orderList.get(position).getId());
					Intent intent = new Intent(getActivity(),
							MyOrderEvaluationActivity.class);
					intent.putExtras(ebundle);
					
					// Evaluation results come back through onActivityResult under
					// ORDEREVA_REQ_CODE.
					startActivityForResult(intent, ORDEREVA_REQ_CODE);
					
				}
				break;

			default:
				break;
			}
			
		}
	}
	
	/**
	 * 评价或退款关闭后自执行
	 * @param tabPage
	 */
	public void autoRefresh(int tabPage){
		
		// Forces page 1, so the answer clears orderList and rebuilds it from the first page.
		this.currentPage = 1;
		
		// Remembered so a later refund or evaluation result reloads the same tab.
		selectDataIndex = tabPage;
		
		getDataList(tabPage);
		
	}
	/**
	 * 刷新定制列表
	 * @param tabPage
	 */
	public void autoRefreshCustom(int tabPage){
		// getCustomDataList does not page, so this reset and tabPage affect only later order loads
		// and onActivityResult.
		this.currentPage = 1;
		selectDataIndex = tabPage;
		// Which custom list loads is still decided by this fragment's own orderViewPagerIndex, not
		// by tabPage.
		getCustomDataList();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result code 100 triggers a reload; cancelled or other results leave the list as it
		// is.
		if (ORDERTK_REQ_CODE == requestCode && 100 == resultCode) {
			
			autoRefresh(selectDataIndex);
			
		}
		
		if (ORDEREVA_REQ_CODE == requestCode && 100 == resultCode) {
			
			autoRefresh(selectDataIndex);
			
		}
	}
	
	/**
	 * 获取定制列表
	 */
	private void getCustomDataList() {
		// Loads the full custom list for this fragment's tab in one request, with no page number
		// and no login check.
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", MyApplication.getInstance().getUserId_2());
		
		// Tab 0 uses list 1 and tab 1 uses list 2; any other tab index also falls back to list 1.
		String url = "custom/getCustomList/1";
		if(this.orderViewPagerIndex == 1){
			url = "custom/getCustomList/2";
		}
		
		AsyncHttpClientUtil.get(url, requestParams, null,
				new TextHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();

						myOrderRefreshListView.onRefreshComplete();
						
					}

					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, String res) {
					
						if (res != null && !"".equals(res.trim())) {
							try{
								JsonBean jb = JSON.parseObject(res, JsonBean.class);

								// A status of "1" replaces the whole list; any other status leaves
								// the rows as they were.
								if (jb != null && jb.getStatus().equals("1")) {
									Log.i("customList---",jb.getContent());
									List<XzCustom> list = JSON.parseArray(
											jb.getContent(),XzCustom.class);
										// Clears and refills the shared list object in place so
										// the adapter, which keeps the same reference, sees the
										// new rows.
										myCustomList.clear();
										myCustomList.addAll(list);
										myCustomListAdapter
												.notifyDataSetChanged();
								} 
							}catch (Exception e) {
								// A parse failure is logged and the current rows stay on screen.
								Log.e("customList", e.getMessage());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String errorResponse,
							Throwable throwable) {
						// Failure only notifies the user; onFinish still ends the refresh spinner.
						Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Draws custom requests from the list passed in, which is the fragment's myCustomList, and
	 * wires each row's action by tab.
	 */
	class MyCustomListAdapter extends BaseAdapter {
		private List<XzCustom> myCustomList;
		private LayoutInflater layoutInflater;
		private Context context;
		/**
		 * Formats each row's creation time as year-month-day hour:minute.
		 */
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		public MyCustomListAdapter(Context context, List<XzCustom> parList) {
			// Keeps the caller's list itself, so changes the fragment makes to that list show
			// after notifyDataSetChanged.
			this.myCustomList = parList;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return myCustomList.size();
		}

		public Object getItem(int position) {
			return myCustomList.get(position);
		}

		public long getItemId(int position) {
			// Row ids are simply positions, so an id does not stay with a request when the list
			// changes.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and looks up child views only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_list_mycustom, null);

				viewHolder = new ViewHolder();
				viewHolder.mycustomServiceImage = (ImageView) convertView.findViewById(R.id.mycustom_service_image);
				viewHolder.mycustomShopName = (TextView) convertView.findViewById(R.id.mycustom_shop_name);
				viewHolder.mycustomSerivceContent = (TextView) convertView.findViewById(R.id.mycustom_serivce_content);
				viewHolder.mycustomServiceTime = (TextView) convertView.findViewById(R.id.mycustom_service_time);
				viewHolder.mycustomLeftIcon = (TextView) convertView.findViewById(R.id.mycustom_left_icon);
				viewHolder.mycustomRightIcon = (TextView) convertView.findViewById(R.id.mycustom_right_icon);
				// The left icon is hidden once at inflation and never shown again.
				viewHolder.mycustomLeftIcon.setVisibility(View.INVISIBLE);
				viewHolder.btn_layout = (RelativeLayout)convertView.findViewById(R.id.btn_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// set value
			String imageUrl = "";
			XzCustom xzCustom = myCustomList.get(position);
			if(xzCustom.getListImages()!=null && xzCustom.getListImages().size() > 0 ){
				// Uses only the first image, prefixed with the server base and "FILE"; with no
				// images the loader gets an empty string.
				imageUrl = Constants.SERVER + "FILE" + xzCustom.getListImages().get(0).getUrl();
			}
			ImageLoader.getInstance().displayImage(imageUrl, viewHolder.mycustomServiceImage, Constants.imegeServiceOptions);
			viewHolder.mycustomShopName.setText(xzCustom.getCustomname()
					.toString());
			/**
			 * setTime
			 */
			String pubTime = formatter.format(new Date(xzCustom
					.getCreatetime()));
			// Formats getCreatetime() as epoch milliseconds via new Date.
			viewHolder.mycustomServiceTime.setText(pubTime);

			viewHolder.mycustomSerivceContent.setText(xzCustom
					.getCustomdesc());

			// Tab 1 rows hide the action buttons and open seller selection on tap; other tabs show
			// the buttons and offer removal.
			if (orderViewPagerIndex == 1) {
				viewHolder.btn_layout.setVisibility(View.GONE);
				viewHolder.mycustomRightIcon.setVisibility(View.GONE);
				
				// Passes both the row position and the custom id to SelectSellerActivity.
				convertView.setOnClickListener(new  View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Log.i("com.xz","customId======"+ myCustomList.get(position).getId());
						
						Intent selectSellerIntent = new Intent(activity,
								SelectSellerActivity.class);
						Bundle selectSellerBundle= new Bundle();
						selectSellerBundle.putInt("position", position);
						selectSellerBundle.putString("customId", myCustomList.get(position).getId());
						selectSellerIntent.putExtras(selectSellerBundle);
						startActivity(selectSellerIntent);

					}
				});
			}else{
				// Visibility is set in both branches because recycled rows keep whatever the last
				// call left.
				viewHolder.btn_layout.setVisibility(View.VISIBLE);
				viewHolder.mycustomRightIcon.setVisibility(View.VISIBLE);
				// 取消定制
				viewHolder.mycustomRightIcon
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Asks first; only the confirm button sends the removal request.
								ad = new AlertDialog.Builder(getActivity()) // 提醒对话框
										.setTitle("系统提示") // 对话框标题
										.setMessage("确认取消定制？") // 消息提示
										.setPositiveButton("取消", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												ad.dismiss();
											}
										})
										.setNegativeButton("确认", new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																ad.dismiss();
																RequestParams requestParams = new RequestParams();
																requestParams.put("userId", MyApplication.getInstance().getUserId_2());
																// The id is read at click time from the list's
																// current content at this row's position.
																requestParams.put("customId", myCustomList.get(position).getId());
																Log.i("com.xz", "userId======="+ MyApplication.getInstance().getUserId_2());
																Log.i("com.xz", "customId======="+ myCustomList.get(position).getId());
				
																AsyncHttpClientUtil
																.post("custom/remove",
																		requestParams,
																		null,
																		new TextHttpResponseHandler() {
				
																			@Override
																			public void onFailure(
																					int statusCode,
																					Header[] headers,
																					String errorResponse,
																					Throwable throwable) {
																				Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
																			}
				
																			@Override
																			public void onStart() {
																				super.onStart();
				
																				
																			}
				
																			@Override
																			public void onFinish() {
																				super.onFinish();
			
																			}
				
																			@Override
																			public void onSuccess(
																					int statusCode,
																					Header[] headers,
																					String res) {
																				if (res != null&& !"".equals(res.trim())) {
																					try{
																						JsonBean jb = JSON.parseObject(res,JsonBean.class);
				
																						// A null parse result is ignored silently; any
																						// exception from parsing shows a toast instead.
																						if (jb != null) {
																							if (jb.getStatus().equals("1")) {
																								// A successful removal triggers a full reload.
																								getCustomDataList();
																							} else {
																								Toast.makeText(getActivity(), jb.getMessage(), Toast.LENGTH_SHORT).show();
																							}
																						}
																					}catch (Exception e) {
																						Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
																					}
				
																				}
																			}
				
																		});

															}

														}).show();

							}
						});
			}
			return convertView;

		}

		/**
		 * Caches a row's child views so getView skips repeated lookups on recycled rows.
		 */
		protected class ViewHolder {
			private ImageView mycustomServiceImage;
			private TextView mycustomShopName;
			private TextView mycustomSerivceContent;
			private TextView mycustomServiceTime;
			private TextView mycustomLeftIcon;
			private TextView mycustomRightIcon;
			private RelativeLayout btn_layout;
		}

	}


	
}
