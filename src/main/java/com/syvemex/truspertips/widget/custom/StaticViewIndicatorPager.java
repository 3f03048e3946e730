/*
 * Feeds views the caller already built straight into the indicator pager as its pages, rather than
 * creating new ones.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager of views the caller has already built (banners), with page dots.
 */
public class StaticViewIndicatorPager extends BasicViewIndicatorPager<View> {
    public StaticViewIndicatorPager(Context context) {
        super(context);
    }

    public StaticViewIndicatorPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createPageView(View view, int position) {
        // A view can have only one parent, so it is detached from any earlier container before the
        // pager adds it; adding a view that still has a parent throws IllegalStateException.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
