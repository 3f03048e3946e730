/*
 * Subclasses the toro Container only to provide the two standard view constructors, so it can be
 * built in code or inflated from a layout.
 */
package com.syvemex.truspertips.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;

import im.ene.toro.widget.Container;

/**
 * Toro Container (a RecyclerView that plays the video items in view); its users set the layout
 * manager.
 */
public class CustomToroContainer extends Container {
    public CustomToroContainer(Context context) {
        super(context);
    }

    public CustomToroContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
