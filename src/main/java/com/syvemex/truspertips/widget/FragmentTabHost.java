/*
 * Passes both constructors straight through to the AndroidX fragment tab host and adds nothing, so
 * it behaves exactly like its parent; the suppression covers that parent's deprecation warning.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main page's bottom tab host: each tab shows one fragment (the AndroidX fragment tab host).
 */
@SuppressWarnings("deprecation")
public class FragmentTabHost extends androidx.fragment.app.FragmentTabHost {
    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
