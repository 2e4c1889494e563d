/*
 * Runs a search screen with a fixed grid of hot categories, a history list restored from the
 * "search_history" preference, and a text box. The keyboard search action, the title's right text,
 * a grid tap and a history tap each set search_type and search_value (plus search_id for hot taps)
 * and then call search(). search() prepends typed queries to the stored history and starts
 * CatalogServiceActivity, passing either a catalog id or the search text. Both lists are rebuilt
 * in onResume, so a query saved before leaving shows up on return.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.view.AutoHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 搜索页 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ImageButton btnBack;
    private TextView tv_title_right_text;
    private EditText search_edittext;
    private TextView clear_history_search;// 清空历史搜索

    private GridView hotsearch_gridview;// 热门搜索

    /**
     * Replaced by getHotSearchData on each resume; onItemClick indexes it by grid position, so it
     * must be the same list the grid's adapter was built from.
     */
    private List<HashMap<String, Object>> hotList = new ArrayList<HashMap<String, Object>>();

    private AutoHeightListView historysearch_listview;// 历史搜索

    /**
     * Replaced by getHistorySearchData; the history click listener indexes it by row position.
     */
    private List<HashMap<String, Object>> historyList = new ArrayList<HashMap<String, Object>>();

    /**
     * Map keys for the hot entries; hot_search_value is also the SimpleAdapter "from" key bound to
     * the item TextView.
     */
    private String hot_search_value = "hot_search_value"; // key
    private String hot_search_id = "hot_search_id";

    /**
     * Used both as the map key and as the JSON field name stored in "search_history", so renaming
     * it would stop older saved entries from being read.
     */
    private String history_search_value = "history_search_value";

    /**
     * search() uses it to decide whether to save the query to history and which extra to send.
     */
    private String search_type = ""; // 搜索分类(热门搜索(hot)、历史搜索(history)、搜索框输入(input))

    private String search_value = ""; // 搜索热门、输入内容值

    /**
     * Only hot grid taps set this; search() reads it only when search_type is "hot".
     */
    private String search_id = "";// 搜索ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initMainActivityBar();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding here rather than in onCreate makes a query saved just before
        // CatalogServiceActivity opened appear in the history when the user comes back.
        initHotSearch();
        initHistorySearch();
    }

    protected void initMainActivityBar() {
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tv_title_right_text = (TextView) findViewById(R.id.tv_title_right_text);
        tv_title_right_text.setVisibility(View.VISIBLE);
        tv_title_right_text.setText("搜索");
        tv_title_right_text.setOnClickListener(this);
        // 搜索栏
        search_edittext = (EditText) findViewById(R.id.search_edittext_view);

        search_edittext.setVisibility(View.VISIBLE);
        search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the search IME action is handled; returning false below lets the editor's
                // default handling go on as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 软键盘回收
                    InputMethodManager mInputMethodManager = (InputMethodManager) SearchActivity.this.getWindow().getDecorView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    try {
                        // Any exception while hiding the keyboard is swallowed so the search still
                        // runs.
                        mInputMethodManager.hideSoftInputFromWindow(SearchActivity.this.getWindow().getDecorView().getApplicationWindowToken(), 0);
                    } catch (Exception e) {
                    }


                    String param = search_edittext.getText().toString();
                    // Blank or whitespace-only input shows a toast instead; the untrimmed text is
                    // what gets stored and sent.
                    if (param != null && param.trim().length() > 0) {
                        search_type = "input";
                        search_value = param;
                        // The value is already copied into search_value, so the box can be cleared
                        // before searching.
                        search_edittext.setText("");
                        search();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "请输入服务、店铺关键字", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

        // 清空历史搜索
        clear_history_search = (TextView) findViewById(R.id.clear_history_search);
        clear_history_search.setOnClickListener(this);
    }

    /** 热门搜索 */
    private void initHotSearch() {
        hotsearch_gridview = (GridView) findViewById(R.id.hotsearch_gridview);
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, getHotSearchData(),
                R.layout.item_grid_hot_search, new String[]{hot_search_value},
                new int[]{R.id.hot_search_value});
        hotsearch_gridview.setAdapter(simpleAdapter);

        hotsearch_gridview.setOnItemClickListener(this);

    }

    /** 历史搜索 */
    private void initHistorySearch() {
        historysearch_listview = (AutoHeightListView) findViewById(R.id.historysearch_listview);
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, getHistorySearchData(),
                R.layout.item_list_history_search,
                new String[]{history_search_value},
                new int[]{R.id.history_search_value});
        historysearch_listview.setAdapter(simpleAdapter);

        // History taps use this listener, not onItemClick; type "history" makes search() send the
        // text without storing it again.
        historysearch_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("com.xz", "list click position:" + position);
                search_type = "history";
                search_value = (String) historyList.get(position).get(history_search_value);
                search();
            }
        });
    }

    /** 热门搜索数据 */
    private List<HashMap<String, Object>> getHotSearchData() {
        // A new list each call keeps the nine positions in step with the new grid adapter. Ids
        // don't follow display order: position 3 ("丽人") carries "5" and position 7 ("维修") carries
        // "4", and this id is what gets sent as catalogId.
        hotList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> m_search = new HashMap<String, Object>();
        m_search.put(hot_search_value, "家政");
        m_search.put(hot_search_id, "1");
        hotList.add(m_search);

        m_search = new HashMap<String, Object>();
        m_search.put(hot_search_value, "按摩");
        m_search.put(hot_search_id, "2");
        hotList.add(m_search);

        m_search = new HashMap<String, Object>();
        m_search.put(hot_search_value, "汽车");
        m_search.put(hot_search_id, "3");
        hotList.add(m_search);

        m_search = new HashMap<String, Object>();
        m_search.put(hot_search_value, "丽人");
        m_search.put(hot_search_id, "5");
        hotList.add(m_search);

        m_search = new HashMap<String, Object>();
        m_search.put(hot_search_value, "外卖");
        m_search.put(hot_search_id, "6");
        hotList.add(m_search);

        m_search = new HashMap<String, Object>();
        m_search.put(hot_search_value, "配送");
        m_search.put(hot_search_id, "7");
        hotList.add(m_search);

        m_search = new HashMap<String, Object>();
        m_search.put(hot_search_value, "家居");
        m_search.put(hot_search_id, "8");
        hotList.add(m_search);

        m_search = new HashMap<String, Object>();
        m_search.put(hot_search_value, "维修");
        m_search.put(hot_search_id, "4");
        hotList.add(m_search);

        m_search = new HashMap<String, Object>();
        m_search.put(hot_search_value, "其他");
        m_search.put(hot_search_id, "9");
        hotList.add(m_search);

        return hotList;
    }

    /** 历史搜索数据 */
    private List<HashMap<String, Object>> getHistorySearchData() {
        // History is a JSON array string of objects, newest first; the empty-string default means
        // no history yet.
        String jsonStr = AppUtils.getSearchPreferences(getApplicationContext()).getString("search_history", "");
        historyList = new ArrayList<HashMap<String, Object>>();

        // Empty or whitespace-only strings are never parsed and give an empty list.
        if (!"".equals(jsonStr) && jsonStr.trim().length() > 0) {
            JSONArray jsonArray = JSONArray.parseArray(jsonStr);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject m_json = jsonArray.getJSONObject(i);
                HashMap<String, Object> m_search = new HashMap<String, Object>();
                // Only this one field is read from each stored object.
                m_search.put(history_search_value, m_json.getString(history_search_value));
                historyList.add(m_search);
            }
        }
        return historyList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_main_bar_back:
                finish();
                break;
            case R.id.tv_title_right_text:
                // Unlike the keyboard path there is no toast; blank text is dropped by the check
                // in search(), though the box is still cleared.
                this.search_type = "input";
                this.search_value = search_edittext.getText().toString();
                search_edittext.setText("");
                search();
                break;
            case R.id.clear_history_search:// 清空历史搜索
                // Writing "" makes getHistorySearchData return an empty list; the rebuild is
                // needed because onResume won't run for this tap.
                AppUtils.getSearchPreferences(getApplicationContext()).edit().putString("search_history", "").commit();
                initHistorySearch();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long rowid) {
        Log.i("com.xz", "click position:" + position);
        this.search_type = "hot";
        // Grid positions match hotList order, e.g. position 2 gives "汽车" with id "3".
        this.search_value = (String) hotList.get(position).get(hot_search_value);

        this.search_id = (String) hotList.get(position).get(hot_search_id);
        search();
    }

    private void search() {
        // Whitespace-only values start nothing and save nothing.
        if (search_value.trim().length() > 0) {
            if ("input".equals(this.search_type)) {
                String jsonStr = AppUtils.getSearchPreferences(getApplicationContext()).getString("search_history", "");
                JSONArray jsonArray = null;
                // No stored history yet, so a new array is started.
                if ("".equals(jsonStr) || jsonStr == null) {
                    jsonArray = new JSONArray();
                } else {
                    jsonArray = JSONArray.parseArray(jsonStr);
                }

                JSONObject json = new JSONObject();
                json.put(history_search_value, this.search_value);
                // Inserting at index 0 keeps the newest query first; searching the same text twice
                // stores two entries, and nothing trims the array.
                jsonArray.add(0, json);
                // commit() writes synchronously, so the history is saved before the next activity
                // starts and is read on return.
                AppUtils.getSearchPreferences(getApplicationContext()).edit().putString("search_history", jsonArray.toJSONString()).commit();
            }

            Intent intent = new Intent(this, CatalogServiceActivity.class);
            Bundle bundle = new Bundle();

            // Hot taps send only catalogId (e.g. "3" for "汽车"); input and history searches send
            // only searchValue.
            if ("hot".equals(this.search_type)) {
                Log.i("com.xz", "search_id==================" + search_id);
                bundle.putString("catalogId", this.search_id);
            } else {
                bundle.putString("searchValue", this.search_value);
            }
            intent.putExtras(bundle);
            startActivity(intent);
            this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_right);
        }
    }
}
