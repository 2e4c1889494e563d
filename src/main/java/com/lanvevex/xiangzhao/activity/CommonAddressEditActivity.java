/*
 * Edit mode of the address form. After the parent builds the views, it swaps in the address passed
 * as the serializable extra "address" and fills the fields from it. That object keeps its id, so
 * saving goes to the update endpoint.
 */
package com.lanvevex.xiangzhao.activity;

import android.os.Bundle;

import com.lanvevex.xiangzhao.model.XzUserAddress;

/**
 * 编辑常用地址：同新增页面，带入地址"address"，按其id更新
 */
public class CommonAddressEditActivity extends CommonAddressAddActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvBarTitle.setText("编辑地址");

        // Must come after super.onCreate, which creates the fields and the fresh empty address
        // that this replaces.
        address = (XzUserAddress) getIntent().getExtras().getSerializable("address");
        etUserName.setText(address.getAddressusername());
        etMobile.setText(address.getAddressmobile());
        etProvince.setText(address.getAddressprovince());
        etCity.setText(address.getAddresscity());
        etCounty.setText(address.getAddresscounty());
        etDetails.setText(address.getAddressdetails());
    }
}
