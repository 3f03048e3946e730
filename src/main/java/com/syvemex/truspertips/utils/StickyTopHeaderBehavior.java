/*
 * Behavior for a header view in a CoordinatorLayout that accepts every nested scroll from its
 * siblings. After each scroll, fling and scroll stop, it reads the adapter position of the first
 * attached row of the scrolling RecyclerView, found either directly or inside a
 * SwipeRefreshLayout. It shows the header at its laid-out place once that position reaches the
 * threshold, and otherwise slides it up by its own height. Stopping also schedules one recheck 100
 * ms later. Pre-scroll and pre-fling consume nothing, so the list handles all movement itself.
 */
package com.syvemex.truspertips.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.R;

public class StickyTopHeaderBehavior extends CoordinatorLayout.Behavior<View> {
    private static final String TAG = "StickyTopHeaderBehavior";

    public StickyTopHeaderBehavior() {
        super();
    }

    public StickyTopHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Threshold adapter position. With the default 1, the header shows once row 0 is no longer the
     * first attached child.
     */
    private int position = 1;

    public void setShowStickyHeaderAfterAdapterPosition(int position) {
        this.position = position;
    }

    /**
     * When false, adjustStickyHeader returns early and the header keeps whatever state it was last
     * given.
     */
    private boolean sticky = true;

    public void setStickable(boolean sticky) {
        this.sticky = sticky;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, @ViewCompat.ScrollAxis int axes, @ViewCompat.NestedScrollType int type) {
        LogUtils.d(TAG, "onStartNestedScroll: directTargetChild: " + directTargetChild + ", target: " + target);
        // Returning true for every axis and type makes the behavior receive every nested scroll
        // callback, including horizontal scrolls.
        return true;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, @ViewCompat.NestedScrollType int type) {
        LogUtils.d(TAG, "onNestedPreScroll: dx: " + dx + ", dy: " + dy);
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY) {
        LogUtils.d(TAG, "onNestedPreFling: velocityY: " + velocityY);
        // Returning false leaves the fling to the target list.
        return false;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @ViewCompat.NestedScrollType int type) {
        LogUtils.d(TAG, "onNestedScroll: dyConsumed: " + dyConsumed + ", dyUnconsumed: " + dyUnconsumed);
        adjustStickyHeader(child, target, false);
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY, boolean consumed) {
        LogUtils.d(TAG, "onNestedFling: velocityY: " + velocityY + ", consumed:" + consumed);
        adjustStickyHeader(child, target, false);
        // The behavior only reacts to the fling and never reports it as consumed.
        return false;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, @ViewCompat.NestedScrollType int type) {
        LogUtils.d(TAG, "onStopNestedScroll");
        adjustStickyHeader(child, target, true);
    }

    private void adjustStickyHeader(View child, View target, boolean fromStopScroll) {
        if (!sticky) {
            LogUtils.d(TAG, "stickable disabled");
            return;
        }

        LogUtils.d(TAG, "target: " + target);
        RecyclerView recyclerView = null;

        if (target instanceof SwipeRefreshLayout) {
            // If no R.id.recycler_view RecyclerView is found inside the refresh layout,
            // recyclerView stays null and the header is left unchanged.
            View view = target.findViewById(R.id.recycler_view);

            if (view instanceof RecyclerView) {
                recyclerView = (RecyclerView) view;
            }
        } else if (target instanceof RecyclerView) {
            recyclerView = (RecyclerView) target;
        }

        if (recyclerView != null) {
            View firstChildView = recyclerView.getChildAt(0);
            LogUtils.d(TAG, "firstChildView: " + firstChildView);
            int firstChildViewPosition = recyclerView.getChildAdapterPosition(firstChildView);
            LogUtils.d(TAG, "firstChildViewPosition: " + firstChildViewPosition);

            // For example, with a threshold of 1, a first row at position 3 shows the header,
            // while position 0 hides it. RecyclerView.NO_POSITION (-1) is also below the threshold
            // and hides it.
            if (firstChildViewPosition >= position) {
                // Visibility is set here because the hide branch only moves the header, so a
                // header that starts invisible first appears at this point.
                child.setVisibility(View.VISIBLE);
                child.setTranslationY(0);
                LogUtils.d(TAG, "Show sticky header");
            } else {
                if (firstChildViewPosition < position) {
                    // Moves the header fully above its laid-out top. Before layout its height is
                    // 0, so it does not move.
                    child.setTranslationY(-child.getHeight());
                    LogUtils.d(TAG, "Hide sticky header");
                }
            }
        }

        if (fromStopScroll) {
            // Re-check shortly after scrolling stops, once the list has settled
            target.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "After onStopNestedScroll call again later.");
                    // Passing false keeps the delayed recheck from scheduling yet another one, so
                    // there is only one recheck per stop.
                    adjustStickyHeader(child, target, false);
                }
            }, 100);
        }
    }
}
