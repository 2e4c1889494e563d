/*
 * Waiting dialog without a title, built in code: a dark translucent row holding a spinner and a
 * message, with a loading text shown until setMessage changes it. Tapping outside does not close
 * it.
 */
package com.lanvevex.xiangzhao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待对话框：转圈加一行提示文字
 */
public class CustomProgressDialog extends Dialog {

    private TextView tvMessage;

    public CustomProgressDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background, so only the layout's own dark background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        // 16 dp in pixels, used for the layout padding and for the gap between spinner and text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        // Alpha 0xcc is 204 of 255, about 80% opaque black.
        layout.setBackgroundColor(0xcc000000);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        tvMessage = new TextView(context);
        tvMessage.setTextColor(Color.WHITE);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvMessage.setPadding(padding, 0, 0, 0);
        tvMessage.setText("加载中...");
        layout.addView(tvMessage);

        setContentView(layout);
    }

    /**
     * 设置提示文字
     */
    public void setMessage(String message) {
        // Works before or after show(), since the TextView exists from construction.
        tvMessage.setText(message);
    }
}
