/*
 * Spaces grid items. Each item gets half of space on its left and right, so two neighbours add up
 * to one gap, and a full space below. Only the first two items get a full space above. When
 * hasHeader is set, position 0 gets no offsets and those first two items become positions 1 and 2.
 */
package com.syvemex.truspertips.adpater.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView分隔器
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private int space = -1;

    private boolean hasHeader;

    public DividerGridItemDecoration(Context context, int space, boolean hasHeader) {
        this.space = space;
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasHeader && parent.getChildAdapterPosition(view) == 0) {
            return;

        }
        // Integer halving: space 20 gives 10 px per side, a 20 px gap between neighbours; an odd
        // space 15 gives 7 per side, 14 in total.
        outRect.left = space / 2;
        outRect.right = space / 2;
        outRect.bottom = space;

        if (hasHeader) {
            if (parent.getChildAdapterPosition(view) == 1 || parent.getChildAdapterPosition(view) == 2) {
                outRect.top = space;
            }
        } else {
            if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                outRect.top = space;
            }
        }
    }
}
