/*
 * Sets item offsets for a grid whose rows mix whole-row items with one-column cells, using the
 * divider sizes, span count and isDecorated check inherited from DividerGridItemDecoration. Each
 * call finds the item's adapter position and drops undecorated items. Full-row items get a bottom
 * gap only, and the horizontal gap is split between columns by span index.
 */
package com.syvemex.truspertips.widget.recycler.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid dividers for grids that mix full-row items and one-column items: getSpanSize tells which
 * is which (override it; the default asks the GridLayoutManager's lookup). Full-row items get
 * only the bottom space.
 */
public class DividerHybridGridItemDecoration extends DividerGridItemDecoration {

    public DividerHybridGridItemDecoration(int color, int dividerWidth, int dividerHeight) {
        super(color, dividerWidth, dividerHeight);
    }

    /**
     * Layout managers other than GridLayoutManager give 1, so every item is then treated as a
     * one-column cell.
     */
    protected int getSpanSize(int itemPosition, RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanSizeLookup().getSpanSize(itemPosition);
        }
        return 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items with no adapter position, or that isDecorated rejects, get no space at all.
        if (position == RecyclerView.NO_POSITION || !isDecorated(position, parent)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spanCount = getSpanCount(parent);
        // A span size of spanCount or more means the item fills its row, so it needs no side gaps.
        if (getSpanSize(position, parent) >= spanCount) {
            outRect.set(0, 0, 0, dividerHeight);
            return;
        }
        int column = 0;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            column = ((GridLayoutManager) lm).getSpanSizeLookup().getSpanIndex(position, spanCount);
        }
        // Share the gaps so that every one-column cell keeps the same width.
        int gap = dividerWidth;
        // Example with spanCount 3 and a gap of 30: columns 0, 1 and 2 get left/right of 30/10,
        // 20/20 and 10/30, so each cell gives up 40 and neighbours sit 30 apart.
        outRect.left = gap - column * gap / spanCount;
        outRect.right = (column + 1) * gap / spanCount;
        outRect.bottom = dividerHeight;
    }
}
