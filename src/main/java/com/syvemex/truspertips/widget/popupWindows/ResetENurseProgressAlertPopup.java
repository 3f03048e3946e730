/*
 * Fixed reset warning on SimpleMessagePopup: the first button, Start over, waits for the caller's
 * click, and the second, Cancel, gets no listener of its own.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;

/**
 * Warns that going on resets the user's eNurse progress; the caller sets the first button's
 * click, the second closes.
 */
public class ResetENurseProgressAlertPopup extends SimpleMessagePopup {
    public ResetENurseProgressAlertPopup(Context context) {
        super(context);
        setDescription("Starting over resets your progress for this treatment.");
        setButtonText("Start over");
        setButton(2, "Cancel", null, true);
        setButton3Text(null);
    }
}
