/*
 * Fixed single-button message popup: the title, the text and OK are set once in the constructor,
 * and the second and third buttons get no text.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

/**
 * Says that an item in the cart is out of stock and was left out.
 */
public class OutOfStockPopupWindow extends SimpleMessagePopup {
    public OutOfStockPopupWindow(Context context) {
        super(context);
        setTitle("Out of stock");
        setDescription("Sorry, one or more items are out of stock right now. We removed them from your order.");
        setButtonText("OK");
        setButton2Text(null);
        setButton3Text(null);
    }

    public void showDialog(View parent) {
        show(parent);
    }
}
