/*
 * Combines a SwipeRefreshLayout, a RecyclerView from createRecyclerView, a footer and a no-results
 * view inflated from one layout. A swipe reports onRefresh. Forward scrolling runs checkLoadMore,
 * which reports onLoadMore once the last item is visible. isRefresh and isLoadMore keep the two
 * from overlapping and stay set until setPullLoadMoreCompleted, which the listener must call when
 * its work ends. hasMore and pushRefreshEnable also gate load-more.
 */
package com.syvemex.truspertips.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.R;

/**
 * RecyclerView inside a SwipeRefreshLayout: pulling down calls onRefresh, scrolling to the last
 * item calls onLoadMore while more pages are expected (setHasMore). The caller ends either with
 * setPullLoadMoreCompleted. A "no results" view can be shown in place of the list.
 */
public class PullLoadMoreRecyclerView extends FrameLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected LinearLayout noResultsLayout;
    protected TextView noResultsView;
    protected TextView footerView;
    protected PullLoadMoreListener mPullLoadMoreListener;
    /**
     * Setting this to false stops onLoadMore until it is set true again, for example after the
     * last page has arrived.
     */
    protected boolean hasMore = true;
    protected boolean isRefresh = false;
    protected boolean isLoadMore = false;
    protected boolean pullRefreshEnable = true;
    protected boolean pushRefreshEnable = true;

    public PullLoadMoreRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /** The list view; subclasses may return another RecyclerView kind. */
    protected RecyclerView createRecyclerView(Context context) {
        return new RecyclerView(context);
    }

    private void initView(Context context) {
        // The inflated layout must contain the swipe layout, the no-results layout and text, and
        // the footer ids found below. The list itself is added in code afterwards.
        LayoutInflater.from(context).inflate(R.layout.widget_pull_load_more_recycler_view, this, true);
        mSwipeRefreshLayout = findViewById(R.id.plm_swipe_refresh);
        noResultsLayout = findViewById(R.id.plm_no_results_layout);
        noResultsView = findViewById(R.id.plm_no_results_text);
        footerView = findViewById(R.id.plm_footer);

        mRecyclerView = createRecyclerView(context);
        // A fixed id lets the RecyclerView save and restore its state.
        mRecyclerView.setId(R.id.plm_recycler_view);
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh and load-more exclude each other, so a swipe during a page load only
                // hides the spinner.
                if (isLoadMore) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                isRefresh = true;
                if (mPullLoadMoreListener != null) {
                    mPullLoadMoreListener.onRefresh();
                } else {
                    setPullLoadMoreCompleted();
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only forward scrolling runs the check, so scrolling back never starts a load.
                if (dy > 0 || dx > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    /** Calls onLoadMore when the last item is in view and nothing is loading. */
    protected void checkLoadMore() {
        // Each guard blocks an unwanted or duplicate load. The isLoadMore flag set below stays
        // true until setPullLoadMoreCompleted or setIsLoadMore(false).
        if (!pushRefreshEnable || !hasMore || isRefresh || isLoadMore || mPullLoadMoreListener == null) {
            return;
        }
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // With 20 items, a last visible position of 19 triggers the load, and the footer shows
        // while the page loads.
        if (getLastVisiblePosition() >= adapter.getItemCount() - 1) {
            isLoadMore = true;
            footerView.setVisibility(View.VISIBLE);
            mPullLoadMoreListener.onLoadMore();
        }
    }

    private int getLastVisiblePosition() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids are handled here too.
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span and the largest counts, so [17,
            // 19] gives 19.
            int[] last = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            int max = -1;
            for (int p : last) {
                max = Math.max(max, p);
            }
            return max;
        }
        // Any other manager gives -1, so load-more never fires with it.
        return -1;
    }

    public void setLinearLayout() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setGridLayout(int spanCount) {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mRecyclerView.setItemAnimator(animator);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public LinearLayout getNoResultsLayout() {
        return noResultsLayout;
    }

    public TextView getNoResultsView() {
        return noResultsView;
    }

    public void setNoResultsText(CharSequence text) {
        noResultsView.setText(text);
    }

    public void setFooterViewText(CharSequence text) {
        footerView.setText(text);
    }

    public void setColorSchemeResources(int... colorResIds) {
        mSwipeRefreshLayout.setColorSchemeResources(colorResIds);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Disabling the swipe layout turns off the gesture. setRefreshing also refuses to show the
        // spinner while this is false.
        mSwipeRefreshLayout.setEnabled(enable);
    }

    /** Whether reaching the end calls onLoadMore. */
    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * Changes only the flag and leaves the spinner as it is.
     */
    public void setRefresh(boolean refresh) {
        this.isRefresh = refresh;
    }

    public void setIsLoadMore(boolean loadMore) {
        this.isLoadMore = loadMore;
        if (!loadMore) {
            footerView.setVisibility(View.GONE);
        }
    }

    public void setRefreshing(final boolean refreshing) {
        // Posted, so it runs on a later pass of the UI thread. Showing is skipped while pull is
        // disabled, but hiding always runs.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (pullRefreshEnable || !refreshing) {
                    mSwipeRefreshLayout.setRefreshing(refreshing);
                }
            }
        });
    }

    /** Ends a refresh or a page load. */
    public void setPullLoadMoreCompleted() {
        isRefresh = false;
        isLoadMore = false;
        footerView.setVisibility(View.GONE);
        setRefreshing(false);
    }

    public void scrollToTop() {
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Same as setPullLoadMoreListener; both replace the single listener.
     */
    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.mPullLoadMoreListener = listener;
    }

    public void setPullLoadMoreListener(PullLoadMoreListener listener) {
        this.mPullLoadMoreListener = listener;
    }

    /** Asks for a refresh as a pull would. */
    public void refresh() {
        if (mPullLoadMoreListener != null) {
            // Set before calling the listener, so a scroll during the refresh cannot start a load.
            // Nothing happens without a listener. onRefresh runs now, while the spinner appears
            // only when the posted call runs.
            isRefresh = true;
            setRefreshing(true);
            mPullLoadMoreListener.onRefresh();
        }
    }

}
