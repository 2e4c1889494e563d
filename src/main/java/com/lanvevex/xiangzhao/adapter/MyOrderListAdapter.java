/*
 * Binds a list of XzOrders to order rows. Each row shows the first linked service or custom
 * request, the seller's shop, the creation time, the amount, and a status with up to two action
 * buttons. The numeric order status decides the labels and which buttons are visible. A tap on the
 * row body starts MyOrderDetailActivity with the order id. The left and right buttons instead post
 * a Message (what 1 or 2) to the Handler given at construction, and that Handler's owner carries
 * out the action.
 */
package com.lanvevex.xiangzhao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.MyOrderDetailActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.ImageInfo;
import com.lanvevex.xiangzhao.model.XzCustom;
import com.lanvevex.xiangzhao.model.XzOrders;
import com.lanvevex.xiangzhao.model.XzOrdersServicesLink;
import com.lanvevex.xiangzhao.model.XzService;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyOrderListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<XzOrders> orderList;
	private int orderViewPagerIndex;
	private Handler orderHandler;
	private String orderStatusTxt = "";
	/**
	 * parList is kept by reference and must not be null, since getCount reads its size directly.
	 */
	public MyOrderListAdapter(Context context, Handler handler, int orderViewPagerIndex, List<XzOrders> parList) {
		this.orderHandler=handler;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		orderList = parList;
		this.orderViewPagerIndex = orderViewPagerIndex;
	}
	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Swaps the backing list without notifying the ListView; rows change only after the caller
	 * calls notifyDataSetChanged or the list is bound again.
	 */
	public void setOrderList(List<XzOrders> orderList) {
		this.orderList = orderList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyOrderHolder viewHolder = null;
		// A new row finds its views once and caches them in the tag; a reused row takes them from
		// there.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_list_myorder, null);
			viewHolder = new MyOrderHolder();
			viewHolder.orderServiceImage=(ImageView)convertView.findViewById(R.id.order_service_image);
			viewHolder.orderShopName = (TextView) convertView.findViewById(R.id.order_shop_name);
			viewHolder.orderSerivceContent = (TextView) convertView.findViewById(R.id.order_serivce_content);
			viewHolder.orderServiceTime = (TextView) convertView.findViewById(R.id.order_service_time);
			viewHolder.orderStatusText = (TextView) convertView.findViewById(R.id.order_status_text);
			viewHolder.orderServicePrice = (TextView) convertView.findViewById(R.id.order_service_price);
			viewHolder.order_left_btn = (TextView) convertView.findViewById(R.id.order_left_icon);
			viewHolder.order_right_btn = (TextView) convertView.findViewById(R.id.order_right_icon);
			viewHolder.order_info_layout = (LinearLayout) convertView.findViewById(R.id.order_info_layout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyOrderHolder) convertView.getTag();
		}
		// Any exception while binding is printed, and the row is returned blank: no text, no
		// buttons and no tap, so a reused view shows nothing of the order it had before.
		try {

            String imageUrl="";
			// A null link list throws at the size call on the next line, and the catch turns that
			// into a blank row.
			List<XzOrdersServicesLink> servicesLinks=orderList.get(position).getServiceLinkList();
			Log.i("com.xz","servicesLinks size ========="+servicesLinks.size());

            // The picture comes from the first link only: its service's images, or, when it has no
            // service, those of the custom request reached through its bid.
            if(servicesLinks!=null&&servicesLinks.size()>0){
               XzService xzService= servicesLinks.get(0).getXzService();
                List<ImageInfo> list=null;
               if(xzService!=null){
                   list=xzService.getListImages();
               }else {
                   XzCustom xzCustom=servicesLinks.get(0).getXzCustomBid().getXzCustom();
                   if(xzCustom!=null){
                       list=xzCustom.getListImages();
                   }
               }
                if (list!=null&&list.size() > 0) {
                    imageUrl = Constants.SERVER + "FILE" + list.get(0).getUrl();
                }
            }
            // Called even when no image was found, with an empty URL, so a reused row drops the
            // previous order's picture.
            ImageLoader.getInstance().displayImage(imageUrl,
                    viewHolder.orderServiceImage, Constants.imegeServiceOptions);


            // An order with no service links throws here, and the catch blanks the row.
            XzOrdersServicesLink servicelink = servicesLinks.get(0);
            if(servicelink.getXzService()!=null) {
                XzService service = servicelink.getXzService();
                // The title is the service name followed by the seller's shop name in parentheses;
                // a missing seller, shop or name throws and blanks the row.
                viewHolder.orderShopName.setText(service.getServicename() + "(" + orderList.get(position).getSellerUser().getUserShop().getShopname().toString() + ")");
                viewHolder.orderSerivceContent.setText(service.getServicedesc());
                // The creation time shows as year-month-day with 24-hour time to the second.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                viewHolder.orderServiceTime.setText(sdf.format(orderList.get(position).getOrdercreatetime()));
            }else{
                XzCustom service = servicelink.getXzCustomBid().getXzCustom();
                viewHolder.orderShopName.setText(service.getCustomname() + "(" + orderList.get(position).getSellerUser().getUserShop().getShopname().toString() + ")");
                viewHolder.orderSerivceContent.setText(service.getCustomdesc());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                viewHolder.orderServiceTime.setText(sdf.format(orderList.get(position).getOrdercreatetime()));
            }
			// getOrderamount must be non-null; its toString is shown as is, with no currency
			// formatting.
			viewHolder.orderServicePrice.setText(orderList.get(position).getOrderamount().toString());
			// recycled rows may carry hidden buttons from another order status
			viewHolder.order_left_btn.setVisibility(View.VISIBLE);
			viewHolder.order_right_btn.setVisibility(View.VISIBLE);
			// Status 1 offers cancel and pay, 2 only cancel on the right, 3 refund and confirm,
			// and 4 either a rating button or nothing. The buttons only post messages; the Handler
			// decides the action from the message's what and orderStatus.
			if (1 == (orderList.get(position).getOrderstatus())) {
				viewHolder.order_left_btn.setText("取消订单");
				viewHolder.order_right_btn.setText("付款");
				viewHolder.orderStatusText.setText("待付款");
			} else if (2 == (orderList.get(position).getOrderstatus())) {
				viewHolder.order_left_btn.setVisibility(View.INVISIBLE);
				viewHolder.order_right_btn.setText("取消订单");
				viewHolder.order_right_btn.setVisibility(View.VISIBLE);
				viewHolder.orderStatusText.setText("等待服务.");
			} else if (3 == (orderList.get(position).getOrderstatus())) {
				viewHolder.order_left_btn.setText("退款");
				viewHolder.order_right_btn.setText("确认");
				viewHolder.orderStatusText.setText("待确认.");
			} else if (4 == (orderList.get(position).getOrderstatus())) {
				viewHolder.order_left_btn.setVisibility(View.INVISIBLE);
				// An isPj of 0 shows the completed text with only the rating button; any other
				// value hides both buttons and shows the rated text.
				if (orderList.get(position).getIsPj() == 0) {
					viewHolder.orderStatusText.setText("已完成.");
					viewHolder.order_right_btn.setText("评价");
				} else {
					viewHolder.order_right_btn.setVisibility(View.INVISIBLE);
					viewHolder.orderStatusText.setText("已评价.");
				}
			}
			
			// Listeners are set again on each bind, so a reused view acts on its current position,
			// captured through the final parameter.
			viewHolder.order_info_layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// orderList is read when the tap happens, not at bind time, so a list swapped
					// through setOrderList before the tap yields the order now at that position.
					bundle.putString("orderId", orderList.get(position).getId());
					Intent intent = new Intent(context, MyOrderDetailActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});

			viewHolder.order_left_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// what 1 marks the left button and 2 the right. Both messages carry the id,
					// the amount under the key "mount", the row position, and the status as a
					// string.
					Message msg=new Message();
					msg.what=1;
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderList.get(position).getId());
					bundle.putDouble("mount",orderList.get(position).getOrderamount());
					bundle.putInt("position",position);
					bundle.putString("orderStatus",orderList.get(position).getOrderstatus().toString());
					msg.setData(bundle);
					orderHandler.sendMessage(msg);
				}
			});
			viewHolder.order_right_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Message msg=new Message();
					msg.what=2;
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderList.get(position).getId());
					bundle.putDouble("mount",orderList.get(position).getOrderamount());
					bundle.putInt("position",position);
					bundle.putString("orderStatus",orderList.get(position).getOrderstatus().toString());
					msg.setData(bundle);
					orderHandler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			ImageLoader.getInstance().displayImage("", viewHolder.orderServiceImage, Constants.imegeServiceOptions);
			viewHolder.orderShopName.setText("");
			viewHolder.orderSerivceContent.setText("");
			viewHolder.orderServiceTime.setText("");
			viewHolder.orderServicePrice.setText("");
			viewHolder.orderStatusText.setText("");
			viewHolder.order_left_btn.setVisibility(View.INVISIBLE);
			viewHolder.order_right_btn.setVisibility(View.INVISIBLE);
			viewHolder.order_info_layout.setOnClickListener(null);
		}
		return convertView;
	}
	/**
	 * Kept as each row's tag; being nested, its private fields are still reachable from the
	 * adapter.
	 */
	protected static class MyOrderHolder {
		private ImageView orderServiceImage;
        private TextView orderStatusText;
		private TextView orderShopName;
		private TextView orderSerivceContent;
		private TextView orderServiceTime;
		private TextView orderServicePrice;
		private TextView order_left_btn;
		private TextView order_right_btn;
		private LinearLayout order_info_layout;
	}	
}
