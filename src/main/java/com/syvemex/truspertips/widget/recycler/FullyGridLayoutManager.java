/*
 * A grid layout manager whose two-argument constructor switches auto-measure on. The four-argument
 * constructor leaves that setting as GridLayoutManager sets it.
 */
package com.syvemex.truspertips.widget.recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager for lists placed inside a scroll view: its height follows its content (auto-measure).
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
