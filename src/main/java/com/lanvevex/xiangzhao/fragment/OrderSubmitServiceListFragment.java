/*
 * Lists the services chosen for an order, taken from the "serviceList" argument, and lets the user
 * raise or lower each service's quantity. Each row writes its new count back into the "sellsum"
 * entry of its map in the shared list. It also posts a message with the row index and that row's
 * line total to a handler that holds the hosting OrderSubmitActivity weakly. onCreateView reads
 * the arguments before calling initServiceListView, so the adapter wraps the supplied list.
 */
package com.lanvevex.xiangzhao.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.OrderSubmitActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderSubmitServiceListFragment extends Fragment {
	private OrderSubmitActivity orderSubmitActivity;
	
	private ListView myListView;
	private OrderSubmitServiceListAdapter myListAdapter;
	
	/**
	 * Stays empty when no arguments are set. Each map must hold "name", "lable", "price" and
	 * "sellsum", because getView calls toString on all four.
	 */
	private List<Map<String,String>> myList = new ArrayList<Map<String,String>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.fragment_ordersubmit_service, null);
		
		Bundle bundle = getArguments();
		if (bundle != null){
			// Replaces the default list; a missing "serviceList" key yields null, and getCount
			// would then throw.
			myList = (ArrayList<Map<String,String>>)bundle.getSerializable("serviceList");
		}
		
		initServiceListView(view);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast throws ClassCastException if the host is any other activity.
		orderSubmitActivity = (OrderSubmitActivity) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void initServiceListView(View view) {
		
		myListView = (ListView)view.findViewById(R.id.shopdetail_service_list);
		// The handler is built from getActivity() cast to OrderSubmitActivity and is shared by
		// every row.
		myListAdapter = new OrderSubmitServiceListAdapter(getActivity(),new OrderSubmittHandler((OrderSubmitActivity)getActivity()),myList);
		myListView.setAdapter(myListAdapter);
		
	}
	
	class OrderSubmitServiceListAdapter extends BaseAdapter {  
		private Context context;
		private LayoutInflater layoutInflater;
		private List<Map<String,String>> myList;   
		private Handler handler;
		
		public OrderSubmitServiceListAdapter(Context context,Handler handler, List<Map<String,String>> parList) {
			this.myList = parList;
			this.context = context;
			layoutInflater = LayoutInflater.from(context); 
			this.handler = handler;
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
			
			// A fresh row and holder are made on every call and convertView is ignored. Each row's
			// listeners therefore capture only their own holder and position.
			final ViewHolder viewHolder = new ViewHolder();
			View view = layoutInflater.inflate(R.layout.item_list_ordersubmitl,null);
			
			viewHolder.orderServiceName = (TextView)view.findViewById(R.id.order_service_name);
			viewHolder.orderServiceLable = (TextView)view.findViewById(R.id.order_service_lable);
			viewHolder.orderServicePrice = (TextView)view.findViewById(R.id.order_service_price);
			viewHolder.orderServiceReduceBtn = (ImageButton)view.findViewById(R.id.order_service_reduce_btn);
			viewHolder.orderServiceNum = (TextView)view.findViewById(R.id.order_service_num);
			viewHolder.orderServiceAddBtn = (ImageButton)view.findViewById(R.id.order_service_add_btn);
			
			viewHolder.orderServiceReduceBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count never drops below 1. At 1 the text is left alone, but the message
					// is still sent.
					if (Integer.parseInt(viewHolder.orderServiceNum.getText().toString().trim()) > 1){
						viewHolder.orderServiceNum.setText(""+(Integer.parseInt(viewHolder.orderServiceNum.getText().toString().trim())-1));
						myList.get(position).put("sellsum", viewHolder.orderServiceNum.getText().toString().trim());
					}
					
					Message msg=new Message();  
					msg.what=1;
					Bundle bundle = new Bundle();  
					bundle.putInt("pos", position);
					// The line total is count times price, both read back from the row's text as
					// whole numbers. For example, count 3 and price 25 give 75.0; a price such as
					// "25.5" makes parseInt throw.
					bundle.putDouble("sum", Integer.parseInt(viewHolder.orderServiceNum.getText().toString().trim()) * Integer.parseInt(viewHolder.orderServicePrice.getText().toString().trim()));
					msg.setData(bundle);   
					handler.sendMessage(msg);   
				}
			});
			
			viewHolder.orderServiceAddBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new count also goes back into "sellsum", so rebinding the row shows it.
					viewHolder.orderServiceNum.setText(""+(Integer.parseInt(viewHolder.orderServiceNum.getText().toString().trim())+1));
					// Without this write-back, getView would reset the count to the old "sellsum"
					// whenever the list redraws the row.
					myList.get(position).put("sellsum", viewHolder.orderServiceNum.getText().toString().trim());
					
					Message msg=new Message();  
					msg.what=2;
					Bundle bundle = new Bundle();  
					bundle.putInt("pos", position);
					bundle.putDouble("sum", Integer.parseInt(viewHolder.orderServiceNum.getText().toString().trim()) * Integer.parseInt(viewHolder.orderServicePrice.getText().toString().trim()));
					msg.setData(bundle);   
					handler.sendMessage(msg);   
				}
			});
			
			viewHolder.orderServiceName.setText(myList.get(position).get("name").toString());
			viewHolder.orderServiceLable.setText(myList.get(position).get("lable").toString());
			viewHolder.orderServicePrice.setText(myList.get(position).get("price").toString());
			viewHolder.orderServiceNum.setText(myList.get(position).get("sellsum").toString());
			
			return view;
		}
		
		public final  class ViewHolder {
			private TextView orderServiceName;
			private TextView orderServiceLable;
			private TextView orderServicePrice;
			private ImageButton orderServiceReduceBtn;
			private TextView orderServiceNum;
			private ImageButton orderServiceAddBtn;
		}
	}
	
	/**
	 * Keeps the activity only through a WeakReference, so messages still queued do not hold a
	 * finished activity in memory.
	 */
	class OrderSubmittHandler extends Handler {
		WeakReference<OrderSubmitActivity> mActivityReference;     
		
		OrderSubmittHandler(OrderSubmitActivity activity) {
			mActivityReference = new WeakReference<OrderSubmitActivity>(activity);     
   		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);   
			
			Bundle bundle = msg.getData();
			OrderSubmitActivity activity = mActivityReference.get();
        
			// Code 1 comes from the reduce button and 2 from the add button; each carries the
			// row's line total under "sum".
			switch(msg.what){
				case 1:
					double sum1=bundle.getDouble("sum");
					break;
				case 2:
					double sum2=bundle.getDouble("sum");
					break;
			}
		}
	}
}
