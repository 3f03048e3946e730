/*
 * Passes ItemTouchHelper's questions and events to the held ItemTouchHelperAdapter, which
 * setAdapter can swap or leave null; with null, nothing can move. Drag directions depend on the
 * layout manager, swipes go toward start or end, and drops are allowed only onto items that may
 * themselves be dragged.
 */
package com.syvemex.truspertips.widget.recycler.moveSwipeItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback that asks an ItemTouchHelperAdapter which items may be dragged or
 * swiped, and tells it of moves and dismissals. Drags start on long press.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.mAdapter = adapter;
    }

    public void setAdapter(ItemTouchHelperAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press starts a drag on any item that canDrag allows.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipes can start anywhere on the row; getMovementFlags still limits them to items that
        // canSwipe allows.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // Zero flags mean the item can be neither dragged nor swiped.
        if (mAdapter == null || position == RecyclerView.NO_POSITION) {
            return 0;
        }
        int dragFlags = 0;
        if (mAdapter.canDrag(position)) {
            // Grid items can also move sideways into neighbouring columns; in other layouts they
            // move only up and down.
            dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
                    ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                    : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        int swipeFlags = mAdapter.canSwipe(position) ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Items that cannot be dragged also cannot be displaced, so fixed rows keep their place.
        return mAdapter != null && mAdapter.canDrag(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter's return value tells ItemTouchHelper whether the move took place.
        return mAdapter != null && mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (mAdapter != null) {
            // The adapter receives the swiped row's adapter position so it can remove that item.
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }
}
