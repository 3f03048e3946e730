/*
 * Adds pull-down refresh and end-of-list load-more to a ListView. onTouchEvent measures the
 * vertical drag from the touch-down and shows a hint header while the top row is visible. On
 * release past a density-scaled threshold it calls onPullDownToRefresh. onScroll calls
 * onPullUpToRefresh when the last row comes into view. The refreshing and loadingMore flags block
 * repeat calls until onRefreshComplete clears both and hides the hint.
 */
package com.syvemex.truspertips.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and load-more at the end. A pull past the threshold at the top
 * calls onPullDownToRefresh; scrolling to the last row calls onPullUpToRefresh. The caller ends
 * either with onRefreshComplete.
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onPullDownToRefresh(ListView listView);

        void onPullUpToRefresh(ListView listView);
    }

    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        void onXScrolling(View view);
    }

    /**
     * The distance in dp a drag must exceed to refresh. threshold() turns it into pixels, for
     * example 210 px at density 3.
     */
    private static final int PULL_THRESHOLD_DP = 70;

    private OnRefreshListener onRefreshListener;
    private OnXScrollListener xScrollListener;
    private final TextView headerHint;
    private boolean pullRefreshEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no touch-down has been seen since the last release, so moves and releases are
     * ignored until the next touch-down.
     */
    private float downY = -1;
    private String key;

    public PullRefreshListView(Context context) {
        this(context, null);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHint = new TextView(context);
        headerHint.setGravity(Gravity.CENTER);
        headerHint.setVisibility(GONE);
        headerHint.setPadding(0, 20, 0, 20);
        // The hint is the list's first row and cannot be selected, which is why a pull counts only
        // while position 0 is visible.
        addHeaderView(headerHint, null, false);
        // The list listens to its own scrolling. Calling the inherited setOnScrollListener would
        // replace this and stop load-more, so other listeners go through OnXScrollListener.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /** Also told of every scroll. */
    public void OnXScrollListener(OnXScrollListener listener) {
        this.xScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnable = enable;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isRefreshing() {
        return refreshing || loadingMore;
    }

    public void onRefreshComplete() {
        refreshing = false;
        loadingMore = false;
        headerHint.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && downY >= 0) {
                    float pulled = ev.getRawY() - downY;
                    // Only downward drags show the hint, and its text switches once the drag
                    // passes the threshold.
                    if (pulled > 0) {
                        headerHint.setVisibility(VISIBLE);
                        headerHint.setText(pulled > threshold() ? "Release to refresh" : "Pull to refresh");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is handled like a release, so a cancelled gesture that went past the
            // threshold still refreshes.
            case MotionEvent.ACTION_CANCEL:
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && downY >= 0
                        && ev.getRawY() - downY > threshold()) {
                    refreshing = true;
                    headerHint.setText("Refreshing…");
                    if (onRefreshListener != null) {
                        onRefreshListener.onPullDownToRefresh(this);
                    }
                } else if (!refreshing) {
                    headerHint.setVisibility(GONE);
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The event always goes on to ListView, so the list scrolls normally during a pull.
        return super.onTouchEvent(ev);
    }

    private float threshold() {
        return PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (xScrollListener != null) {
            xScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (xScrollListener != null) {
            xScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            xScrollListener.onXScrolling(view);
        }
        // This needs at least one row beyond the header and footers. For example, with 21 items in
        // total including one header, first visible 12 and 9 visible, 12 + 9 reaches 21, so more
        // is loaded once.
        if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount && !refreshing && !loadingMore
                && onRefreshListener != null) {
            loadingMore = true;
            onRefreshListener.onPullUpToRefresh(this);
        }
    }
}
