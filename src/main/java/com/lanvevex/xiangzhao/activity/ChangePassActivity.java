/*
 * Lets a logged-in user change their password. Three fields are validated in order, and the change
 * is posted to "user/changePass" with MD5-encoded passwords. The submit and back buttons both
 * route through onClick, and the submit path runs doChangePass. When the server answers with
 * status "1", the stored password hash is replaced in the user shared preferences and in
 * myApplication, and the user is sent to LoginAccountActivity. Any other status shows the server's
 * message.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.model.JsonBean;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.AsyncHttpClientUtil;
import com.lanvevex.xiangzhao.util.MD5;

import cz.msebera.android.httpclient.Header;

/**
 * 修改密码
 */
public class ChangePassActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvBarTitle;
    private ImageButton btnBack;
    private String oldPass,newPass,newConfirmPass;

    /**
     * These getters call findViewById again on every use instead of caching the views.
     */
    private EditText getOldPass(){
        return (EditText)findViewById(R.id.old_pass);
    }

    private EditText getNewPass(){
        return (EditText)findViewById(R.id.new_pass);
    }

    private EditText getNewConfirmpass(){
        return (EditText)findViewById(R.id.new_confirmpass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepass);
        initMainActivityBar();
        findViewById(R.id.chanage_submit_btn).setOnClickListener(this);
    }

    /**
     * Shows the back button and the title text in the shared title bar, and wires the back button
     * to this activity's onClick.
     */
    protected void initMainActivityBar() {
        tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
        btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        tvBarTitle.setVisibility(View.VISIBLE);
        tvBarTitle.setText("修改密码");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ib_main_bar_back:
                finish();
                break;

            case R.id.chanage_submit_btn:
                //提交修改
                doChangePass();
                break;

            default:
                break;
        }
    }

    /**
     * 执行提交修改密码
     */
    private void doChangePass() {
        Animation shake = null;
        boolean cancel = false;

        // Input is trimmed first, so a field holding only spaces counts as empty.
        oldPass = getOldPass().getText().toString().trim();
        newPass = getNewPass().getText().toString().trim();
        newConfirmPass = getNewConfirmpass().getText().toString().trim();

        // The checks stop at the first failure, and only that field shakes. For example, if the
        // old and new fields are both empty, only the old-password field shakes.
        if (oldPass == null || "".equals(oldPass)) {
            if (!cancel) {
                shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
            }

            getOldPass().setAnimation(shake);
            getOldPass().startAnimation(shake);
        } else if (newPass == null || "".equals(newPass)) {
            if (!cancel) {
                shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
            }

            getNewPass().setAnimation(shake);
            getNewPass().startAnimation(shake);
        } else if (newConfirmPass == null || "".equals(newConfirmPass)) {
            if (!cancel) {
                shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
            }

            getNewConfirmpass().setAnimation(shake);
            getNewConfirmpass().startAnimation(shake);
        } else if (!newPass.equals(newConfirmPass)){
            Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
        } else if(!isNetWorkOk()){
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            // The user id comes from myApplication. Both passwords are sent as MD5.encode results,
            // not as typed.
            RequestParams requestParams = new RequestParams();
            requestParams.put("userId", myApplication.getUserId_2());
            requestParams.put("oldPass", MD5.encode(oldPass));
            requestParams.put("newPass", MD5.encode(newPass));

            AsyncHttpClientUtil.post("user/changePass", requestParams, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String msg) {
                    // A null or empty response body does nothing at all.
                    if (msg != null && !"".equals(msg)) {
                        final JsonBean jb = JSON.parseObject(msg, JsonBean.class);
                        // Status "1" means success. Any other status shows the server's message
                        // and keeps the user on this screen.
                        if ("1".equals(jb.getStatus())) {
                            Toast.makeText(ChangePassActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            // The new hash is written to both the preferences key
                            // "sp_user_config_password" and myApplication, so that both copies
                            // match the new password.
                            AppUtils.getUserSharedPreferences(ChangePassActivity.this).edit().putString("sp_user_config_password", MD5.encode(newPass)).commit();
                            myApplication.setUserPasswordEncode(MD5.encode(newPass));
                            // After success, the user goes to LoginAccountActivity and this screen
                            // is finished, so back does not return to it.
                            Intent forgetIntent = new Intent(ChangePassActivity.this, LoginAccountActivity.class);
                            startActivity(forgetIntent);
                            finish();
                        } else {
                            Toast.makeText(ChangePassActivity.this, jb.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
}
