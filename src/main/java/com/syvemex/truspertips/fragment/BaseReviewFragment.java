/*
 * Sets up the shared review list: initView finds the pull-to-refresh view and gives its inner list
 * a vertical linear layout, and setEvent registers this fragment as its listener. So a pull runs
 * the subclass's onRefresh and a scroll to the end runs its onLoadMore.
 */
package com.syvemex.truspertips.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

/**
 * Base of the review lists: a pull-to-refresh, load-more list (recyclerView) and the next page
 * to request (page, 0 = first). Subclasses set the adapter in initData and load pages in
 * onRefresh / onLoadMore.
 */
public abstract class BaseReviewFragment extends BasicFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    protected PullLoadMoreRecyclerView recyclerView;
    /**
     * Nothing here changes page; it stays 0 until a subclass moves it.
     */
    protected int page = 0;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_base_review;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycler);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void setEvent() {
        recyclerView.setOnPullLoadMoreListener(this);
    }

    @Override
    public abstract void onRefresh();

    @Override
    public abstract void onLoadMore();
}
