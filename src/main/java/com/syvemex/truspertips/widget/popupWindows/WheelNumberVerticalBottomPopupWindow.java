/*
 * Adds no behaviour of its own and builds the same bottom wheel picker, so an adapter must still
 * be set before use.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;

/**
 * Bottom wheel picker of numbers (an ArrayWheelNumberAdapter); getCurrentItem gives the chosen
 * number as text.
 */
public class WheelNumberVerticalBottomPopupWindow extends WheelVerticalBottomPopupWindow {
    public WheelNumberVerticalBottomPopupWindow(Context context) {
        super(context);
    }
}
