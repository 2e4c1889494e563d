/*
 * Shows the cart rows stored in the local greenDAO table as a pull-to-refresh list with a
 * swipe-left delete. The user can tick rows, change quantities and send the ids of the ticked rows
 * to order submission. onAttach gets the DAO session, and onCreateView then builds the list, so
 * the session must exist before getDataList runs. The adapter binds rows from cartList and hands
 * its button clicks and checkbox changes back to this fragment, which updates cartList and
 * refreshes the cartRealamount total, mostly through calPrice. cartList is the data shared by the
 * adapter, the totals and the submit step, and mapVH links bound positions to their view holders
 * for select-all.
 */
package com.lanvevex.xiangzhao.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.lanvevex.xiangzhao.activity.MainActivity;
import com.lanvevex.xiangzhao.activity.OrderSubmitActivity;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.db.DaoSession;
import com.lanvevex.xiangzhao.db.ShoppingCart;
import com.lanvevex.xiangzhao.db.ShoppingCartDao;
import com.lanvevex.xiangzhao.model.CartServiceBean;
import com.lanvevex.xiangzhao.model.ListViewItemBean;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.view.PullToRefreshSwipMenuListView;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 */
public class ShoppingCartFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {

	/**
	 * Set in onAttach by casting the host context, so any host that is not a MainActivity throws
	 * ClassCastException there.
	 */
	private MainActivity mainActivity;
	public TextView tvBarTitle;
	private PullToRefreshSwipMenuListView myRefreshListView;
	private SwipeMenuListView myListView;
	private ShoppingCartAdapter shoppingCartAdapter;
	/**
	 * The in-memory copy of the cart table that the adapter, calPrice and onClick all read;
	 * positions in it are the list positions.
	 */
	private List<CartServiceBean> cartList =new ArrayList<CartServiceBean>();
    private CheckBox allCheckBox;
	private TextView cartRealamount;
    private double cartPriceSum=0;
    private DaoSession daoSession;
    public  ImageButton btnAdd;
    /**
     * Position to holder, filled each time a row is bound; because holders are recycled, one
     * holder can sit under several positions, and the map is cleared whenever rows are removed or
     * reloaded.
     */
    public Map<Integer, ShoppingCartAdapter.ViewHolder> mapVH =new HashMap<Integer,  ShoppingCartAdapter.ViewHolder>() ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();
    }
	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

		// With a null parent, the root layout params of the inflated layout are not applied.
		View view = inflater.inflate(R.layout.fragment_shoppingcart,null);
		initMainActivityBar(view);
		initCustomListView(view);
        allCheckBox = (CheckBox) view.findViewById(R.id.allCheck);
        // The select-all box has its own listener, separate from the fragment's onCheckedChanged,
        // which acts only on the row checkboxes by id.
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking sets every row ticked and shows the full sum from calPrice; unticking
                // shows "0" directly, since no row is left ticked.
                if (isChecked){
                    shoppingCartAdapter.updateAllItemCheckBox(true);
                    cartRealamount.setText(calPrice()+"");
                }else{
                    shoppingCartAdapter.updateAllItemCheckBox(false);
                    cartRealamount.setText("0");
                }

            }
        });

		return view;
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mainActivity = (MainActivity) context;
        // Called after super.onAttach, so getActivity already returns the host here.
        daoSession=MyApplication.getDaoSession(getActivity());
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //初始化主界面标题
	public void initMainActivityBar(View view) {
		tvBarTitle = (TextView) view.findViewById(R.id.tv_title_bar_text);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText("购物车");

	}

    //初始化下拉框以及列表框
	public void initCustomListView(View view){

        // The footer total and the submit button sit in the fragment layout, outside the list
        // rows.
        myRefreshListView = (PullToRefreshSwipMenuListView)view.findViewById(R.id.shoppingCartListview);
        cartRealamount = (TextView)view.findViewById(R.id.cart_realamount);
        view.findViewById(R.id.cart_submit_btn).setOnClickListener(this);
        // The swipe menu and adapter go on the inner list view, while refresh mode and refresh
        // callbacks stay on the wrapper.
        myListView = (SwipeMenuListView) myRefreshListView.getRefreshableView();
        // Each row gets a single menu item, so it has index 0, which is the case onMenuItemClick
        // handles.
        SwipeMenuCreator creator = new SwipeMenuCreator(){
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(AppUtils.dip2px(getActivity(),60));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        myListView.setMenuCreator(creator);
        // Rows open their menu only when swiped toward the left.
        myListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        myListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // The delete goes by serviceId, so every table row with that id is removed, while
                // only the one list entry at this position is dropped.
                switch (index) {
                    case 0:
                        // The row leaves the list and the local table. The holder map is rebuilt
                        // as the rows are bound again, and the total is that of the ticked rows left.
                        daoSession.getShoppingCartDao().queryBuilder().where(ShoppingCartDao.Properties.ServiceId.eq(cartList.get(position).getServiceId())).buildDelete().executeDeleteWithoutDetachingEntities();
                        // The row leaves cartList before calPrice runs, so a ticked row's total
                        // drops out of the footer, for example 60 + 30 with the 30 row deleted
                        // shows 60.0.
                        cartList.remove(position);
                        mapVH.clear();

                        // 计算实付金额(总价)
                        cartRealamount.setText(calPrice()+"");
						// 刷新页面adapter
                        shoppingCartAdapter.notifyDataSetChanged();
                        break;
                }

                // false : close the menu; true : not close the menu
                return false;
            }

        });

		// 定义数据集
		cartList =new ArrayList<CartServiceBean>();
		// daoSession is already set in onAttach by this point. Nothing is ticked yet, so the
		// total shows 0.0.
		getDataList();
		cartRealamount.setText(calPrice()+"");
		// 定义适配器
		shoppingCartAdapter = new ShoppingCartAdapter(getActivity());
        // The fragment is the handler for both quantity buttons and the row checkboxes; onClick
        // and onCheckedChanged tell them apart by view id.
        shoppingCartAdapter.setOnAddNum(this);
        shoppingCartAdapter.setOnReduceNum(this);
        shoppingCartAdapter.setOnCheckBoxListener(this);
		// 给列表指定适配器
		myListView.setAdapter(shoppingCartAdapter);

        //设置刷新模式,仅下拉刷新
        myRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Refresh rebuilds cartList from the table, so only values stored there come back; the
        // quantities and ticks kept in cartList are not written to the table by this code.
        myRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Label of the current date and time, shown under the pull header as the last
                // update.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Clearing first is required because getDataList only appends; without it every
                // refresh would duplicate all rows.
                cartList.clear();
                mapVH.clear();
                getDataList();
                cartRealamount.setText(calPrice()+"");
                shoppingCartAdapter.notifyDataSetChanged();
                // Ends the pull animation; the list is already rebound at this point.
                refreshView.onRefreshComplete();
            }
        });
	}

    //计算实付金额
    private double calPrice(){
        // Uses the stored per-row totals, so the quantity setters must update servicePriceTotal
        // before this runs.
        double listSumPrice=0;
        // Sums the totals of the ticked items. None ticked gives 0.
        for(CartServiceBean csb:cartList){
            if(csb.isChecked()){
                listSumPrice=listSumPrice+csb.getServicePriceTotal();
            }
        }
        return listSumPrice;
    }
	//获取购物车数据
    public void getDataList(){
        // A query with no where clause, so every stored cart row is loaded.
        QueryBuilder<ShoppingCart> cartQueryBuilder=daoSession.getShoppingCartDao().queryBuilder();
        Query<ShoppingCart> cartQuery = cartQueryBuilder.build();
        List<ShoppingCart> shoppingCarts = cartQuery.list();
        // Copies each table row into a new CartServiceBean, so later changes to quantity or ticks
        // affect only the bean.
        for(int i=0;i<shoppingCarts.size();i++){
            ShoppingCart sc=shoppingCarts.get(i);
            CartServiceBean csb=new CartServiceBean();
            csb.setServiceId(sc.getServiceId());
            csb.setSerivceImage(sc.getSerivceImage());
            csb.setServiceName(sc.getServiceName());
            csb.setServicePrice(sc.getServicePrice());
            csb.setServiceSellNum(sc.getServiceSellNum());
            csb.setServicePriceUnit(sc.getServicePriceUnit());
            csb.setServiceLableUnit(sc.getServiceLableUnit());
            // The row total is price times count, for example 25 × 3 = 75.
            csb.setServicePriceTotal(sc.getServicePrice()*sc.getServiceSellNum());
            // cartPriceSum and cartList are only added to in this method, not reset. The total
            // is read after all the setters have run.
            cartPriceSum=cartPriceSum+csb.getServicePriceTotal();
            cartList.add(csb);
        }
    }


	// 适配器
	class ShoppingCartAdapter extends BaseAdapter {

		/**
		 * Kept only from the constructor argument; row inflation uses layoutInflater.
		 */
		private Context context;
		private LayoutInflater layoutInflater;
        /**
         * Shared by every row; the tag set during binding tells the handler which row was clicked.
         */
        private View.OnClickListener onAddNum;
        private View.OnClickListener onReduceNum;
        private CompoundButton.OnCheckedChangeListener onCheckBoxListener;

        public void setOnCheckBoxListener(CompoundButton.OnCheckedChangeListener onCheckBoxListener){
            this.onCheckBoxListener=onCheckBoxListener;
        }

        public void setOnAddNum(View.OnClickListener onAddNum) {
           this.onAddNum = onAddNum;
        }

        public void setOnReduceNum(View.OnClickListener onReduceNum) {
            this.onReduceNum = onReduceNum;
        }

        public ShoppingCartAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() { return cartList.size(); }

		@Override
		public Object getItem(int i) { return cartList.get(i); }

		/**
		 * The id is just the position, which changes after a delete.
		 */
		@Override
		public long getItemId(int i) { return i; }

		@Override
		public View getView(int position, View convertView,  ViewGroup parent) {

			// A fresh bean on every bind, so each button and checkbox tag holds the position and
			// holder of its latest binding.
			ListViewItemBean lvib=new ListViewItemBean();
			 ViewHolder viewHolder;

			// Listeners are attached only when a row view is first inflated; recycled views keep
			// them and get new tags below.
			if (convertView == null) {
				 convertView = layoutInflater.inflate(R.layout.item_list_shoppingcart, null);
				 viewHolder = new ViewHolder();
				 viewHolder.cartServiceImage = (ImageView) convertView.findViewById(R.id.cart_service_image);
				 viewHolder.cartServiceName = (TextView) convertView.findViewById(R.id.cart_service_name);
                 viewHolder.cartServiceLable = (TextView) convertView.findViewById(R.id.cart_service_lable);
				 viewHolder.cartServicePrice = (TextView) convertView.findViewById(R.id.cart_service_price);
                 viewHolder.cartServiceNum = (TextView) convertView.findViewById(R.id.cart_service_num);
                 viewHolder.cartServicePriceSum=(TextView)convertView.findViewById(R.id.cart_service_priceSum);
                 viewHolder.cartServicePriceunit = (TextView) convertView.findViewById(R.id.cart_service_priceunit);
                 viewHolder.checkBox =(CheckBox)convertView.findViewById(R.id.checkBox);
                 viewHolder.cartServiceReduceBtn=(ImageButton) convertView.findViewById(R.id.cart_service_reduce_btn);
                 viewHolder.cartServiceAddBtn =(ImageButton) convertView.findViewById(R.id.cart_service_add_btn);
                 viewHolder.cartServiceReduceBtn.setOnClickListener(onReduceNum);
                 viewHolder.cartServiceAddBtn.setOnClickListener(onAddNum);
                 // Set once per holder, so setChecked during binding also reaches the fragment's
                 // onCheckedChanged.
                 viewHolder.checkBox.setOnCheckedChangeListener(onCheckBoxListener);
				 convertView.setTag(viewHolder);
			}else{
				 // Reused row view; its holder comes back from the view tag.
				 viewHolder = (ViewHolder) convertView.getTag();
			}
            // Image loading goes through the shared ImageLoader with the app's service image
            // options.
            ImageLoader.getInstance().displayImage(cartList.get(position).getSerivceImage(),viewHolder.cartServiceImage, Constants.imegeServiceOptions);
            viewHolder.cartServiceName.setText(cartList.get(position).getServiceName());
            viewHolder.cartServicePriceSum.setText(cartList.get(position).getServicePriceTotal()+"");
            viewHolder.cartServiceLable.setText((cartList.get(position).getServiceLableUnit()));
            viewHolder.cartServicePrice.setText(cartList.get(position).getServicePrice()+"");
            viewHolder.cartServicePriceunit.setText(cartList.get(position).getServicePriceUnit()+"");
            viewHolder.cartServiceNum.setText(cartList.get(position).getServiceSellNum()+"");
            // The tag beans must hold the current position before setChecked below fires the
            // listener, or the change would go to the row that last used this view.
            lvib.setPosition(position);
            lvib.setViewItem(viewHolder);
            //在处理点击事件时，通过这个全局变量，拿到被点击的item，进行操作。
            viewHolder.cartServiceAddBtn.setTag(lvib);
            viewHolder.cartServiceReduceBtn.setTag(lvib);
            // Set ahead of setChecked on the next line, so the callback that follows reads this
            // row's position.
            viewHolder.checkBox.setTag(lvib);
            // Bringing the box in line with the bean writes the same value back through
            // onCheckedChanged; the holder is then stored in mapVH under this position.
            viewHolder.checkBox.setChecked(cartList.get(position).isChecked());
            //点击添加或者减少的时候更新购物车的数量
            mapVH.put(position,viewHolder);
			return convertView;
		}

        /**
         * The beans are updated first and then every bound checkbox; each box that changes state
         * fires onCheckedChanged, which recomputes the footer.
         */
        private void updateAllItemCheckBox(boolean isChecked){
            for(CartServiceBean csb:cartList){
                csb.setChecked(isChecked);
            }
            // Boxes of rows not yet bound take their state from the beans at their next bind.
            for(Integer i:mapVH.keySet()){
                ShoppingCartAdapter.ViewHolder vh =mapVH.get(i);
                vh.checkBox.setChecked(isChecked);
            }
        }


		/**
		 * Fields are private but read straight from the outer fragment's onClick, which an inner
		 * class of the same file can do.
		 */
		protected class ViewHolder {
			private ImageView cartServiceImage;
			private TextView cartServiceName;
			private TextView cartServiceLable;
			private TextView cartServicePrice;
            private TextView cartServiceNum;
            private TextView cartServicePriceSum;
            private TextView cartServicePriceunit;
            private CheckBox checkBox;
            private ImageButton cartServiceReduceBtn;
            private ImageButton cartServiceAddBtn;
		}
	}


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the ListViewItemBean from the latest bind.
        Object tag = buttonView.getTag();
        switch (buttonView.getId()) {
            case R.id.checkBox:
                // Only boxes tagged by getView are handled; a missing or foreign tag leaves the
                // data as it is.
                if (tag != null && tag instanceof ListViewItemBean) {
                    ListViewItemBean listViewItemBean =(ListViewItemBean)tag;
                    int position=listViewItemBean.getPosition();
                    //更新合计
                    cartList.get(position).setChecked(isChecked);
                    // The footer comes from the whole list, not from the old footer plus or minus
                    // one row.
                    cartRealamount.setText(calPrice()+"");
                }
                break;
        }
    }
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        switch (v.getId()) {
            // Collects ids from cartList rather than the views, so rows that are ticked but
            // scrolled out of sight are still included.
            case R.id.cart_submit_btn:
                // 通过界面发现商品ID集合,
                Intent intent=new Intent(getActivity(),OrderSubmitActivity.class);
                // The ids of the ticked rows, in list order.
                List<String> serviceIds=new ArrayList<String>();
                for(int i=0;i<cartList.size();i++){
                    if(cartList.get(i).isChecked()){
                        serviceIds.add(cartList.get(i).getServiceId());
                    }
                }
                //将字符拷贝给bundle
                Bundle bundle=new Bundle();
                // A zero-length array lets toArray return a new String array of the list's size;
                // it is empty when nothing is ticked.
                bundle.putStringArray("serviceIds",serviceIds.toArray(new String[0]));
                //将购物车中的商品ID带给下单界面
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Lowers the count down to a floor of 1; a row at 1 stays unchanged, with no change to
            // its text or the footer.
            case R.id.cart_service_reduce_btn:
                if (tag != null && tag instanceof ListViewItemBean) {
                    ListViewItemBean listViewItemBean =(ListViewItemBean)tag;
                    int position=listViewItemBean.getPosition();
                    // The holder from the tag is the one bound to this position, so its text views
                    // are updated in place without a rebind.
                    ShoppingCartAdapter.ViewHolder vh =(ShoppingCartAdapter.ViewHolder)listViewItemBean.getViewItem();
                    //更新数量
                    int num=cartList.get(position).getServiceSellNum();
                    //小于1的时候不能再减
                    if(num>1){
                        // For example price 30 and count 3 gives count 2, row total 60, and
                        // calPrice then sums the ticked rows again.
                        num=num-1;
                        vh.cartServiceNum.setText(num+"");
                        //更新总计
                        vh.cartServicePriceSum.setText((cartList.get(position).getServicePrice()*num)+"");
                        cartList.get(position).setServiceSellNum(num);
                        //更新本地合计信息金额
                        cartList.get(position).setServicePriceTotal(cartList.get(position).getServicePrice()*num);
                        cartRealamount.setText(calPrice()+"");
                    }

                }
                break;
            // Raising the count has no upper limit.
            case R.id.cart_service_add_btn:
                if (tag != null && tag instanceof ListViewItemBean) {
                    ListViewItemBean listViewItemBean =(ListViewItemBean)tag;
                    // Position and holder come from the tag as for the reduce button.
                    int position=listViewItemBean.getPosition();
                    ShoppingCartAdapter.ViewHolder vh =(ShoppingCartAdapter.ViewHolder)listViewItemBean.getViewItem();
                    Log.i("Fragment---",vh.checkBox.isChecked()+"");
                    //更新数量
                    int num=cartList.get(position).getServiceSellNum();
                    // For example price 30 and count 2 gives count 3 and row total 90.
                    num=num+1;
                    vh.cartServiceNum.setText(num+"");
                    //更新总计
                    vh.cartServicePriceSum.setText((cartList.get(position).getServicePrice()*num)+"");
                    cartList.get(position).setServiceSellNum(num);
                    // If the row is not ticked, ticking it fires onCheckedChanged, which
                    // recomputes the footer through calPrice, so the whole new row total is added.
                    // If it is already ticked, one unit price is added to the number shown, for
                    // example footer 90.0 plus 30 shows 120.0.
                    cartList.get(position).setServicePriceTotal(cartList.get(position).getServicePrice()*num);
                    //更新最终价格
                    //判断选中状态,未选中时选中并加上该项总计,已选中时只加上单价
                    if(!vh.checkBox.isChecked()){
                        //未选中时应该改成选中状态
                        vh.checkBox.setChecked(true);
                    }else{
                        //已经是选中状态直接更新金额
                        cartRealamount.setText(Double.parseDouble(cartRealamount.getText().toString().trim()) +
                                (cartList.get(position).getServicePrice()) + "");
                    }
                }
                // Views with other ids fall through the switch without effect.
                break;
        }
    }
}
