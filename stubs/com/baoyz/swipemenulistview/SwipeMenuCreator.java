package com.baoyz.swipemenulistview;

/** Stand-in for the swipemenulistview library (no registry serves it): builds the menu of a row. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
