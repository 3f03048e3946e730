/*
 * Replaces the plain RecyclerView with a CustomToroContainer. Because the superclass constructor
 * calls createRecyclerView, the container gets all the swipe refresh, load-more, footer and
 * layout-manager handling unchanged.
 */
package com.syvemex.truspertips.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * PullLoadMoreRecyclerView whose list is a toro Container, so video items play as they scroll
 * into view.
 */
public class PullLoadMoreRecyclerViewForToro extends PullLoadMoreRecyclerView {
    public PullLoadMoreRecyclerViewForToro(Context context) {
        super(context);
    }

    public PullLoadMoreRecyclerViewForToro(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRecyclerView(Context context) {
        return new CustomToroContainer(context);
    }
}
