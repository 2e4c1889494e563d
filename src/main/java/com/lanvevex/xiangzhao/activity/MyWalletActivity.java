/*
 * Shows the logged-in user's wallet balance and opens the recharge, withdrawal and wallet-settings
 * screens. The balance is fetched again on every onResume, when recharge or withdrawal returns
 * result code 100, and when a broadcast with action com.xiangzhao.rechargeReceiver carries msgType
 * 1. The receiver is registered in onCreate and unregistered in onDestroy, so it keeps listening
 * while the activity exists, even in the background. The balance text on screen is what gets
 * passed as the "balance" extra to the recharge and withdrawal screens.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.model.wallet.MyWallet;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Passed to startActivityForResult in onClick; onActivityResult compares against them.
     */
    public static final int RECHARGE_REQ_CODE=1;
    public static final int GETMONEY_REQ_CODE=2;
    private RelativeLayout mywalletRechargeLayout;  //充值
    private RelativeLayout mywalletGetmoneyLayout;  //提现
    private RelativeLayout mywalletBillLayout;      //账单明细
    private RelativeLayout mywalletSettingLayout;   //钱包设置
    /**
     * Displays the balance and is also read back as the "balance" extra in onClick.
     */
    private TextView mywalletTextBalance;
    private RechargeInfoReceiver receiver;

    private TextView tvBarTitle ;
    private ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initMainActivityBar and the findViewById calls below.
        setContentView(R.layout.activity_mywallet);
        initMainActivityBar();
        mywalletTextBalance = (TextView)findViewById(R.id.mywallet_text_balance);
        mywalletRechargeLayout=(RelativeLayout)findViewById(R.id.mywallet_recharge_layout); //充值
        mywalletGetmoneyLayout=(RelativeLayout)findViewById(R.id.mywallet_getmoney_layout); //提现
        mywalletBillLayout=(RelativeLayout)findViewById(R.id.mywallet_bill_layout); //账单明细
        mywalletSettingLayout=(RelativeLayout)findViewById(R.id.mywallet_setting_layout);//钱包设置

        mywalletRechargeLayout.setOnClickListener(this);
        mywalletGetmoneyLayout.setOnClickListener(this);
        mywalletBillLayout.setOnClickListener(this);
        mywalletSettingLayout.setOnClickListener(this);

        receiver= new RechargeInfoReceiver();
        // Only broadcasts sent with exactly this action string reach RechargeInfoReceiver.
        IntentFilter filter= new IntentFilter("com.xiangzhao.rechargeReceiver");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads each time the screen comes to the front: after onCreate and after returning from
        // any screen started here.
        getDataList();
    }

    @Override
    protected void onDestroy(){
        // Pairs with registerReceiver in onCreate and runs before super.onDestroy.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void getDataList(){
        // When nobody is logged in, a toast appears and the balance text keeps its previous value.
        if(myApplication.isLogin()){
            RequestParams rp = new RequestParams();
            rp.put("userId",myApplication.getUserId_2());
            AsyncHttpClientUtil.get("wallet/getWtAccount",rp,null,new TextHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    if(res !=null && !"".equals(res.trim())) {
                        JsonBean jsonBean = JSON.parseObject(res, JsonBean.class);
                        // Any status other than "1" leaves the balance text unchanged.
                        if(jsonBean.getStatus().equals("1")) {
                            MyWallet myWallet = JSON.parseObject(jsonBean.getContent(),MyWallet.class);
                            if(myWallet!=null) {
                                // Concatenating with the empty string turns the value into text,
                                // whatever its numeric type.
                                mywalletTextBalance.setText(""+myWallet.getMoney());
                            }else{
                                // Content that parses to null shows the balance as "0".
                                mywalletTextBalance.setText("0");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Request failures are ignored and the old balance stays on screen.
                    ;
                }
            });
        }else{
            Toast.makeText(this,"未登录,请先登录.", Toast.LENGTH_SHORT).show();
        }
    }

    protected void initMainActivityBar() {

        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        //listener
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("我的钱包");
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.mywallet_recharge_layout:
                Intent rechargeIntent = new Intent(this, MyWalletRechargeActivity.class);
                Bundle bundle = new Bundle();
                // Passes the text currently shown, which is whatever the layout holds if no
                // response has arrived yet.
                bundle.putString("balance",mywalletTextBalance.getText().toString().trim());
                rechargeIntent.putExtras(bundle);
                startActivityForResult(rechargeIntent, RECHARGE_REQ_CODE);
                break;
            case R.id.mywallet_getmoney_layout:
                Intent getMoneyIntent = new Intent(this, MyWalletGetmoneyActivity.class);
                Bundle getMoneyBundle = new Bundle();
                getMoneyBundle.putString("balance",mywalletTextBalance.getText().toString().trim());
                getMoneyIntent.putExtras(getMoneyBundle);
                startActivityForResult(getMoneyIntent, GETMONEY_REQ_CODE);
                break;
            case R.id.mywallet_setting_layout:
                Intent settingIntent = new Intent(this, MyWalletSettingActivity.class);
                Bundle settingBundle = new Bundle();
                // The bundle is empty; the settings screen receives no extras.
                settingIntent.putExtras(settingBundle);
                startActivity(settingIntent);
                break;
            case R.id.mywallet_bill_layout:
                Toast.makeText(this
                        ,"暂未开放."
                        ,Toast.LENGTH_SHORT).show();
                break;
            case R.id.ib_main_bar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,  final int resultCode,  final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 100 triggers a reload. onResume runs afterwards and reloads anyway, so
        // a result of 100 sends two balance requests.
        if (requestCode == RECHARGE_REQ_CODE) {
            // 充值
            if(resultCode==100){
                getDataList();
            }
        }else if(requestCode==GETMONEY_REQ_CODE){
            //提现
            if(resultCode==100){
                getDataList();
            }
        }
    }

    class RechargeInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                Bundle bundle = intent.getExtras();
                if (bundle!=null){
                    // A missing msgType reads as 0 and is ignored; only 1 triggers a reload.
                    int msgType= bundle.getInt("msgType", 0);
                    if(msgType==1){
                        getDataList();
                    }
                }
            }
        }
    }
}
