/*
 * Receives the scroll offset with its first-scroll and dragging flags, each touch-down, and the
 * direction when a gesture ends.
 */
package com.syvemex.truspertips.widget.recycler.scrollableView;

/** Told of the scroll position and touch gestures of a Scrollable view. */
public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
