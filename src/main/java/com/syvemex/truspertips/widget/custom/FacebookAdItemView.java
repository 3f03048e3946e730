/*
 * Builds an empty FrameLayout cell that holds a native ad in a tip list. It adds nothing to
 * FrameLayout beyond its two constructors.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Cell that holds a native ad in a tip list; it stays empty (no height) while no ad is placed in
 * it with setAdView.
 */
public class FacebookAdItemView extends FrameLayout {
    public FacebookAdItemView(Context context) {
        super(context);
    }

    public FacebookAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
