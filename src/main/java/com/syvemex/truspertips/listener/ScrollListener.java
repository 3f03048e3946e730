package com.syvemex.truspertips.listener;

/**
 * Told by scrolling feeds how the page chrome should react.
 */
public interface ScrollListener {

    /**
     * @param dy -2 to show the search bar, -1 to hide it
     */
    void move(int dy);

    /**
     * @param status the feed's scroll state; 0 when idle
     */
    void floatViewStatus(int status);
}
