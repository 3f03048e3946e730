/*
 * Draws a copy of the nearest section row at or above the first visible row over the list's top
 * edge. On each scroll it finds the adapter that can mark pinned view types, even when header
 * views have wrapped it. It then walks back from the first visible row to the closest pinned row
 * and builds a fresh view only when that row changes. dispatchDraw paints the copy after the rows,
 * shifted by the list padding.
 */
package com.syvemex.truspertips.widget.pinnedList;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section rows (view types the adapter marks as pinned) stay at the top while
 * their section scrolls under them.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // This takes the list's one scroll listener; setting another listener replaces it, and the
        // pinned row stops updating.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinned(firstVisibleItem);
            }
        });
    }

    private void updatePinned(int firstVisible) {
        ListAdapter adapter = getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
        // added, so the real adapter is looked for inside the wrapper.
        if (!(adapter instanceof PinnedSectionListAdapter) && !(adapter instanceof android.widget.HeaderViewListAdapter)) {
            pinnedView = null;
            return;
        }
        PinnedSectionListAdapter pinnedAdapter = adapter instanceof PinnedSectionListAdapter
                ? (PinnedSectionListAdapter) adapter
                : ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() instanceof PinnedSectionListAdapter
                ? (PinnedSectionListAdapter) ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : null;
        if (pinnedAdapter == null) {
            pinnedView = null;
            return;
        }
        int section = -1;
        // Positions here are in the inner adapter, so the header rows are subtracted first; with
        // one header and first visible row 5, the walk starts at 4 and stops at the first pinned
        // row it finds, say 2.
        for (int p = firstVisible - getHeaderViewsCount(); p >= 0; p--) {
            if (p < pinnedAdapter.getCount() && pinnedAdapter.isItemViewTypePinned(pinnedAdapter.getItemViewType(p))) {
                section = p;
                break;
            }
        }
        // No pinned row lies at or above the top, for example while header views are still on
        // screen, which makes the walk start below 0, so nothing is drawn.
        if (section < 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            pinnedPosition = section;
            // Passing null instead of a recycled view asks the adapter for a new view, which is
            // kept until the pinned row changes.
            pinnedView = pinnedAdapter.getView(section, null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            pinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restore();
        }
    }
}
