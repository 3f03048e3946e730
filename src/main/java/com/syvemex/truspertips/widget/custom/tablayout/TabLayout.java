/*
 * Subclasses the Material Components TabLayout with only its three constructors, each passing
 * straight to the parent, so it behaves exactly as the library widget and can be inflated from
 * XML.
 */
package com.syvemex.truspertips.widget.custom.tablayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's tab bar: the material TabLayout, declared here so layouts and pages name one class.
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {
    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
