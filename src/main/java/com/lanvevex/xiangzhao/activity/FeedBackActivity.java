/*
 * Collects free-text feedback and posts it to the server. On submit, the trimmed text and the
 * current time go into a BsFeedback, which is serialised with fastjson and sent as the single
 * "backJson" form parameter to "feedback/addFeedBack". A non-empty response shows a success or
 * failure toast and then closes the screen. The title-bar back button and the submit button share
 * this activity as their click listener, and onClick tells them apart by view id.
 */
package com.lanvevex.xiangzhao.activity;

import android.os.Bundle;
import android.util.Log;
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
import com.lanvevex.xiangzhao.model.base.BsFeedback;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Looks the view up again on every call instead of caching it, so it only works after
     * setContentView has run in onCreate.
     */
    private EditText getFeedbackContent(){
        return (EditText)findViewById(R.id.feedback_content);
    }

    private TextView tvBarTitle;
    private ImageButton btnBack;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initMainActivityBar();
        findViewById(R.id.feedback_submit_btn).setOnClickListener(this);

    }
    /**
     * Must run after setContentView, because both title-bar views are found in the inflated
     * layout; the back button is routed to finish() through onClick.
     */
    protected void initMainActivityBar() {
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("反馈");
    }

    // 添加反馈数据
    public void addFeedBackData(){
        BsFeedback bf = new BsFeedback();
        // Empty content is not rejected here, so an empty string can be submitted.
        bf.setContent(getFeedbackContent().getText().toString().trim());
        // Creation time is the device clock in milliseconds since the epoch, not a server time.
        bf.setCreateTime(System.currentTimeMillis());
        RequestParams rp = new RequestParams();
        rp.put("backJson", JSON.toJSONString(bf));

        AsyncHttpClientUtil.post("feedback/addFeedBack", rp, null, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport or HTTP errors are only logged: no toast is shown and the screen stays
                // open for another try.
                Log.i("onFailure--","onFailure-"+statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("onSuccess--",statusCode+"--"+responseString);
                // A null or empty body shows nothing and does not close the screen.
                if(null != responseString && !"".equals(responseString)) {
                    JsonBean jb = JSON.parseObject(responseString, JsonBean.class);
                    // Only a status of exactly "1" counts as success; any other value shows the
                    // failure toast.
                    if(jb.getStatus().equals("1")){
                        Toast.makeText(FeedBackActivity.this,"反馈成功",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(FeedBackActivity.this,"反馈失败",Toast.LENGTH_SHORT).show();
                    }
                    // Runs after either toast, so any parsed response ends this screen.
                    finish();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.feedback_submit_btn:
                // 点击提交按钮
                addFeedBackData();
                break;
            case R.id.ib_main_bar_back:
                finish();
                break;
        }
    }
}
