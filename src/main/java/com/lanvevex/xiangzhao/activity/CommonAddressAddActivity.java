/*
 * Address form screen. onCreate wires the title bar and six text fields. The save button copies
 * the trimmed field texts into the shared address object, serializes it to JSON and posts it with
 * the user id. The endpoint depends on that object's id, so the same code inserts a new address or
 * updates an existing one, which is how the edit subclass reuses it. The base progress dialog
 * covers the request. A status of "1" closes the screen; any other status shows the server message
 * and keeps the form open.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.XzUserAddress;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 新增常用地址
 */
public class CommonAddressAddActivity extends BaseActivity implements View.OnClickListener {

    protected TextView tvBarTitle;
    private ImageButton btnBack;

    /**
     * Protected so the edit subclass can fill these after this onCreate has found them.
     */
    protected EditText etUserName, etMobile, etProvince, etCity, etCounty, etDetails;

    // 有id时为编辑
    protected XzUserAddress address = new XzUserAddress();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonaddress_add);

        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("新增地址");

        etUserName = (EditText) findViewById(R.id.address_username_et);
        etMobile = (EditText) findViewById(R.id.address_mobile_et);
        etProvince = (EditText) findViewById(R.id.address_province_et);
        etCity = (EditText) findViewById(R.id.address_city_et);
        etCounty = (EditText) findViewById(R.id.address_county_et);
        etDetails = (EditText) findViewById(R.id.address_details_et);
        findViewById(R.id.address_save_btn).setOnClickListener(this);
    }

    // 保存地址
    private void doSaveAddress() {
        // Trimming means a field holding only spaces is sent as an empty string.
        address.setAddressusername(etUserName.getText().toString().trim());
        address.setAddressmobile(etMobile.getText().toString().trim());
        address.setAddressprovince(etProvince.getText().toString().trim());
        address.setAddresscity(etCity.getText().toString().trim());
        address.setAddresscounty(etCounty.getText().toString().trim());
        address.setAddressdetails(etDetails.getText().toString().trim());

        RequestParams requestParams = new RequestParams();
        requestParams.put("addressJson", JSON.toJSONString(address));
        requestParams.put("userId", myApplication.getUserId_2());

        // A null id selects address/insert; any id selects address/update.
        AsyncHttpClientUtil.post(address.getId() == null ? "address/insert" : "address/update", requestParams, null, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the dialog closes on every
                // outcome.
                getBaseDialog().dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                getBaseDialog().setMessage("保存中...");
                getBaseDialog().show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // An empty or blank body is ignored: no toast is shown and the screen stays open.
                if (res != null && !"".equals(res.trim())) {
                    JsonBean jb = JSON.parseObject(res, JsonBean.class);
                    // The constant comes first in the compare, so a missing status counts as
                    // failure instead of throwing.
                    if ("1".equals(jb.getStatus())) {
                        setResult(100, new Intent().putExtra("result", "1"));
                        finish();
                    } else {
                        Toast.makeText(CommonAddressAddActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a network or HTTP error the form keeps its input, so the user can tap save
                // again.
                Toast.makeText(CommonAddressAddActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.address_save_btn:
                doSaveAddress();
                break;
            case R.id.ib_main_bar_back:
                // Closing here sets no result, so the caller receives RESULT_CANCELED.
                finish();
                break;
            default:
                break;
        }
    }
}
