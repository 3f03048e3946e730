/*
 * Spaces a three-column grid. Every item gets edgeDistance below and nothing above. The first
 * column gets edgeDistance on its outer left and half space toward its neighbour, the third column
 * gets the mirror of that, and the middle column gets half space on both sides. hasHeader gives
 * position 0 no offsets and shifts column detection by one.
 */
package com.syvemex.truspertips.adpater.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class UserDividerItemDecoration extends RecyclerView.ItemDecoration {
    private int space = 0;
    private int edgeDistance = 0;
    private Context context;
    private boolean hasHeader;

    public UserDividerItemDecoration(Context context, int space, int edgeDistance, boolean hasHeader) {
        this.space = space;
        this.edgeDistance = edgeDistance;
        this.hasHeader = hasHeader;
        this.context = context;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasHeader && parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        outRect.bottom = edgeDistance;
        outRect.top = 0;

        // First column: without a header, positions 0, 3, 6…; with a header, positions 1, 4, 7…,
        // which become indexes 0, 3, 6 once the header is skipped.
        if (parent.getChildAdapterPosition(view) % 3 == (hasHeader ? 1 : 0)) {
            outRect.left = edgeDistance;
            outRect.right = space / 2;
        } else if (parent.getChildAdapterPosition(view) % 3 == (hasHeader ? 0 : 2)) {
            outRect.left = space / 2;
            outRect.right = edgeDistance;
        } else {
            // Middle column: half space on both sides, so its gap to each neighbour adds up to one
            // full space.
            outRect.left = space / 2;
            outRect.right = space / 2;
        }

    }
}
