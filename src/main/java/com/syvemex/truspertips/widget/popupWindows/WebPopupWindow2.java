/*
 * Hides the title row at construction, so only the page shows until a title is set.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;

/**
 * A web page in a popup without a title (status level pages).
 */
public class WebPopupWindow2 extends WebPopupWindow {
    public WebPopupWindow2(Context context) {
        super(context);
        setTitleStr(null);
    }
}
