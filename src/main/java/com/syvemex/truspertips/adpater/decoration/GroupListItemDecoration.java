/*
 * Spaces a vertical group list. Every item gets space on its left and right. The header (position
 * 0 when hasHeader) also gets space above and below. Other items get no top offset and a 1dp
 * bottom gap as a thin divider, except the last item, which gets twice space below.
 */
package com.syvemex.truspertips.adpater.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView分隔器
 */
public class GroupListItemDecoration extends RecyclerView.ItemDecoration {
    private int space = -1;
    private Context context;
    private boolean hasHeader;

    public GroupListItemDecoration(Context context, int space, boolean hasHeader) {
        this.space = space;
        this.hasHeader = hasHeader;
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;

        if (hasHeader && parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
            outRect.bottom = space;
        } else {
            outRect.top = 0;

            // Relies on the RecyclerView having an adapter attached; the last position is
            // itemCount minus one.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = space * 2;
            } else {
                // 1dp converted to pixels for the screen density; at density 3.0 this is 3 px.
                outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            }
        }

    }
}
