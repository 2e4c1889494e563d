/*
 * Shows one of four editors picked by the "textFromType" extra: a one-line text field (20), a
 * multi-line text area (21), a list of strings sent by the caller (22), or a category list loaded
 * from "catalog/catalogListAll" (23). The user's choice goes back to the caller as the
 * "textReturnValue" extra with result code 100. onCreate reads the extras and reveals only the
 * matching layout. In the text modes onClick returns the trimmed text through getEditTextValue.
 * The list modes hide the header buttons and return straight from a row tap or from the row's
 * image button. Those listeners share the listItems and textReturnValue fields with the activity.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzCatalog;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑
 */
public class FormEditActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Both buttons are hidden in the list modes 22 and 23, so they act only in the text modes 20
     * and 21.
     */
    private TextView formeditCancel, formeditSave; //头部取消、保存按钮
    private LinearLayout formeditLayoutText, formeditLayoutTextarea;//文本输入布局  简介布局
    private EditText formeditText, formEditTextArea; //输入框
    private LinearLayout selectListViewContainer;  //下拉选择
    private ListView commonListView;  //下拉常用选择listview
    /**
     * Rows shown by the adapter and read by the row-tap listeners. Modes 22 and 23 each assign a
     * fresh list here before building the adapter from it, so a tapped position indexes the same
     * list the adapter displays.
     */
    private List<ItemFormeditStringBean> listItems = new ArrayList<ItemFormeditStringBean>();
    private RadioButton rb;

    /**
     * Starting text for modes 20 and 21; it is null when the caller omits the extra, which the
     * setSelection calls allow for.
     */
    private String textFromValue = ""; //接收传递过来的值
    /**
     * Set just before each setResult call. In mode 23 and from any row image button it has the
     * form "value:text".
     */
    private String textReturnValue = ""; //返回的值
    /**
     * Only 1 switches the field to a numeric keyboard. getInt returns 0 when the extra is missing,
     * so the layout's own input type is kept.
     */
    private int inputType = -1;  //定义输入类型
    private String textReturnKey = ""; //返回的key
    private TextView tv_title_bar_text;
    /**
     * In mode 23 it is compared with each catalog name, and every row whose name is equal starts
     * with the selected image.
     */
    private String defaultText = "";

    /**
     * Values other than 20–23 reveal no editor, and save then returns code 100 with an intent that
     * has no extras.
     */
    private int textFromType = 20; //Input - 20文本框  textarea - 21简介输入
    // -22 选择列表  -23分类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formedit);

        formeditCancel = (TextView) findViewById(R.id.formedit_cancel);
        formeditSave = (TextView) findViewById(R.id.formedit_save);
        tv_title_bar_text = (TextView) findViewById(R.id.tv_title_bar_text);
        tv_title_bar_text.setVisibility(View.VISIBLE);
        tv_title_bar_text.setText("编辑信息");
        formeditCancel.setOnClickListener(this);
        formeditSave.setOnClickListener(this);

        Intent intent = getIntent();
        // Callers must always send extras; the bundle is read below without a null check.
        Bundle bundle = intent.getExtras();
        textFromType = bundle.getInt("textFromType", 20);
        if (bundle.containsKey("defaultText")) {
            defaultText = bundle.getString("defaultText");
        }
        if (textFromType == 20) {
            //Input区域
            textFromValue = bundle.getString("textFromValue");
            inputType = bundle.getInt("inputType");

            formeditText = (EditText) findViewById(R.id.formedit_text);
            formeditLayoutText = (LinearLayout) findViewById(R.id.formedit_layout_text);
            formeditLayoutText.setVisibility(View.VISIBLE);
            formeditText.setText(textFromValue);
            if (inputType == 1) {
                formeditText.setInputType(InputType.TYPE_CLASS_NUMBER); //数字类型
            }
            // Puts the cursor after the existing text; a null starting value gives position 0.
            formeditText.setSelection(textFromValue != null ? textFromValue.length() : 0);

        } else if (textFromType == 21) {
            //textarea区域
            textFromValue = bundle.getString("textFromValue");

            formeditLayoutTextarea = (LinearLayout) findViewById(R.id.formedit_layout_textarea);
            formEditTextArea = (EditText) findViewById(R.id.formedit_textarea);
            formeditLayoutTextarea.setVisibility(View.VISIBLE);
            formEditTextArea.setText(textFromValue);
            formEditTextArea.setSelection(textFromValue != null ? textFromValue.length() : 0);

        } else if (textFromType == 22) {

            // In this mode a choice is made by tapping a row, so the header save and cancel
            // buttons are removed.
            formeditCancel.setVisibility(View.GONE); //Select区域
            formeditSave.setVisibility(View.GONE);

            // Required in mode 22: the loop below reads its size without a null check. Each string
            // serves as both the label and the returned value.
            ArrayList<String> selectList = bundle.getStringArrayList("selectList");
            selectListViewContainer = (LinearLayout) findViewById(R.id.formedit_layout_select_container);
            selectListViewContainer.setVisibility(View.VISIBLE);
            commonListView = (ListView) findViewById(R.id.formedit_select_listview);
            listItems = new ArrayList<ItemFormeditStringBean>();
            for (int i = 0; i < selectList.size(); i++) {
                ItemFormeditStringBean ifsb = new ItemFormeditStringBean();
                ifsb.setItemText(selectList.get(i));
                ifsb.setItemValue(selectList.get(i));
                listItems.add(ifsb);
            }
            ItemFormeditStringAdapter ifsAdapter = new ItemFormeditStringAdapter(this, listItems);
            commonListView.setAdapter(ifsAdapter);
            // A row tap returns the bare item value, here the same string as the label. The row's
            // image button instead returns "value:text".
            commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    textReturnValue = listItems.get(position).getItemValue();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("textReturnValue", textReturnValue);
                    intent.putExtras(bundle);
                    // Every return path in this activity uses result code 100, including the save
                    // button.
                    FormEditActivity.this.setResult(100, intent);
                    FormEditActivity.this.finish();
                    // Must follow finish() to apply to this close; the 0 means this activity gets
                    // no exit animation.
                    FormEditActivity.this.overridePendingTransition(R.anim.close_from_top, 0);
                }
            });
        } else if (textFromType == 23) {

            formeditCancel.setVisibility(View.GONE); //Select区域
            formeditSave.setVisibility(View.GONE);

            tv_title_bar_text.setText("选择分类");
            // Categories load asynchronously. The list container stays hidden unless a response
            // with status "1" arrives.
            AsyncHttpClientUtil.get("catalog/catalogListAll", null, null, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog opened here is closed in onFinish, which runs after both success
                    // and failure.
                    getBaseDialog().setMessage("数据加载中...");
                    getBaseDialog().show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    // A null or blank body is ignored with no message; the dialog still closes in
                    // onFinish.
                    if (res != null && !"".equals(res.trim())) {
                        try {
                            JsonBean jb = JSON.parseObject(res, JsonBean.class);
                            if (jb != null) {
                                // A null status throws here and ends in the catch block's "数据异常"
                                // toast, as does malformed JSON.
                                if (jb.getStatus().equals("1")) {
                                    ArrayList<XzCatalog> catalogList = (ArrayList<XzCatalog>) JSON.parseArray(jb.getContent(), XzCatalog.class);
                                    selectListViewContainer = (LinearLayout) findViewById(R.id.formedit_layout_select_container);
                                    selectListViewContainer.setVisibility(View.VISIBLE);
                                    commonListView = (ListView) findViewById(R.id.formedit_select_listview);
                                    listItems = new ArrayList<ItemFormeditStringBean>();
                                    for (int i = 0; i < catalogList.size(); i++) {
                                        ItemFormeditStringBean ifsb = new ItemFormeditStringBean();
                                        ifsb.setItemText(catalogList.get(i).getCatalogname());
                                        // The category id becomes the value and the name the
                                        // label. For example, id "7" named "Food" is later
                                        // returned as "7:Food".
                                        ifsb.setItemValue(catalogList.get(i).getId());
                                        // The pre-check is an exact string match on the name.
                                        // Several rows can be checked if names repeat.
                                        if (defaultText.equals(catalogList.get(i).getCatalogname())) {
                                            ifsb.setChecked(true);
                                        }
                                        listItems.add(ifsb);
                                    }
                                    ItemFormeditStringAdapter ifsAdapter = new ItemFormeditStringAdapter(FormEditActivity.this, listItems);
                                    commonListView.setAdapter(ifsAdapter);
                                    commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Joins value and text with ":", so the caller
                                            // receives both the id and the name in one string.
                                            textReturnValue = listItems.get(position).getItemValue() + ":" + listItems.get(position).getItemText();
                                            // Repaints the tapped row as selected just before the
                                            // activity closes.
                                            ImageButton itemImgbtn = (ImageButton) view.findViewById(R.id.item_imgbtn);
                                            itemImgbtn.setBackgroundResource(R.mipmap.formedit_select_selected);
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("textReturnValue", textReturnValue);
                                            intent.putExtras(bundle);
                                            FormEditActivity.this.setResult(100, intent);
                                            FormEditActivity.this.finish();
                                            FormEditActivity.this.overridePendingTransition(R.anim.close_from_top, 0);
                                        }
                                    });
                                } else {
                                    // Any status other than "1" shows the server's message and
                                    // leaves the list hidden.
                                    Toast.makeText(FormEditActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(FormEditActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Nothing is retried; the screen stays on the hidden list with only the title
                    // shown.
                    Toast.makeText(FormEditActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    getBaseDialog().dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.formedit_cancel:

                // Finishes without setResult, so the caller gets a canceled result and no data.
                this.finish();

                break;
            case R.id.formedit_save:


                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // Only the text modes attach a value. In the list modes the save button is hidden,
                // so this branch is the normal path.
                if (textFromType == 20 || textFromType == 21) {
                    textReturnValue = getEditTextValue(textFromType);
                    bundle.putString("textReturnValue", textReturnValue);
                    intent.putExtras(bundle);
                }

                this.setResult(100, intent);
                this.finish();
                this.overridePendingTransition(R.anim.close_from_top, 0);


                break;

        }
    }

    /**
     * Returns the trimmed text of the editor for the given mode; for example "  abc " becomes
     * "abc". Call it only with the mode set up in onCreate, because the other editor field stays
     * null. Any other type returns "".
     */
    public String getEditTextValue(int type) {
        if (type == 20) {
            return formeditText.getText().toString().trim(); //formedit_text
        } else if (type == 21) {
            return formEditTextArea.getText().toString().trim(); //formedit_textarea
        }
        return "";
    }

    /**
     * Binds list rows for modes 22 and 23. It holds the list it is given and recycles row views
     * through a ViewHolder stored as the view tag.
     */
    class ItemFormeditStringAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        private List<ItemFormeditStringBean> objects = new ArrayList<ItemFormeditStringBean>();

        public ItemFormeditStringAdapter(Context context, List<ItemFormeditStringBean> listItems) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            // Keeps a reference to the given list rather than a copy.
            this.objects = listItems;
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public ItemFormeditStringBean getItem(int position) {
            return objects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Only newly inflated rows get a holder; recycled views reuse the one in their
                // tag.
                convertView = layoutInflater.inflate(R.layout.item_formedit_string, null);
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            // Rebinds on every call, because a recycled view may still show another row's text and
            // image.
            initializeViews(getItem(position), (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initializeViews(final ItemFormeditStringBean object, final ViewHolder holder) {
            //init the item view's
            holder.itemText.setText(object.getItemText());
            // The returned value is also shown in its own text view.
            holder.itemValue.setText(object.getItemValue());

            // The image is set from isChecked on every bind, so a recycled row does not keep the
            // previous row's selected image.
            if (object.isChecked()) {
                holder.itemImgbtn.setBackgroundResource(R.mipmap.formedit_select_selected);
            } else {
                holder.itemImgbtn.setBackgroundResource(R.mipmap.formedit_select_normal);
            }
            // A new listener is attached on each bind and captures this row's bean. It returns
            // "value:text" in both list modes, unlike the mode-22 row tap, which returns only the
            // value.
            holder.itemImgbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //点击时设为选中状态并返回结果
                    holder.itemImgbtn.setBackgroundResource(R.mipmap.formedit_select_selected);

                    // Example: value "3" and text "Music" give "3:Music".
                    textReturnValue = object.getItemValue() + ":" + object.getItemText();

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("textReturnValue", textReturnValue);
                    intent.putExtras(bundle);
                    FormEditActivity.this.setResult(100, intent);
                    FormEditActivity.this.finish();
                    FormEditActivity.this.overridePendingTransition(R.anim.close_from_top, 0);

                }
            });
        }

        /**
         * Caches the row layout's three views so they are looked up once per inflated row.
         */
        protected class ViewHolder {
            private TextView itemText;
            private TextView itemValue;
            private ImageButton itemImgbtn;

            public ViewHolder(View view) {
                itemText = (TextView) view.findViewById(R.id.item_text);
                itemValue = (TextView) view.findViewById(R.id.item_value);
                itemImgbtn = (ImageButton) view.findViewById(R.id.item_imgbtn);
            }
        }

    }

    /**
     * One list row: itemText is shown and itemValue is what gets returned. isChecked only controls
     * which image the row starts with.
     */
    class ItemFormeditStringBean {
        private String itemText;
        private String itemValue;
        /**
         * Only mode 23 sets it, from the defaultText match.
         */
        private boolean isChecked = false;
        public boolean isChecked(){
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public String getItemText() {
            return itemText;
        }

        public void setItemText(String itemText) {
            this.itemText = itemText;
        }

        public String getItemValue() {
            return itemValue;
        }

        public void setItemValue(String itemValue) {
            this.itemValue = itemValue;
        }
    }
}
