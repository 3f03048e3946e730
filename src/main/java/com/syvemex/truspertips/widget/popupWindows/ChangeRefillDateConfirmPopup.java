/*
 * Shows a one-button notice of a refill's new ship date. setRxType chooses the product name used
 * in the sentence, and showDialog builds the title and text each time before showing.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.utils.MuselyHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tells the new date of a prescription's next refill; confirmButton is set by the caller.
 */
public class ChangeRefillDateConfirmPopup extends SimpleMessagePopup {
    public TextView confirmButton;
    private String rxType;

    public ChangeRefillDateConfirmPopup(Context context) {
        super(context);
        // Exposes the first button publicly so the caller can set its click handler.
        confirmButton = button;
        setButtonText("OK");
        setButton2Text(null);
        setButton3Text(null);
    }

    public void setRxType(String rxType) {
        this.rxType = rxType;
    }

    public void showDialog(View parentView, Date newDate) {
        setTitle("Your refill date has changed");
        // Without an rx type, the generic word prescription is used instead of the helper's title.
        String name = rxType == null ? "prescription" : MuselyHelper.getENurseRxTypeTitle(context, rxType);
        // The US locale keeps the English month name whatever the device language, and dd pads the
        // day to two digits.
        setDescription(String.format("Your next %s refill will ship on %s.", name,
                new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(newDate)));
        show(parentView);
    }
}
