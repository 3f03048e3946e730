/*
 * Gives each grid item a right and a bottom gap and paints the divider drawable into them,
 * skipping the first headerNum and the last footerNum adapter positions. getItemOffsets reserves
 * the space and leaves no right gap on the last column. onDraw paints under the items. Both use
 * isDecorated and the span count of a GridLayoutManager or StaggeredGridLayoutManager, or 1 for
 * any other manager.
 */
package com.syvemex.truspertips.widget.recycler.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Grid dividers: a line right of and under every item, drawn with a drawable or a colour.
 * The first headerNum and last footerNum items get none.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    protected Drawable mDivider;
    protected int dividerWidth;
    protected int dividerHeight;
    protected int headerNum;
    protected int footerNum;

    public DividerGridItemDecoration(Drawable divider) {
        this.mDivider = divider;
        // The intrinsic size is -1 for drawables without one, such as a ColorDrawable, so at least
        // 1 px is used. A null drawable gives no gaps and draws nothing.
        this.dividerWidth = divider == null ? 0 : Math.max(1, divider.getIntrinsicWidth());
        this.dividerHeight = divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
    }

    public DividerGridItemDecoration(int color, int dividerWidth, int dividerHeight) {
        this.mDivider = new ColorDrawable(color);
        this.dividerWidth = dividerWidth;
        this.dividerHeight = dividerHeight;
    }

    public void setHeaderFooterNum(int headerNum, int footerNum) {
        this.headerNum = headerNum;
        this.footerNum = footerNum;
    }

    protected int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanCount();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getSpanCount();
        }
        return 1;
    }

    protected boolean isDecorated(int position, RecyclerView parent) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // For example, 10 items with headerNum 1 and footerNum 1 decorates positions 1 to 8. With
        // no adapter nothing is decorated.
        return position >= headerNum && position < count - footerNum;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views whose adapter position is unknown, such as ones being removed, get no gap.
        if (position == RecyclerView.NO_POSITION || !isDecorated(position, parent)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spanCount = getSpanCount(parent);
        // Columns count from the first decorated item and assume one span per item. With 3 spans
        // and one header, position 3 is column 2 and gets no right gap, while position 4 is column
        // 0.
        int column = (position - headerNum) % spanCount;
        boolean lastColumn = column == spanCount - 1;
        outRect.set(0, 0, lastColumn ? 0 : dividerWidth, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !isDecorated(position, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // The bottom line reaches past the right edge by dividerWidth, so it meets the
            // vertical gap without leaving a hole at the corner.
            int right = child.getRight() + params.rightMargin + dividerWidth;
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + dividerHeight);
            mDivider.draw(c);
            // The vertical line fills the right gap from the item's top margin down to its bottom
            // margin.
            int l = child.getRight() + params.rightMargin;
            mDivider.setBounds(l, child.getTop() - params.topMargin, l + dividerWidth, child.getBottom() + params.bottomMargin);
            mDivider.draw(c);
        }
    }
}
