/*
 * Shows product media items with MMBBookAdapter's rows and also holds the grid view that the
 * caller passes in.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.view.View;

/**
 * The products attached to a tip, in the product grid of the vertical tip page: picture, name and
 * caption of each product media item.
 */
public class TipProductListAdapterInVerticalTip extends MMBBookAdapter {

    protected View gridView;

    public TipProductListAdapterInVerticalTip(Context context, View gridView) {
        super(context);
        this.gridView = gridView;
    }
}
