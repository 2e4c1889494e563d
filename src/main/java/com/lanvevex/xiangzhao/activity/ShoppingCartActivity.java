/*
 * Shows the cart rows kept in the local greenDAO table as a pull-to-refresh list with a swipe-left
 * delete item, and keeps a shown total for the ticked rows. getDataList copies each stored row
 * into cartList. The inner adapter reads cartList for every row, and the checkbox and click
 * handlers change it by position. Each bound row's holder is recorded in mapVH by position. Each
 * row's buttons and checkbox carry a ListViewItemBean tag holding that position and holder, so the
 * activity's own onClick and onCheckedChanged can find the row. Submitting passes the ticked ids
 * to OrderSubmitActivity.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.db.DaoSession;
import com.lanvevex.xiangzhao.db.ShoppingCart;
import com.lanvevex.xiangzhao.db.ShoppingCartDao;
import com.lanvevex.xiangzhao.model.CartServiceBean;
import com.lanvevex.xiangzhao.model.ListViewItemBean;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.view.PullToRefreshSwipMenuListView;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for the submit button and for every row's add, reduce and checkbox widgets;
 * it hands itself to the adapter, which wires those widgets as rows are inflated.
 */
public class ShoppingCartActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	private PullToRefreshSwipMenuListView myRefreshListView;
	private SwipeMenuListView myListView;
	private ShoppingCartAdapter shoppingCartAdapter;
	/**
	 * Data behind the list; its positions match adapter positions, and every handler indexes it
	 * with the position taken from a view tag.
	 */
	private List<CartServiceBean> cartList = new ArrayList<CartServiceBean>();
	private DaoSession daoSession;
	public TextView tvBarTitle;
	public ImageButton btnAdd;
	private double cartPriceSum = 0d;
	private CheckBox allCheckBox;
	
	//商品总价
	private TextView cartRealamount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcart);
		// The session must exist before initCustomListView, since getDataList queries it there.
		daoSession =MyApplication.getDaoSession(ShoppingCartActivity.this);
		initMainActivityBar();
		initCustomListView();
		
		// Wired after initCustomListView because its listener uses the adapter and the total label
		// created there.
		allCheckBox = (CheckBox)findViewById(R.id.allCheck);
		allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking all makes calPrice the sum of every row total, so rows of 50 and 30 show
				// 80.0; clearing shows 0 directly, since no row stays ticked.
				if(isChecked){
					shoppingCartAdapter.updateAllItemCheckBox(true);
					cartRealamount.setText(""+calPrice());
				}else{
					shoppingCartAdapter.updateAllItemCheckBox(false);
					cartRealamount.setText("0");
				}
			}
		});
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("购物车");
	}

	public void initCustomListView() {
		myRefreshListView = (PullToRefreshSwipMenuListView) findViewById(R.id.shoppingCartListview);
		cartRealamount = (TextView)findViewById(R.id.cart_realamount);
		// The submit click is handled in this activity's onClick.
		findViewById(R.id.cart_submit_btn).setOnClickListener(this);
		myListView = (SwipeMenuListView) myRefreshListView.getRefreshableView();
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(ShoppingCartActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(AppUtils.dip2px(ShoppingCartActivity.this, 60));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(16);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};
		// set MenuCreator
		myListView.setMenuCreator(creator);
		
		// set SwipeDirection
		myListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		// set MenuItemClickListener
		myListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item the creator adds.
				switch (index) {
				case 0:// 删除
					// The row leaves the list and the local table. mapVH is refilled as the rows
					// are bound again; calPrice sums the ticked rows left.
					daoSession.getShoppingCartDao().queryBuilder().where(ShoppingCartDao.Properties.ServiceId.eq(cartList.get(position).getServiceId())).buildDelete().executeDeleteWithoutDetachingEntities();
					cartList.remove(position);
					mapVH.clear();
					cartRealamount.setText(""+calPrice());
					shoppingCartAdapter.notifyDataSetChanged();
					break;
				}
				return false;
			}
		});
		// Starts from an empty list so the first load only holds rows from the table.
		cartList = new ArrayList<CartServiceBean>();
		getDataList();
		// Nothing is ticked yet, so this shows 0.0.
		cartRealamount.setText(""+calPrice());
		shoppingCartAdapter = new ShoppingCartAdapter(ShoppingCartActivity.this);
		// The adapter attaches these listeners to each newly inflated row, so they must be set
		// before the list first draws.
		shoppingCartAdapter.setOnAddNum(this);
		shoppingCartAdapter.setOnReduceNum(this);
		shoppingCartAdapter.setOnCheckBoxListener(this);
		myListView.setAdapter(shoppingCartAdapter);
		// Only a pull down from the top starts a refresh.
		myRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		myRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the refresh time with date and abbreviated names.
				String label = DateUtils.formatDateTime(ShoppingCartActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The rows are rebuilt from the table, so every row comes back unticked with its
				// stored quantity; the holder map is emptied because its positions belong to the
				// old rows.
				cartList.clear();
				mapVH.clear();
				getDataList();
				cartRealamount.setText(""+calPrice());
				shoppingCartAdapter.notifyDataSetChanged();
				// The reload runs on this thread, so it is already done when the pull animation is
				// ended.
				refreshView.onRefreshComplete();
			}
		});

		
	}
	/**
	 * Sums the ticked rows; none ticked gives 0.0.
	 */
	private double calPrice(){
		double listSumPrice = 0d;
		for (CartServiceBean csb : cartList) {
			if (csb.isChecked()) {
				listSumPrice+=csb.getServicePriceTotal();
			}
		}
		return listSumPrice;
		
	}
	/**
	 * 获取数据库数据
	 */
	public void getDataList() {
		// Loads every stored row with no filter or order clause.
		Query<ShoppingCart> query = daoSession.getShoppingCartDao().queryBuilder().build();
		List<ShoppingCart> list = query.list();
		for (int i=0;i<list.size();i++) {
			ShoppingCart sc = list.get(i);
			CartServiceBean csb = new CartServiceBean();
			csb.setServiceId(sc.getServiceId());
			csb.setSerivceImage(sc.getSerivceImage());
			csb.setServiceName(sc.getServiceName());
			csb.setServicePrice(sc.getServicePrice());
			csb.setServiceSellNum(sc.getServiceSellNum());
			csb.setServicePriceUnit(sc.getServicePriceUnit());
			csb.setServiceLableUnit(sc.getServiceLableUnit());
			// Row total is unit price times quantity, e.g. 25 × 3 = 75.
			csb.setServicePriceTotal(sc.getServicePrice() * sc.getServiceSellNum());
			cartPriceSum+=csb.getServicePriceTotal();
			cartList.add(csb);
		}
	}

	/**
	 * Binds rows straight from the outer cartList and records each bound holder in the outer
	 * mapVH, so changes to cartList need notifyDataSetChanged to reach the screen.
	 */
	class ShoppingCartAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		private View.OnClickListener onReduceNum;
		private View.OnClickListener onAddNum;
		private CompoundButton.OnCheckedChangeListener onCheckBoxListener;
		
		public void setOnCheckBoxListener(CompoundButton.OnCheckedChangeListener onCheckBoxListener) {
			this.onCheckBoxListener = onCheckBoxListener;
		}

		public void setOnAddNum(View.OnClickListener onAddNum) {
			this.onAddNum = onAddNum;
		}

		public void setOnReduceNum(View.OnClickListener onReduceNum) {
			this.onReduceNum = onReduceNum;
		}

		public ShoppingCartAdapter(Context context) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return cartList.size();
		}

		@Override
		public Object getItem(int position) {
			return cartList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift after a delete.
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			ViewHolder viewHolder = null;
			ListViewItemBean lvib = new ListViewItemBean();
			// Listeners are attached only when a row is inflated; recycled rows keep them, while
			// their tags are reset below on each bind.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_list_shoppingcart, null);
				viewHolder = new ViewHolder();
				viewHolder.cartServiceImage = (ImageView) convertView.findViewById(R.id.cart_service_image);
				viewHolder.cartServiceName = (TextView) convertView.findViewById(R.id.cart_service_name);
				viewHolder.cartServiceLable = (TextView) convertView.findViewById(R.id.cart_service_lable);
				viewHolder.cartServicePrice = (TextView) convertView.findViewById(R.id.cart_service_price);
				viewHolder.cartServiceNum = (TextView) convertView.findViewById(R.id.cart_service_num);
				viewHolder.cartServicePriceSum = (TextView) convertView.findViewById(R.id.cart_service_priceSum);
				viewHolder.cartServicePriceunit = (TextView) convertView.findViewById(R.id.cart_service_priceunit);
				viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
				viewHolder.cartServiceReduceBtn = (ImageButton) convertView.findViewById(R.id.cart_service_reduce_btn);
				viewHolder.cartServiceAddBtn = (ImageButton) convertView.findViewById(R.id.cart_service_add_btn);

				viewHolder.cartServiceReduceBtn.setOnClickListener(onReduceNum);
				viewHolder.cartServiceAddBtn.setOnClickListener(onAddNum);
				viewHolder.checkBox.setOnCheckedChangeListener(onCheckBoxListener);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(cartList.get(position).getSerivceImage(),
					viewHolder.cartServiceImage, Constants.imegeServiceOptions);

			viewHolder.cartServiceName.setText(cartList.get(position).getServiceName());

			viewHolder.cartServicePriceSum.setText("" + cartList.get(position).getServicePriceTotal());

			viewHolder.cartServiceLable.setText(cartList.get(position).getServiceLableUnit());

			viewHolder.cartServicePrice.setText("" + cartList.get(position).getServicePrice());

			viewHolder.cartServicePriceunit.setText("" + cartList.get(position).getServicePriceUnit());

			viewHolder.cartServiceNum.setText("" + cartList.get(position).getServiceSellNum());

			// A fresh tag on each bind makes a recycled view's buttons and checkbox report the
			// position they now show, not the one they showed before.
			lvib.setPosition(position);
			lvib.setViewItem(viewHolder);
			viewHolder.cartServiceAddBtn.setTag(lvib);
			viewHolder.cartServiceReduceBtn.setTag(lvib);
			viewHolder.checkBox.setTag(lvib);
			// Runs after the tag is updated, so if this fires onCheckedChanged, it writes to the
			// current row's data.
			viewHolder.checkBox.setChecked(cartList.get(position).isChecked());
			// Keyed by position, so a later bind of the same position replaces the earlier holder.
			mapVH.put(position, viewHolder);
			return convertView;
		}

		/**
		 * Caches a row's child views so a recycled row skips the findViewById lookups.
		 */
		protected class ViewHolder{
			private ImageView cartServiceImage;
			private TextView cartServiceName;
			private TextView cartServiceLable;
			private TextView cartServicePrice;
			private TextView cartServicePriceSum;
			private TextView cartServicePriceunit;
			private TextView cartServiceNum;
			private ImageButton cartServiceReduceBtn;
			private ImageButton cartServiceAddBtn;
			private CheckBox checkBox;
		}

		/**
		 * Ticks or clears every row's data; the boxes touched are only those of the holders
		 * recorded in mapVH, that is, rows drawn so far (the others are bound from the data).
		 */
		private void updateAllItemCheckBox(boolean isChecked) {
			for (CartServiceBean csb : cartList) {
				csb.setChecked(isChecked);
			}
			Iterator<Integer> iterator = mapVH.keySet().iterator();
			while (iterator.hasNext()) {
				ShoppingCartAdapter.ViewHolder vh = mapVH.get(iterator.next());
				vh.checkBox.setChecked(isChecked);
			}
		}

	}
	/**
	 * Filled in getView and cleared on delete and refresh; updateAllItemCheckBox walks it to set
	 * the drawn boxes.
	 */
	public Map<Integer, ShoppingCartAdapter.ViewHolder> mapVH = new HashMap<Integer,ShoppingCartAdapter.ViewHolder>();

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Object obj = buttonView.getTag();
		ListViewItemBean listViewItemBean = null;
		int position = 0;

		switch (buttonView.getId()) {
		case R.id.checkBox:
			// A box without a ListViewItemBean tag is ignored.
			if (obj != null && obj instanceof ListViewItemBean) {
				listViewItemBean = (ListViewItemBean) obj;
				position = listViewItemBean.getPosition();
				cartList.get(position).setChecked(isChecked);
				cartRealamount.setText(""+calPrice());
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {

		int num = 0;
		int position = 0;
		ShoppingCartAdapter.ViewHolder vh = null;

		Object obj = v.getTag();
		ListViewItemBean listViewItemBean = null;
		switch (v.getId()) {
		case R.id.cart_submit_btn:
			Intent intent = new Intent(ShoppingCartActivity.this, OrderSubmitActivity.class);
			Bundle intentBundle = new Bundle();
			// Ids of the ticked rows in list order.
			List<String> serviceIds = new ArrayList<String>();
			for (int i=0;i<cartList.size();i++) {
				if (cartList.get(i).isChecked()) {
					serviceIds.add(cartList.get(i).getServiceId());
				}
			}
			// Sent as a String array under the key serviceIds; when nothing is ticked, the array
			// is empty.
			intentBundle.putStringArray("serviceIds",serviceIds.toArray(new String[0]));
			intent.putExtras(intentBundle);
			startActivity(intent);
			break;
			
		case R.id.cart_service_reduce_btn:
			if (obj != null && obj instanceof ListViewItemBean) {
				listViewItemBean = (ListViewItemBean) obj;
				position = listViewItemBean.getPosition();
				// The holder comes from the tag so the row's labels can be updated without
				// rebinding the list.
				vh = (ShoppingCartAdapter.ViewHolder) listViewItemBean.getViewItem();
				// 最少为1
				num = cartList.get(position).getServiceSellNum();
				// Quantity never drops below 1; at 1 the click does nothing. Example: price 25,
				// quantity 3 to 2, row total 50; if the row is ticked, the shown total falls by 25.
				if (num > 1) {
					num--;
					vh.cartServiceNum.setText("" + num);
					vh.cartServicePriceSum.setText("" + cartList.get(position).getServicePrice() * num);
					cartList.get(position).setServiceSellNum(num);
					// The stored row total is kept in step with the label, since calPrice reads it.
					cartList.get(position).setServicePriceTotal(cartList.get(position).getServicePrice() * num);
					cartRealamount.setText(""+calPrice());
				}
			}
			break;
			
		case R.id.cart_service_add_btn:
			if (obj != null && obj instanceof ListViewItemBean) {
				listViewItemBean = (ListViewItemBean) obj;
				position = listViewItemBean.getPosition();
				vh = (ShoppingCartAdapter.ViewHolder) listViewItemBean.getViewItem();
				Log.i("Fragment---", "" + vh.checkBox.isChecked());				
				num = cartList.get(position).getServiceSellNum();
				// No upper bound is applied to the quantity.
				num++;
				vh.cartServiceNum.setText("" + num);
				vh.cartServicePriceSum.setText("" + cartList.get(position).getServicePrice() * num);
				cartList.get(position).setServiceSellNum(num);
				cartList.get(position).setServicePriceTotal(cartList.get(position).getServicePrice() * num);
				// An unticked row gets ticked, which runs onCheckedChanged and sets the total by
				// calPrice with the new quantity already stored; a ticked row instead adds one
				// unit price to the number shown, so shown 75 with price 25 becomes 100.0.
				if (!vh.checkBox.isChecked()) {
					vh.checkBox.setChecked(true);
				}else{
					cartRealamount.setText(""+(Double.parseDouble(cartRealamount.getText().toString().trim())+cartList.get(position).getServicePrice()));
				}
			}
			break;
		}
	}
	
}
