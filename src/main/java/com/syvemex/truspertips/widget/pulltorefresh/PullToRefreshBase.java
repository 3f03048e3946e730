/*
 * Wraps a list or grid in a SwipeRefreshLayout. The layout's own swipe gesture drives pull-down
 * refresh, and a scroll listener on the wrapped view drives load-more at the end. Both are
 * reported to one OnRefreshListener2. The loadingMore flag and the spinner state keep the two from
 * overlapping until onRefreshComplete, and Mode decides which of them is active.
 */
package com.syvemex.truspertips.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Wraps a scrolling view T with pull-down refresh and load-more at the end, as Mode allows. Both
 * are reported to OnRefreshListener2; the caller ends them with onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends SwipeRefreshLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Labels of the loading indicator. */
    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);

        void setPullLabel(CharSequence label);

        void setRefreshingLabel(CharSequence label);

        void setReleaseLabel(CharSequence label);
    }

    protected T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean loadingMore;
    private CharSequence lastUpdatedLabel;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Called from the constructor, before the subclass's own fields are set, so implementations
     * may use only the context.
     */
    protected abstract T createRefreshableView(Context context);

    private void init(Context context) {
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // This is SwipeRefreshLayout's own listener, not the overload below. With no
        // OnRefreshListener2 set, the spinner is stopped at once.
        setOnRefreshListener(() -> {
            if (listener != null) {
                listener.onPullDownToRefresh(this);
            } else {
                setRefreshing(false);
            }
        });
        // This replaces any scroll listener on the wrapped view, so setting another one through
        // getRefreshableView turns load-more off.
        refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires once the last item is in view, for example a total of 30 with first 24 and
                // 6 visible. isRefreshing keeps it from starting during a pull refresh.
                if (mode.showFooter() && !loadingMore && !isRefreshing() && total > 0
                        && first + visible >= total && listener != null) {
                    loadingMore = true;
                    listener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // Disabling the layout turns off the swipe gesture, so DISABLED and PULL_FROM_END cannot
        // refresh from the top.
        setEnabled(mode.showHeader());
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        loadingMore = false;
        setRefreshing(false);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    /**
     * T is an AbsListView, which is an AdapterView of ListAdapter, so the cast holds for every
     * subclass.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(ListAdapter adapter) {
        ((AdapterView<ListAdapter>) (AdapterView<?>) refreshableView).setAdapter(adapter);
    }

    /**
     * Returns a new object on each call. Only setLastUpdatedLabel keeps its value; the other
     * labels are ignored.
     */
    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                lastUpdatedLabel = label;
            }

            @Override
            public void setPullLabel(CharSequence label) {
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
            }
        };
    }

}
