/*
 * Adds no behaviour of its own: the drawable and the overlap flag go straight to
 * SimpleListDividerDecorator, so spacing and drawing are exactly that class's.
 */
package com.syvemex.truspertips.widget.recycler.decoration;

import android.graphics.drawable.Drawable;

import com.syvemex.truspertips.widget.recycler.expandable.SimpleListDividerDecorator;

/**
 * Draws the divider drawable under every item, as SimpleListDividerDecorator does.
 */
public class PopularStoreDividerDecorator extends SimpleListDividerDecorator {

    public PopularStoreDividerDecorator(Drawable divider, boolean overlap) {
        super(divider, overlap);
    }
}
