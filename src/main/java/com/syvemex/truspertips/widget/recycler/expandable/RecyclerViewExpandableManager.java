/*
 * Holds the RecyclerView and adapter given to attachRecyclerView and forwards expand, collapse and
 * state queries to the adapter. Before attaching, those calls do nothing and isGroupExpanded
 * returns false. The expandable flag lives here and is copied to the adapter on attach and on
 * every change.
 */
package com.syvemex.truspertips.widget.recycler.expandable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Joins a BaseExpandableItemAdapter to its RecyclerView and opens or closes groups.
 */
public class RecyclerViewExpandableManager {
    private RecyclerView recyclerView;
    private BaseExpandableItemAdapter adapter;
    private boolean expandable = true;

    public void attachRecyclerView(RecyclerView recyclerView, BaseExpandableItemAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        // The flag is copied before the adapter is set, so a setExpandable call made before
        // attaching still applies.
        adapter.expandable = expandable;
        recyclerView.setAdapter(adapter);
    }

    /** Whether clicks on group rows open and close groups. */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        if (adapter != null) {
            adapter.expandable = expandable;
        }
    }

    public void expandGroup(int groupPosition) {
        if (adapter != null) {
            adapter.expandGroup(groupPosition);
        }
    }

    public void collapseGroup(int groupPosition) {
        if (adapter != null) {
            adapter.collapseGroup(groupPosition);
        }
    }

    public boolean isGroupExpanded(int groupPosition) {
        return adapter != null && adapter.isGroupExpanded(groupPosition);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
