/*
 * Offsets feed items, but only when the adapter is an AdvancedAdapter; with any other adapter the
 * rect is left untouched. The view type comes from getAdvanceViewType after the position is
 * shifted past the header. Types 3 and 11 span the full width and other types get half space on
 * each side. Every item gets no top offset and a full space below, except type 8, which gets none.
 */
package com.syvemex.truspertips.adpater.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

public class TipFeedDividerItemDecoration extends RecyclerView.ItemDecoration {

    protected int space = -1;
    protected boolean hasHeader;
    private Context context;

    public TipFeedDividerItemDecoration(Context context, int space, boolean hasHeader) {
        this.space = space;
        this.hasHeader = hasHeader;
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This branch does not return, so with an AdvancedAdapter the header also goes through the
        // code below with adapterPos -1, and the values set there replace these.
        if (hasHeader && parent.getChildAdapterPosition(view) == 0) {
            outRect.left = 0;
            outRect.right = 0;
        }
        int adapterPos = parent.getChildAdapterPosition(view);
        if (hasHeader)
            adapterPos--;

        if (parent.getAdapter() instanceof AdvancedAdapter) {
            int viewType = ((AdvancedAdapter) parent.getAdapter()).getAdvanceViewType(adapterPos);

            if (viewType == 3 || viewType == 11) {
                outRect.left = 0;
                outRect.right = 0;
            } else {
                outRect.left = space / 2;
                outRect.right = space / 2;
            }

            outRect.top = 0;
            // Type 8 gets no bottom gap, so the item after it sits directly below.
            if (viewType == 8) {
                outRect.bottom = 0;
            } else
                outRect.bottom = space;
        }

    }
}
