/*
 * Bottom popup for choosing a photo source. It inflates the menu layout, closes itself on cancel
 * or on a touch outside, and passes take-photo and pick-photo clicks to one caller listener, which
 * can tell them apart by view id. Those two buttons do not close the popup here, so the caller's
 * listener must call dismiss.
 */
package com.lanvevex.xiangzhao.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanvevex.xiangzhao.R;

/**
 * 选择图片的底部弹出框：拍照、从相册选择、取消。
 * 内部持有一个PopupWindow，只露出调用者用到的 showAtLocation(View, ...) 和 dismiss()：
 * 继承PopupWindow时，完整的框架类里还有一个 showAtLocation(IBinder, ...)，
 * 调用者传入泛型的 findViewById(...) 结果会产生二义性。
 */
public class SelectPicPopWindow {

    private PopupWindow popupWindow;

    public SelectPicPopWindow(Activity context, View.OnClickListener itemsOnClick) {
        // Null root, so the layout's root params are ignored; the PopupWindow size below applies
        // instead.
        View menuView = LayoutInflater.from(context).inflate(R.layout.layout_select_pic_popwindow, null);
        // 取消按钮关闭弹出框
        menuView.findViewById(R.id.btn_select_pic_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 拍照和相册的点击交给调用者
        menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);

        // Full width, content height, and focusable true so the popup takes key events such as
        // back.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.SelectPicPopWindowAnim);
        // 半透明背景，点击弹出框外部时关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * 在parent所在窗口中按gravity显示，调用者用 Gravity.BOTTOM 从底部弹出
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // parent only supplies the window, so any view attached to the activity works.
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
