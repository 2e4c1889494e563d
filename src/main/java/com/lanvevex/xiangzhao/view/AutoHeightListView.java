/*
 * ListView that measures tall enough for all its rows, so a ScrollView around it scrolls the whole
 * content.
 */
package com.lanvevex.xiangzhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中时按全部条目的高度显示的ListView
 */
public class AutoHeightListView extends ListView {

    public AutoHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size that fits in the spec's size bits, in AT_MOST mode, makes ListView add
        // up every row's height instead of its usual measured height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
