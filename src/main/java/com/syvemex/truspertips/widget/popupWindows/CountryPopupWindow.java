/*
 * Reuses PopupWindowRewardStatusSelectCountry unchanged under its own type, adding only a
 * constructor.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;

/**
 * Country picker of the reward status page; the list and selection of
 * PopupWindowRewardStatusSelectCountry.
 */
public class CountryPopupWindow extends PopupWindowRewardStatusSelectCountry {
    public CountryPopupWindow(Context context) {
        super(context);
    }
}
