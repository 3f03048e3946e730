/*
 * SimpleItemTouchHelperCallback asks canDrag and canSwipe for each touched item, calls onItemMove
 * as a drag passes another item, and calls onItemDismiss once a swipe finishes.
 */
package com.syvemex.truspertips.widget.recycler.moveSwipeItem;

/**
 * Adapter side of drag-to-reorder and swipe-to-dismiss; positions are adapter positions.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    boolean canDrag(int position);

    boolean canSwipe(int position);
}
