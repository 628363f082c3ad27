/*
 * Small replacement for the SwipeMenuListView library, which is not served: fills the menu of
 * each row that a SwipeMenuListView makes.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
