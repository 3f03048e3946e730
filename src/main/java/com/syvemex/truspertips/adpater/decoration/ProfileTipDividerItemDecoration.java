/*
 * Offsets items of a list backed by SuperTipAndCollectionAdapter, asking the adapter for each
 * item's advance view type. The RecyclerView position is first shifted so the header is not
 * counted. Types 1 and 2 span the full width with half space below; other types get half space on
 * left, right and bottom. Every item except the header also gets half space on top, and the header
 * gets no offsets.
 */
package com.syvemex.truspertips.adpater.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.adpater.profile.SuperTipAndCollectionAdapter;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * RecyclerView分隔器
 */
public class ProfileTipDividerItemDecoration extends RecyclerView.ItemDecoration {
    private int space = -1;

    private boolean hasHeader;
    private Context context;

    public ProfileTipDividerItemDecoration(Context context, int space, boolean hasHeader) {
        this.space = space;
        this.hasHeader = hasHeader;
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasHeader && parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        int adapterPos = parent.getChildAdapterPosition(view);
        // Converts the RecyclerView position to the adapter's own index; position 3 with a header
        // becomes 2.
        if (hasHeader) adapterPos--;

        // The cast requires the attached adapter to be a SuperTipAndCollectionAdapter, otherwise a
        // ClassCastException is thrown.
        int type = ((SuperTipAndCollectionAdapter) parent.getAdapter()).getAdvanceViewType(adapterPos);
        if (type == 1) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = space / 2;
        } else if (type == 2) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = space / 2;

        } else {
            if (type == 2) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = TrusperUtils.dip2px(context, 20);
            } else {
                outRect.left = space / 2;
                outRect.right = space / 2;
                outRect.bottom = space / 2;
            }
        }

        // Half space on top plus the previous item's half space below gives one full space between
        // rows; space 16 gives 8 + 8.
        outRect.top = space / 2;
    }
}
