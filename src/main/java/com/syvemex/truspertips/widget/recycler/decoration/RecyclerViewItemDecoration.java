/*
 * Decides how much space surrounds each item and paints that space. getItemOffsets first runs the
 * handlePre hook, then header handling, then either whole-row spacing for lists and full-span
 * types or a column share of the side gaps for grids. onDraw reads back the decorated bounds of
 * each visible child and fills the four strips with the colours from getItemSeparatorLineColor.
 */
package com.syvemex.truspertips.widget.recycler.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Leaves a space of spaceSize (or the sides of a Rect) around each item and paints that space in
 * color. In grids, items that do not span the whole row share the space between columns. Header
 * items (negative view types of AdvancedAdapter, or the view types given) go through
 * handleHeaderItem; handlePre lets a subclass set the offsets of any item first.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    protected int spaceSize;
    /**
     * When set, the sides of this Rect take precedence over spaceSize; the Rect constructors leave
     * spaceSize at 0.
     */
    protected Rect defaultRect;
    /**
     * Transparent by default, so nothing is painted unless a colour is given.
     */
    protected int color = Color.TRANSPARENT;
    /**
     * When non-null, only these view types count as headers, and the negative-type rule is not
     * used.
     */
    protected int[] headerViewTypes;
    protected boolean hideBoundarySpace = false;
    private final Paint paint = new Paint();

    public RecyclerViewItemDecoration(int spaceSize) {
        setSpaceSize(spaceSize);
    }

    public RecyclerViewItemDecoration(int spaceSize, int color) {
        setSpaceSize(spaceSize);
        this.color = color;
    }

    public RecyclerViewItemDecoration(int spaceSize, int color, int[] headerViewTypes) {
        this(spaceSize, color);
        this.headerViewTypes = headerViewTypes;
    }

    public RecyclerViewItemDecoration(Rect defaultRect) {
        this.defaultRect = defaultRect;
    }

    public RecyclerViewItemDecoration(Rect defaultRect, int color) {
        this.defaultRect = defaultRect;
        this.color = color;
    }

    /**
     * Replaces any Rect given earlier with a square of the new size.
     */
    public void setSpaceSize(int spaceSize) {
        this.spaceSize = spaceSize;
        this.defaultRect = new Rect(spaceSize, spaceSize, spaceSize, spaceSize);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** With true, items get no space on the outer edges of the list. */
    public RecyclerViewItemDecoration setHideBoundarySpace(boolean hideBoundarySpace) {
        this.hideBoundarySpace = hideBoundarySpace;
        return this;
    }

    /** Lets a subclass set the offsets of a header item; true means they are set. */
    protected boolean handleHeaderItem(Rect outRect) {
        // With the default false, getItemOffsets clears outRect, so header items get no space
        // unless a subclass keeps or changes it.
        return false;
    }

    /** Lets a subclass set the offsets of any item before the default rules; true means set. */
    protected boolean handlePre(Rect outRect, int position, RecyclerView parent) {
        return false;
    }

    /** Whether items of this view type take the whole row. */
    protected boolean isFullSpan(int itemViewType) {
        return itemViewType < 0;
    }

    /** Colours of the left, top, right and bottom spaces of an item. */
    public int[] getItemSeparatorLineColor(int itemViewType, int spanCount, RecyclerView parent) {
        // onDraw skips an item when the array is null or shorter than four entries; a transparent
        // entry leaves that side unpainted.
        return new int[]{color, color, color, color};
    }

    protected boolean isHeaderType(int viewType) {
        if (headerViewTypes != null) {
            for (int t : headerViewTypes) {
                if (t == viewType) {
                    return true;
                }
            }
            return false;
        }
        return viewType < 0;
    }

    protected int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanCount();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getSpanCount();
        }
        // Other layout managers, such as a linear list, count as a single column.
        return 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (handlePre(outRect, position, parent)) {
            return;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        int viewType = adapter != null ? adapter.getItemViewType(position) : 0;
        // Falls back to a square of spaceSize when no Rect is held.
        Rect space = defaultRect != null ? defaultRect : new Rect(spaceSize, spaceSize, spaceSize, spaceSize);
        if (isHeaderType(viewType)) {
            outRect.set(space);
            if (!handleHeaderItem(outRect)) {
                outRect.set(0, 0, 0, 0);
            }
            return;
        }
        int spanCount = getSpanCount(parent);
        // Lists and full-span items keep all four sides; hideBoundarySpace drops only their left
        // and right space.
        if (spanCount <= 1 || isFullSpan(viewType)) {
            outRect.set(space.left, space.top, space.right, space.bottom);
            if (hideBoundarySpace) {
                outRect.left = 0;
                outRect.right = 0;
            }
            return;
        }
        int column = getColumn(view, position, spanCount, parent);
        // Each column gives up the same share of the gaps so that all cells keep one width.
        int gap = space.left + space.right;
        // Example with spanCount 3 and left and right of 15 (a gap of 30): with boundary space,
        // columns 0, 1 and 2 get 30/10, 20/20 and 10/30; with hideBoundarySpace they get 0/20,
        // 10/10 and 20/0, so the outer edges are flush and neighbours stay 30 apart.
        if (hideBoundarySpace) {
            outRect.left = column * gap / spanCount;
            outRect.right = gap - (column + 1) * gap / spanCount;
        } else {
            outRect.left = gap - column * gap / spanCount;
            outRect.right = (column + 1) * gap / spanCount;
        }
        outRect.top = space.top;
        outRect.bottom = space.bottom;
    }

    /**
     * Staggered grids take the span index from the view's layout params, with a negative index
     * clamped to column 0. GridLayoutManager asks its span size lookup, and any other case falls
     * back to position modulo spanCount.
     */
    private int getColumn(View view, int position, int spanCount, RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            return Math.max(0, ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex());
        }
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanSizeLookup().getSpanIndex(position, spanCount);
        }
        return position % spanCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        RecyclerView.Adapter adapter = parent.getAdapter();
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || adapter == null) {
                continue;
            }
            int[] colors = getItemSeparatorLineColor(adapter.getItemViewType(position), spanCount, parent);
            if (colors == null || colors.length < 4) {
                continue;
            }
            // offsets receives the child's bounds widened by its margins and decoration offsets,
            // so the strips between these and the child's own bounds are the space getItemOffsets
            // made.
            parent.getDecoratedBoundsWithMargins(child, offsets);
            int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
            // The left and right strips span only the child's height; the top and bottom strips
            // run the full decorated width and so cover the corners.
            drawRect(c, colors[0], offsets.left, t, l, b);
            drawRect(c, colors[1], offsets.left, offsets.top, offsets.right, t);
            drawRect(c, colors[2], r, t, offsets.right, b);
            drawRect(c, colors[3], offsets.left, b, offsets.right, offsets.bottom);
        }
    }

    private void drawRect(Canvas c, int color, int l, int t, int r, int b) {
        // Skips transparent colours and empty or inverted rectangles, so sides with no space draw
        // nothing.
        if (Color.alpha(color) == 0 || r <= l || b <= t) {
            return;
        }
        paint.setColor(color);
        c.drawRect(l, t, r, b, paint);
    }
}
