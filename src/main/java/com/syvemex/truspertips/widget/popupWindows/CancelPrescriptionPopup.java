/*
 * Sets up a three-button cancellation prompt on SimpleMessagePopup and exposes its buttons under
 * public names, so the caller can attach the click handlers.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Asks whether to cancel a recurring prescription, offering to skip the next refill instead.
 * yesButton cancels, skipButton (inside skipLayout) skips, noButton keeps it; the caller sets
 * their clicks.
 */
public class CancelPrescriptionPopup extends SimpleMessagePopup {
    public TextView yesButton;
    public TextView skipButton;
    public TextView noButton;
    public View skipLayout;

    public CancelPrescriptionPopup(Context context) {
        super(context);
        setTitle("Are you sure you want to cancel?");
        setButtonText("Yes, cancel my prescription");
        setButton2Text("Skip my next refill instead");
        setButton3Text("No, keep my prescription");
        yesButton = button;
        skipButton = button2;
        noButton = button3;
        // skipLayout is the very same view as skipButton, so hiding or clicking either one affects
        // both.
        skipLayout = button2;
        // The popup starts with no reward line until the caller passes a positive amount.
        setRefillValue(0);
    }

    /** The Stay & Save reward (in dollars) the user gives up by cancelling; 0 hides the line. */
    public void setRefillValue(int rewardFee) {
        // For example, 15 gives "You will lose your $15 Stay & Save reward on your next refill.";
        // 0 or a negative value passes null, so there is no reward sentence.
        setDescription(rewardFee > 0
                ? String.format("You will lose your $%d Stay & Save reward on your next refill.", rewardFee)
                : null);
    }
}
