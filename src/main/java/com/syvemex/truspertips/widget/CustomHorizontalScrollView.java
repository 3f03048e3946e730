/*
 * Passes every scroll change straight to the listener, and finds the end of a scroll by polling.
 * When the finger lifts, stopCheck compares the scroll position every 80 ms until two readings
 * match, then reports onScrollFinished. A lift with no movement still reports it after one check.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each scroll change and the moment scrolling stops.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY);

        void onScrollFinished();
    }

    private static final int STOP_CHECK_MS = 80;
    private ScrollViewListener scrollViewListener;
    private int lastScrollX = -1;
    /**
     * Example: the finger lifts at x 300, and 80 ms later x is 620, so the check runs again; once
     * two readings are both 1000, the scroll is reported finished and the chain ends.
     */
    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastScrollX) {
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollFinished();
                }
            } else {
                lastScrollX = getScrollX();
                postDelayed(this, STOP_CHECK_MS);
            }
        }
    };

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            lastScrollX = getScrollX();
            // Removing any pending check first keeps a single polling chain, so a new lift during
            // a fling restarts the wait.
            removeCallbacks(stopCheck);
            postDelayed(stopCheck, STOP_CHECK_MS);
        }
        // The event still reaches the scroll view, so dragging and flinging work as usual.
        return super.onTouchEvent(ev);
    }
}
