/*
 * Turns RecyclerView scroll and touch events into ObservableScrollViewCallbacks calls. A
 * touch-down seen in onInterceptTouchEvent marks the gesture as dragging and as awaiting its first
 * scroll. Each onScrolled then reports the offset with those flags and records whether the offset
 * rose or fell. An up or cancel in onTouchEvent clears dragging and passes on that last direction.
 * The three steps share the offset, flag and direction fields, and none of them reports anything
 * until a listener is set.
 */
package com.syvemex.truspertips.widget.recycler.scrollableView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that reports its scroll offset and the up/down direction of each gesture to an
 * ObservableScrollViewCallbacks.
 */
public class ObservableRecyclerView extends RecyclerView implements Scrollable {
    /**
     * Every hook checks this for null, so with no listener set the gesture flags are not touched
     * and nothing is reported.
     */
    private ObservableScrollViewCallbacks mCallbacks;
    private ViewGroup mTouchInterceptionViewGroup;
    /**
     * Offset seen by the previous onScrolled, starting at 0; the next offset is compared with it
     * to choose UP or DOWN.
     */
    private int mPrevScrollY;
    private boolean mFirstScroll;
    private boolean mDragging;
    /**
     * Keeps its last value when an onScrolled sees no change, so the up/cancel report carries the
     * direction of the latest real movement.
     */
    private ScrollState mScrollState = ScrollState.STOP;

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks = listener;
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        mTouchInterceptionViewGroup = viewGroup;
    }

    @Override
    public void scrollVerticallyTo(int y) {
        // Scrolls by the difference from the current offset; at offset 300,
        // scrollVerticallyTo(120) calls scrollBy(0, -180).
        scrollBy(0, y - getCurrentScrollY());
    }

    @Override
    public int getCurrentScrollY() {
        // RecyclerView's layout manager computes this offset from the items it has laid out.
        return computeVerticalScrollOffset();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        int scrollY = getCurrentScrollY();
        // Example: with a previous offset of 100, a new one of 140 gives UP and 90 gives DOWN,
        // while 100 leaves the state unchanged.
        if (scrollY > mPrevScrollY) {
            mScrollState = ScrollState.UP;
        } else if (scrollY < mPrevScrollY) {
            mScrollState = ScrollState.DOWN;
        }
        mPrevScrollY = scrollY;
        if (mCallbacks != null) {
            mCallbacks.onScrollChanged(scrollY, mFirstScroll, mDragging);
        }
        // Cleared after the first report, so only the first scroll after a touch-down carries
        // firstScroll as true.
        mFirstScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN reaches this method at the start of each gesture, before any scroll, so the
        // flags are set ahead of the scroll reports.
        if (mCallbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFirstScroll = mDragging = true;
            mCallbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mCallbacks != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mDragging = false;
            mCallbacks.onUpOrCancelMotionEvent(mScrollState);
        }
        return super.onTouchEvent(ev);
    }
}
