/*
 * Draws the header of the first visible group over the top of an expandable list. The view is its
 * own scroll listener. On each scroll it maps the first visible flat position to its group and
 * lets OnHeaderUpdateListener fill the shared header view for that group. It then measures, lays
 * out and invalidates the header. dispatchDraw paints the header after the rows, so it covers
 * them.
 */
package com.syvemex.truspertips.widget.pinnedList;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose first visible group's header stays pinned at the top. The header view
 * comes from OnHeaderUpdateListener.getPinnedHeader and is refreshed with updatePinnedHeader. A
 * CloseMenuListener is told when the list closes its menu.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        View getPinnedHeader();

        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    public interface CloseMenuListener {
        void close();
    }

    private OnHeaderUpdateListener headerUpdateListener;
    private CloseMenuListener closeMenuListener;
    private View headerView;
    private boolean close;
    private boolean headerClickable = true;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        // Registering through super makes this view the list's single scroll listener; a later
        // setOnScrollListener call replaces it, and the header stops following the scroll.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        this.headerUpdateListener = listener;
        // The header view is fetched only here; passing null clears it, and nothing is pinned.
        headerView = listener == null ? null : listener.getPinnedHeader();
        requestLayout();
    }

    public void setCloseMenuListener(CloseMenuListener listener) {
        this.closeMenuListener = listener;
    }

    /**
     * Group click listener; with headerClickable false, taps on the pinned header do not reach
     * it.
     */
    public void setOnGroupClickListener(OnGroupClickListener listener, boolean headerClickable) {
        this.headerClickable = headerClickable;
        setOnGroupClickListener(listener);
    }

    public boolean isClose() {
        return close;
    }

    /** Marks the menu closed (true tells the CloseMenuListener) or open. */
    public void setClose(boolean close) {
        // Only true reaches the CloseMenuListener; false just records the state that isClose
        // returns.
        this.close = close;
        if (close && closeMenuListener != null) {
            closeMenuListener.close();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is not a child of the list, so it has to be measured here by hand with
            // the list's own specs.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView != null && getFirstVisiblePosition() >= 0 && getChildCount() > 0) {
            // With no rows on screen, for example with an empty adapter, the header is not drawn.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headerView != null && headerUpdateListener != null && totalItemCount > 0) {
            // The packed position carries the group of the flat row, so a first visible row that
            // is a child of group 2 still yields group 2.
            long packed = getExpandableListPosition(firstVisibleItem);
            int group = getPackedPositionGroup(packed);
            if (group >= 0) {
                headerUpdateListener.updatePinnedHeader(headerView, group);
                // Exact list width with unspecified height lets the header grow to fit the content
                // the listener has just set.
                headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
                invalidate();
            }
        }
    }
}
