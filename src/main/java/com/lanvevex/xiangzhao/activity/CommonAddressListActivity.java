/*
 * A screen that lists the current user's saved addresses, fetched from the "address/myAddressList"
 * endpoint, with pull-to-refresh and a title-bar button that opens the add screen. Each row's
 * default checkbox, edit link and delete link send a Message to CommonAddressHandler. The message
 * carries the row's position in a "pos" bundle entry, and the handler turns it into a default
 * update, the edit screen or a confirmed delete. Every callback reads and writes the shared
 * commonAddressList field, which the adapter also renders from. When started with the
 * "isSelectFlag" extra set to true, a row tap returns that address to the caller with result code
 * 100 instead.
 */
package com.lanvevex.xiangzhao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzUserAddress;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * 常用地址列表
 */
public class CommonAddressListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Pull-to-refresh wrapper; its inner ListView (commonAddressListView) holds the adapter, and
     * the wrapper's refreshing state is driven by the list request's onStart and onFinish.
     */
    private PullToRefreshListView commonAddressRefreshList;
    private ListView commonAddressListView;
    private CommonAddressListAdapter commonAddressListAdapter;

    private TextView tvBarTitle;
    private ImageButton btnBack;
    private ImageButton btnAdd;

    /**
     * Backing data for the adapter; a successful list request replaces the whole object, while
     * delete and default updates change it in place.
     */
    private ArrayList<XzUserAddress> commonAddressList;

    /**
     * Request codes for startActivityForResult; the edit screen is launched with the literal 1,
     * which equals ADD_ADDRESS_ACTIVITY_REQ_CODE, so its result is handled by the first branch of
     * onActivityResult.
     */
    private final int ADD_ADDRESS_ACTIVITY_REQ_CODE = 1;
    private final int EDIT_ADDRESS_ACTIVITY_REQ_CODE = 2;
    /**
     * Holds the delete confirmation dialog so the button listeners built in the same chained
     * expression can dismiss it.
     */
    private AlertDialog ad;

    /**
     * True when the caller opened this screen to pick an address; it is read once in onCreate and
     * decides both the row click behaviour and which row controls the adapter binds.
     */
    private boolean isSelectFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonaddress_list);

        // 获取传递过来的参数
        Intent intent = this.getIntent();
        // Missing intent or extras leave isSelectFlag at false, so the screen opens in normal
        // management mode.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                isSelectFlag = bundle.getBoolean("isSelectFlag", false);
            }
        }

        commonAddressRefreshList = (PullToRefreshListView) findViewById(R.id.commonaddress_list);

        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);

        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        btnAdd = (ImageButton) findViewById(R.id.ib_title_bar_add);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(this);

        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("常用地址");

        // The list starts empty so getCount returns 0 until the first response arrives.
        commonAddressListView = commonAddressRefreshList.getRefreshableView();
        commonAddressList = new ArrayList<>();

        // 获取地址数据
        getAddressDataList();

        // The adapter is created after the first request is started; the response handlers call
        // commonAddressListAdapter, so they rely on it being set by the time they run. The handler
        // passed here receives all row actions.
        commonAddressListAdapter = new CommonAddressListAdapter(CommonAddressListActivity.this, new CommonAddressHandler(CommonAddressListActivity.this));
        commonAddressListView.setAdapter(commonAddressListAdapter);

        // Only pulling down from the top reloads, and each pull re-runs the same request as the
        // initial load.
        commonAddressRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        commonAddressRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getAddressDataList();
            }
        });

        // Only in select mode do rows get a click listener; in normal mode a row tap does nothing
        // and the row's own controls are used instead.
        if (isSelectFlag) {
            tvBarTitle.setText("选择地址");
            commonAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The list-view position is one ahead of the data index, so one is subtracted:
                    // a tap at pos 1 returns commonAddressList.get(0).
                    XzUserAddress xzUserAddress = commonAddressList.get(pos - 1);
                    bundle.putSerializable("selectAddress", xzUserAddress);
                    intent.putExtras(bundle);
                    // Result code 100 with the address under "selectAddress" is what the calling
                    // screen receives before this one finishes.
                    CommonAddressListActivity.this.setResult(100, intent);
                    CommonAddressListActivity.this.finish();
                }
            });
        }

    }

    // 标题栏按钮点击：返回或新增地址
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_main_bar_back:
                CommonAddressListActivity.this.finish();
                break;

            // The add screen reports back through onActivityResult with
            // ADD_ADDRESS_ACTIVITY_REQ_CODE; the animation call must follow startActivityForResult
            // to apply to that transition.
            case R.id.ib_title_bar_add:
                // 新增地址
                Intent intent = new Intent(CommonAddressListActivity.this, CommonAddressAddActivity.class);
                startActivityForResult(intent, ADD_ADDRESS_ACTIVITY_REQ_CODE);
                // 打开抽屉
                overridePendingTransition(R.anim.open_from_bottom, 0);
                break;

            default:
                break;
        }
    }

    /**
     * 获取用户地址列表信息
     */
    private void getAddressDataList() {
        // The only parameter is the user id from the application object, so the server decides
        // which addresses belong to the list.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", myApplication.getUserId_2());

        AsyncHttpClientUtil.get("address/myAddressList", requestParams, null, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the pull-to-refresh header is always
                // closed even when parsing throws inside onSuccess.
                commonAddressRefreshList.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shows the refreshing header for loads not started by a pull, such as the initial
                // load and reloads after adding an address.
                commonAddressRefreshList.setRefreshing();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                // A null or blank body is ignored silently: no toast, no list change, only the
                // onFinish cleanup.
                if (res != null && !"".equals(res.trim())) {
                    try {
                        // 获取数据，使用fastjson将json字符串转换为List
                        JsonBean jb = JSON.parseObject(res, JsonBean.class);
                        if (jb != null) {
                            // Status "1" marks success; any other status shows the server's
                            // message and keeps the current rows.
                            if (jb.getStatus().equals("1")) {

                                // Replaces the field with a new parsed list rather than filling
                                // the old one; the adapter reads the field on every call, so
                                // notifyDataSetChanged is enough to show the new rows.
                                commonAddressList = (ArrayList<XzUserAddress>) JSON.parseArray(jb.getContent(), XzUserAddress.class);

                                // A non-empty list refreshes the rows; an empty one clears them
                                // and shows the no-data toast.
                                if (commonAddressList.size() > 0) {
                                    commonAddressListAdapter.notifyDataSetChanged();
                                } else {
                                    commonAddressListAdapter.notifyDataSetChanged();
                                    Toast.makeText(CommonAddressListActivity.this, "无数据", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(CommonAddressListActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        // Any exception during parsing or the cast, including a null status from
                        // the server, ends here with the same toast as a network failure.
                        Toast.makeText(CommonAddressListActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(CommonAddressListActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 删除地址记录
     */
    private void doDeleteAddress(final int pos) {
        // pos is the data index captured when the row was bound; the id is read now, before the
        // request starts.
        String addressId = commonAddressList.get(pos).getId();

        RequestParams requestParams = new RequestParams();
        requestParams.put("addressId", addressId);
        requestParams.put("userId", myApplication.getUserId_2());

        // Shows a blocking progress dialog for the request and removes the row locally only after
        // the server confirms, without reloading the whole list.
        AsyncHttpClientUtil.post("address/delete", requestParams, null, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                getBaseDialog().dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                getBaseDialog().setMessage("删除中...");
                getBaseDialog().show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                if (res != null && !"".equals(res.trim())) {
                    try {
                        // 使用fastjson解析返回数据
                        JsonBean jb = JSON.parseObject(res, JsonBean.class);
                        if (jb != null) {
                            if (jb.getStatus().equals("1")) {
                                // Removes by index, so it relies on commonAddressList still
                                // holding the same rows as when the delete was confirmed.
                                commonAddressList.remove(pos);
                                commonAddressListAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(CommonAddressListActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        Toast.makeText(CommonAddressListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(CommonAddressListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 更新为默认地址
     */
    private void doUpdateAddressDefault(final int pos) {
        // The request sends the chosen address id plus the user id; on success the local flags are
        // updated to match instead of reloading.
        String addressId = commonAddressList.get(pos).getId();

        RequestParams requestParams = new RequestParams();
        requestParams.put("addressId", addressId);
        requestParams.put("userId", myApplication.getUserId_2());

        AsyncHttpClientUtil.post("address/updateDefault", requestParams, null, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                getBaseDialog().dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                getBaseDialog().setMessage("数据更新中...");
                getBaseDialog().show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                if (res != null && !"".equals(res.trim())) {
                    try {
                        // 使用fastjson解析返回数据
                        JsonBean jb = JSON.parseObject(res, JsonBean.class);
                        if (jb != null) {
                            if (jb.getStatus().equals("1")) {

                                // Exactly one row ends up as default: with three rows and pos 2,
                                // the flags become 0, 0, 1, and every checkbox is rebound from
                                // these values.
                                for (int i = 0; i < commonAddressList.size(); i++) {
                                    if (i == pos) {
                                        commonAddressList.get(i).setIsdefault(1);
                                    } else {
                                        commonAddressList.get(i).setIsdefault(0);
                                    }
                                }

                                commonAddressListAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(CommonAddressListActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        Toast.makeText(CommonAddressListActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(CommonAddressListActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Orders addresses by isdefault ascending: a row with 0 compares before one with 1, and when
     * o1's flag is not greater the result is -1.
     */
    Comparator<XzUserAddress> sortComparator = new Comparator<XzUserAddress>() {
        @Override
        public int compare(XzUserAddress o1, XzUserAddress o2) {
            return o1.getIsdefault() > o2.getIsdefault() ? 1 : -1;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result counts only when the child returns code 100 with a "result" extra of "1"; then
        // the list is fetched again from the server.
        if (requestCode == ADD_ADDRESS_ACTIVITY_REQ_CODE) {
            if (100 == resultCode && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String result = bundle.getString("result");
                    if (result != null && "1".equals(result)) {
                        // 重新加载列表（setRefreshing不会触发刷新监听）
                        getAddressDataList();
                    }
                }
            }
        } else if (requestCode == ADD_ADDRESS_ACTIVITY_REQ_CODE) {
            if (100 == resultCode && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String result = bundle.getString("result");
                    if (result != null && "1".equals(result)) {
                        commonAddressRefreshList.setRefreshing();
                    }
                }
            }
        }

    }

    /**
     * 定义Adapter
     */
    class CommonAddressListAdapter extends BaseAdapter {
        /**
         * Context used only to obtain the inflater; rows are rendered straight from the outer
         * commonAddressList field.
         */
        private Context context;
        private LayoutInflater layoutInflater;
        private Handler myCustomHandler;

        /**
         * The handler is the single channel for row actions, so rows never call the request
         * methods directly.
         */
        public CommonAddressListAdapter(Context context, Handler handler) {
            this.context = context;
            this.myCustomHandler = handler;
            this.layoutInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // Reads the outer list's current size, so it follows the replacement done by a list
            // reload.
            return commonAddressList.size();
        }

        @Override
        public Object getItem(int i) {
            return commonAddressList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are plain positions and shift when a row is deleted.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates a row and caches its child views in a ViewHolder only when no recycled view
            // is given; otherwise the cached holder from the tag is reused.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_list_commonaddress, null);
                viewHolder = new ViewHolder();

                viewHolder.addressUserName = (TextView) view.findViewById(R.id.address_user_name);
                viewHolder.addressUserMobile = (TextView) view.findViewById(R.id.address_user_mobile);
                viewHolder.addressContent = (TextView) view.findViewById(R.id.address_content);
                viewHolder.checkboxDefault = (CheckBox) view.findViewById(R.id.checkbox_default);
                viewHolder.addressEdit = (TextView) view.findViewById(R.id.address_edit);
                viewHolder.addressDel = (TextView) view.findViewById(R.id.address_del);
                viewHolder.addressControl = (RelativeLayout) view.findViewById(R.id.address_control);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.addressUserName.setText(commonAddressList.get(position).getAddressusername());
            viewHolder.addressUserMobile.setText(commonAddressList.get(position).getAddressmobile());
            // The address line joins province, city, county and details with single spaces, in
            // that order.
            viewHolder.addressContent.setText(commonAddressList.get(position).getAddressprovince() + " "
                    + commonAddressList.get(position).getAddresscity() + " "
                    + commonAddressList.get(position).getAddresscounty() + " "
                    + commonAddressList.get(position).getAddressdetails());

            // In normal mode the checkbox shows and changes the default; in select mode it is
            // hidden and only edit and delete stay wired.
            if (!isSelectFlag) {
                // 复用的视图可能带有上一位置的监听器，先移除以免setChecked误触发
                viewHolder.checkboxDefault.setOnCheckedChangeListener(null);
                if (commonAddressList.get(position).getIsdefault() == 1) {
                    viewHolder.checkboxDefault.setChecked(true);
                } else {
                    viewHolder.checkboxDefault.setChecked(false);
                }

                viewHolder.checkboxDefault.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Only checking sends a message; unchecking a box makes no request, and
                        // the box stays unchecked until the next rebind.
                        if (b) {
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putInt("pos", position);
                            msg.setData(bundle);
                            myCustomHandler.sendMessage(msg);
                        }
                    }
                });

                // 编辑
                viewHolder.addressEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each listener captures its final position, so after recycling the newly
                        // set listener sends the row's current index.
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putInt("pos", position);
                        msg.setData(bundle);
                        myCustomHandler.sendMessage(msg);
                    }
                });

                // 删除
                viewHolder.addressDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message msg = new Message();
                        msg.what = 3;
                        Bundle bundle = new Bundle();
                        bundle.putInt("pos", position);
                        msg.setData(bundle);
                        myCustomHandler.sendMessage(msg);
                    }
                });
            } else {
                // Hiding the checkbox with GONE also removes its space from the row layout.
                viewHolder.checkboxDefault.setVisibility(View.GONE);
                // 编辑
                viewHolder.addressEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putInt("pos", position);
                        msg.setData(bundle);
                        myCustomHandler.sendMessage(msg);
                    }
                });

                // 删除
                viewHolder.addressDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message msg = new Message();
                        msg.what = 3;
                        Bundle bundle = new Bundle();
                        bundle.putInt("pos", position);
                        msg.setData(bundle);
                        myCustomHandler.sendMessage(msg);
                    }
                });
            }


            return view;
        }

        /**
         * Caches the row's child views so recycled rows skip repeated findViewById calls.
         */
        protected class ViewHolder {

            private TextView addressUserName;
            private TextView addressUserMobile;
            private TextView addressContent;
            private CheckBox checkboxDefault;
            private TextView addressEdit;
            private TextView addressDel;
            private RelativeLayout addressControl;
        }
    }


    /**
     * Handles the row messages: what 1 sets the default, 2 opens the edit screen, 3 asks before
     * deleting.
     */
    class CommonAddressHandler extends Handler {
        /**
         * Weak reference to the activity; the cases below call the outer activity's methods and
         * fields directly.
         */
        WeakReference<Activity> mActivityReference;

        CommonAddressHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A message without "pos" yields 0, which would act on the first address.
            final int position = msg.getData().getInt("pos");
            Activity activity = mActivityReference.get();

            switch (msg.what) {
                case 1:
                    // 处理默认地址的checkbox点击事件
                    doUpdateAddressDefault(position);
                    break;
                case 2:
                    // 编辑事件
                    Intent intent = new Intent(CommonAddressListActivity.this, CommonAddressEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("address", commonAddressList.get(position));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                    // 打开抽屉
                    overridePendingTransition(R.anim.open_from_bottom, 0);
                    break;
                case 3:
                    // The button labelled 取消 is set as the positive button and only closes the
                    // dialog; the negative button, labelled 确认, closes it and then starts the
                    // delete for the captured position.
                    ad = new AlertDialog.Builder(CommonAddressListActivity.this).setTitle("系统提示").setMessage("确定删除地址信息？")
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ad.dismiss();
                                }
                            }).setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ad.dismiss();
                                    doDeleteAddress(position);
                                }
                            }).show();
                    break;
                default:
                    break;
            }
        }
    }

}
