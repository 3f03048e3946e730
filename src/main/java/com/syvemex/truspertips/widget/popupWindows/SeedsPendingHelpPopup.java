/*
 * Pending-coins help on SimpleMessagePopup with a fixed title and text and one button, See
 * history, which is given the see_history id so callers can find it.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.R;

/**
 * Explains pending coins (they become available once the order ships and the return window
 * ends), with a "See history" link (id see_history).
 */
public class SeedsPendingHelpPopup extends SimpleMessagePopup {
    public SeedsPendingHelpPopup(Context context) {
        super(context);
        setTitle("Pending coins");
        setDescription("Coins from a purchase are pending until the return window of the order ends. Then they become available to use.");
        setButtonText("See history");
        button.setId(R.id.see_history);
        setButton2Text(null);
        setButton3Text(null);
    }

    public void setSeeHistoryClickListener(View.OnClickListener listener) {
        // Sets button 1 again with the same label, now with the listener.
        setButton(1, "See history", listener, true);
    }

    /**
     * Plain alias for show.
     */
    public void showDialog(View parent) {
        show(parent);
    }
}
