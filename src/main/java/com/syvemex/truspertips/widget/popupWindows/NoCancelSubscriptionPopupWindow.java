/*
 * Single-button message popup whose description is fixed in the constructor from the date passed
 * in; showDialog only shows it on the given parent.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Explains that a subscription cannot be cancelled before its minimum term ends, and from when it
 * can be.
 */
public class NoCancelSubscriptionPopupWindow extends SimpleMessagePopup {
    public NoCancelSubscriptionPopupWindow(Context context, Date cancelEnableDate) {
        super(context);
        setTitle("You can't cancel yet");
        // A null date gives the general text. Otherwise the date is written in US English as the
        // full month name, a two-digit day and a four-digit year.
        setDescription(cancelEnableDate == null
                ? "This subscription can't be cancelled before its minimum term ends."
                : "This subscription can be cancelled from "
                + new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(cancelEnableDate) + ".");
        setButtonText("OK");
        setButton2Text(null);
        setButton3Text(null);
    }

    public void showDialog(View parent) {
        show(parent);
    }
}
