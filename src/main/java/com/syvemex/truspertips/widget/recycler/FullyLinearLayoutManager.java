/*
 * A linear layout manager whose one-argument constructor switches auto-measure on. The
 * three-argument constructor leaves that setting as LinearLayoutManager sets it.
 */
package com.syvemex.truspertips.widget.recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager for lists placed inside a scroll view: its height follows its content
 * (auto-measure).
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
