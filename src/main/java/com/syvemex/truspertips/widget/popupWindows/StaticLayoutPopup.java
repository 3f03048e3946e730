/*
 * Popup on BasicPopup that adds one given view, made visible, to contentLayout. The int
 * constructor inflates a layout resource and passes the result to the view constructor.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a view of the caller's (already built, or a layout resource) in a popup; the view is moved
 * out of its parent.
 */
public class StaticLayoutPopup extends BasicPopup {
    public StaticLayoutPopup(Context context, View layout) {
        super(context);
        // A null view, or a parent with no contentLayout, leaves the popup empty.
        if (layout != null && contentLayout != null) {
            // An Android view can have only one parent, so addView would throw if the view were
            // still attached elsewhere.
            if (layout.getParent() instanceof ViewGroup) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            // Made visible in case the caller kept it hidden in its old place.
            layout.setVisibility(View.VISIBLE);
            contentLayout.addView(layout);
        }
    }

    /** Shows a layout resource, inflated into the popup. */
    public StaticLayoutPopup(Context context, int layoutId) {
        // Inflated with no root, so layout_ attributes on the resource's top view are not applied.
        this(context, LayoutInflater.from(context).inflate(layoutId, null));
    }
}
