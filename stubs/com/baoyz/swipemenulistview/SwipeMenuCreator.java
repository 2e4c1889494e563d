package com.baoyz.swipemenulistview;

/**
 * Stand-in for the SwipeMenuListView library (not served by any registry): fills the menu of a
 * row; asked once per row view, the first time its menu opens.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
