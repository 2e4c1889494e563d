/*
 * City picker. It shows a fixed list of city names, and tapping a row returns result code 100 with
 * the name and the code found at the same index of the second array. The back button closes
 * without setting a result.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevex.xiangzhao.R;

/**
 * 选择城市：返回 100，带 city 和 cityCode（城市区号，与高德定位的 cityCode 相同）
 */
public class LocationActivity extends BaseActivity {
    /**
     * Index-aligned with cityCodes. A new city must go into both arrays at the same position, or
     * taps return a mismatched or out-of-range code.
     */
    private String[] cityNames = {"杭州", "北京", "上海", "广州", "深圳", "南京", "苏州", "成都", "武汉", "西安"};
    /**
     * Kept as strings so the leading zeros survive.
     */
    private String[] cityCodes = {"0571", "010", "021", "020", "0755", "025", "0512", "028", "027", "029"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        TextView tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        tvBarTitle.setText("选择城市");
        ImageButton btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView cityListView = (ListView) findViewById(R.id.location_city_list);
        cityListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cityNames));
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the list index. For example, the third row gives position 2, so
                // cityNames[2] and cityCodes[2] are returned together.
                Intent intent = new Intent();
                intent.putExtra("city", cityNames[position]);
                intent.putExtra("cityCode", cityCodes[position]);
                setResult(100, intent);
                finish();
            }
        });
    }
}
