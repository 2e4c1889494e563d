/*
 * Reusable dialog with a title, a message, a custom view and two buttons, all inflated from one
 * layout and set up by chained calls before show(). getInstance keeps one dialog per Context in
 * static fields, so settings from an earlier use stay in effect until changed: a shown button
 * stays visible, an old listener stays attached and the custom panel keeps its view. show() can
 * also fade the main layout in.
 */
package com.lanvevex.xiangzhao.view.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevex.xiangzhao.R;

/**
 * 通用对话框：标题、内容、自定义视图和两个按钮，链式设置
 */
public class MyDialogBuilder extends Dialog {

    /**
     * Shared across calls and replaced whenever a different Context is passed.
     */
    private static MyDialogBuilder instance;
    private static Context instanceContext;

    private LinearLayout mainLayout;
    private TextView tvTitle;
    private TextView tvMessage;
    private FrameLayout customPanel;
    private Button button1;
    private Button button2;
    /**
     * -1 means no fade; only values above 0 animate.
     */
    private int duration = -1;

    private MyDialogBuilder(Context context) {
        super(context);
        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.layout_my_dialog_builder);
        mainLayout = (LinearLayout) findViewById(R.id.my_dialog_main);
        tvTitle = (TextView) findViewById(R.id.my_dialog_title);
        tvMessage = (TextView) findViewById(R.id.my_dialog_message);
        customPanel = (FrameLayout) findViewById(R.id.my_dialog_custom_panel);
        button1 = (Button) findViewById(R.id.my_dialog_button1);
        button2 = (Button) findViewById(R.id.my_dialog_button2);
    }

    /**
     * 同一个Context共用一个对话框，Context变了就新建
     */
    public static MyDialogBuilder getInstance(Context context) {
        // Compared by identity: a different Context always gets a new dialog, and the same one
        // gets the same object back.
        if (instance == null || instanceContext != context) {
            instance = new MyDialogBuilder(context);
            instanceContext = context;
        }
        return instance;
    }

    /**
     * 标题，null时不显示
     */
    public MyDialogBuilder withTitle(CharSequence title) {
        // Null hides the view, while an empty string still shows it.
        toggleView(tvTitle, title);
        tvTitle.setText(title);
        return this;
    }

    /**
     * 内容文字，null时不显示
     */
    public MyDialogBuilder withMessage(CharSequence msg) {
        toggleView(tvMessage, msg);
        tvMessage.setText(msg);
        return this;
    }

    /**
     * 显示时淡入动画的时长，毫秒
     */
    public MyDialogBuilder withDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public MyDialogBuilder withButton1Text(CharSequence text) {
        // Buttons become visible once given text, and nothing in this class hides them again.
        button1.setVisibility(View.VISIBLE);
        button1.setText(text);
        return this;
    }

    public MyDialogBuilder withButton2Text(CharSequence text) {
        button2.setVisibility(View.VISIBLE);
        button2.setText(text);
        return this;
    }

    public MyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        // Returns this so the setting can be chained, which setCanceledOnTouchOutside itself does
        // not allow.
        this.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * 自定义视图放在内容下方。同一个视图可以每次打开都传入：先从原来的父控件上取下
     */
    public MyDialogBuilder setCustomView(View view, Context context) {
        // A view still attached elsewhere would make addView throw, so it is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Only one custom view at a time; the previous one is removed.
        customPanel.removeAllViews();
        customPanel.addView(view);
        // Visibility comes from the layout at first and is only ever set to visible here.
        customPanel.setVisibility(View.VISIBLE);
        return this;
    }

    public MyDialogBuilder setButton1Click(View.OnClickListener click) {
        button1.setOnClickListener(click);
        return this;
    }

    public MyDialogBuilder setButton2Click(View.OnClickListener click) {
        button2.setOnClickListener(click);
        return this;
    }

    @Override
    public void show() {
        // super.show() comes first so the layout is attached before the animation starts on it.
        super.show();
        if (duration > 0) {
            // Opacity runs from 0 to 1 over duration ms, so withDuration(300) fades in over 300
            // ms.
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(duration);
            mainLayout.startAnimation(fadeIn);
        }
    }

    private void toggleView(View view, Object obj) {
        // GONE rather than INVISIBLE, so a hidden title or message takes no space.
        view.setVisibility(obj == null ? View.GONE : View.VISIBLE);
    }
}
