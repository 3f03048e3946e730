/*
 * Supplies a PinnedSectionListView, built from the context alone, for PullToRefreshBase to wrap.
 * It thereby gains swipe refresh at the top and load-more at the end, as Mode allows.
 */
package com.syvemex.truspertips.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.syvemex.truspertips.widget.pinnedList.PinnedSectionListView;

/**
 * A PinnedSectionListView with pull-to-refresh and load-more.
 */
public class PullToRefreshPinnedListView extends PullToRefreshBase<PinnedSectionListView> {
    public PullToRefreshPinnedListView(Context context) {
        super(context);
    }

    public PullToRefreshPinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PinnedSectionListView createRefreshableView(Context context) {
        return new PinnedSectionListView(context);
    }
}
