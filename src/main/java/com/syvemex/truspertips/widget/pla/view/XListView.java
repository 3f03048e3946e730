/*
 * Puts the listView field inside a SwipeRefreshLayout and adds a tappable footer for paging. A
 * swipe calls the listener's onRefresh, and scrolling to the end or tapping the footer calls
 * onLoadMore. The mPullRefreshing and mPullLoading flags keep the two from overlapping and stay
 * set until the caller calls stopRefresh or stopLoadMore. The caller's own scroll listener is
 * stored separately and forwarded, because the internal listener on listView must stay in place
 * for the end-of-list check.
 */
package com.syvemex.truspertips.widget.pla.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.widget.pla.internal.PLA_AdapterView;

/**
 * List with pull-to-refresh and load-more: pulling down calls IXListViewListener.onRefresh,
 * reaching the last row (or tapping "Load more") calls onLoadMore. The caller ends them with
 * stopRefresh and stopLoadMore. setKey names the list for its own bookkeeping.
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView footerView;
    private IXListViewListener listener;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Refresh starts enabled and load-more disabled, so there is no footer until
     * setPullLoadEnable(true).
     */
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = false;
    /**
     * Set when a refresh or load starts and cleared only by stopRefresh or stopLoadMore; while
     * either is true, new loads are refused.
     */
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private String key;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        // listView is moved into the refresh layout, which then fills this view.
        swipeRefreshLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, 30, 0, 30);
        footerView.setText("Load more");
        footerView.setOnClickListener(v -> startLoadMore());
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A swipe while refresh is disabled or a load is running turns the spinner straight
            // off without calling the listener.
            if (!mEnablePullRefresh || mPullLoading) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            mPullRefreshing = true;
            if (listener != null) {
                listener.onRefresh();
            }
        });
        // Set once here on listView itself; setOnScrollListener below only stores the caller's
        // listener, so this one is never replaced.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, first, visible, total);
                }
                // The end is reached when the last visible row is the last row: first 15 + visible
                // 5 >= total 20 triggers a load. The total > 0 check keeps an empty list from
                // triggering. onScroll fires repeatedly, and startLoadMore's mPullLoading guard
                // keeps this to one onLoadMore call per load.
                if (total > 0 && first + visible >= total) {
                    startLoadMore();
                }
            }
        });
    }

    private void startLoadMore() {
        // Without a listener nothing is marked as loading, so the footer text does not change.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing || listener == null) {
            return;
        }
        mPullLoading = true;
        footerView.setText("Loading…");
        listener.onLoadMore();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** The caller's own scroll listener; it hears each scroll beside the load-more check. */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        swipeRefreshLayout.setEnabled(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // The footer is added only when the list has no footers and removed whenever it has any,
        // so repeated calls with the same value have no effect.
        if (enable && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        } else if (!enable && listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
    }

    public void setmEnablePullLoad(boolean enable) {
        setPullLoadEnable(enable);
    }

    public boolean ismPullRefreshing() {
        return mPullRefreshing;
    }

    public boolean ismPullLoading() {
        return mPullLoading;
    }

    /**
     * Must be called when the refresh work ends; until then load-more stays blocked.
     */
    public void stopRefresh() {
        mPullRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        footerView.setText("Load more");
    }

    /** Shows the refreshing state as a pull would, without calling the listener. */
    public void setRefreshState() {
        // Sets the same flag as a swipe, so load-more is refused until stopRefresh.
        mPullRefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
    }

    /** Ends refresh and load and scrolls back to the top. */
    public void resetView() {
        stopRefresh();
        stopLoadMore();
        // Scrolls back to the first row after both flags are cleared.
        listView.setSelection(0);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
