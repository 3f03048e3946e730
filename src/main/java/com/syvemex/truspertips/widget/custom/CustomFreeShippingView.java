/*
 * Builds a centered "free shipping" text view. It keeps any text given in the XML layout and falls
 * back to a default sentence when none is given.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * "Free shipping" banner of product pages.
 */
public class CustomFreeShippingView extends AppCompatTextView {
    public CustomFreeShippingView(Context context) {
        this(context, null);
    }

    public CustomFreeShippingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // getText() is checked because the AppCompatTextView constructor has already applied the
        // layout's android:text by this point.
        if (getText() == null || getText().length() == 0) {
            setText("Free shipping on all orders");
        }
        setTextSize(14);
    }

    /**
     * The size is in sp, like the default of 14.
     */
    public void setTextSmallSize() {
        setTextSize(12);
    }
}
