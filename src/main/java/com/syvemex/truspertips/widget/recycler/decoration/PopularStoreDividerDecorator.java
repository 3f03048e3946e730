package com.syvemex.truspertips.widget.recycler.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider drawable under every item; with overlap false the items are moved apart by
 * the divider's height, with true the divider is drawn over the item's bottom edge.
 */
public class PopularStoreDividerDecorator extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int height;
    private final boolean overlap;

    public PopularStoreDividerDecorator(Drawable divider, boolean overlap) {
        this.divider = divider;
        this.overlap = overlap;
        this.height = divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, overlap ? 0 : height);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = (int) (child.getBottom() + child.getTranslationY()) - (overlap ? height : 0);
            divider.setBounds(child.getLeft(), top, child.getRight(), top + height);
            divider.draw(c);
        }
    }
}
