/*
 * Forwards each scroll change to at most one listener, together with the view itself, after
 * ScrollView has handled it. isAtBottom compares the visible bottom edge with the bottom of the
 * first content child.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll changes and tells whether it is scrolled to the bottom.
 */
public class RLScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(RLScrollView view, int x, int y, int oldX, int oldY);
    }

    private OnScrollChangedListener listener;

    public RLScrollView(Context context) {
        super(context);
    }

    public RLScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null) {
            listener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    public boolean isAtBottom() {
        if (getChildCount() == 0) {
            // An empty scroll view counts as being at the bottom.
            return true;
        }
        View child = getChildAt(0);
        // Two pixels of slack count being nearly at the bottom as the bottom: with scrollY 1000,
        // height 800 and child bottom 1801 it returns true.
        return getScrollY() + getHeight() >= child.getBottom() - 2;
    }
}
