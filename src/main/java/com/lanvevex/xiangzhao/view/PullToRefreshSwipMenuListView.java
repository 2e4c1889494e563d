/*
 * Pull-to-refresh wrapper whose inner list is a SwipeMenuListView, so rows can have swipe menus
 * while the whole list is pulled down to refresh. The base class calls createRefreshableView to
 * build the inner list and pulls in the vertical direction.
 */
package com.lanvevex.xiangzhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 可下拉刷新的侧滑菜单列表, getRefreshableView() 返回 SwipeMenuListView
 */
public class PullToRefreshSwipMenuListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshSwipMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        // Final, so subclasses cannot change the pull direction.
        return Orientation.VERTICAL;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Built with the same attributes as the wrapper, so list settings from XML reach the inner
        // view.
        ListView lv = new SwipeMenuListView(context, attrs);
        // Gives the inner list the framework's standard list id.
        lv.setId(android.R.id.list);
        return lv;
    }
}
