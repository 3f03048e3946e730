/*
 * Shows a one-button confirmation after a cancellation, with two optional callbacks that the
 * caller may set at any time before they fire.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;

/**
 * Confirms that a prescription was cancelled. The done runnable runs on the first button; the
 * dismiss runnable runs whenever the popup closes.
 */
public class CancelPrescriptionSucceedPopup extends SimpleMessagePopup {
    private Runnable doneRunnable;
    private Runnable dismissRunnable;

    public CancelPrescriptionSucceedPopup(Context context) {
        super(context);
        setTitle("Your prescription has been canceled.");
        // The runnable is read when the button is clicked, not when the listener is built, so
        // setDoneRunnable may be called after construction.
        setButton(1, "OK", v -> {
            if (doneRunnable != null) {
                doneRunnable.run();
            }
        }, true);
        // Null texts for the second and third buttons leave OK as the only choice.
        setButton2Text(null);
        setButton3Text(null);
        // Runs whenever the popup is dismissed, by any path, and reads dismissRunnable at that
        // moment.
        setOnDismissListener(() -> {
            if (dismissRunnable != null) {
                dismissRunnable.run();
            }
        });
    }

    public void setDoneRunnable(Runnable runnable) {
        this.doneRunnable = runnable;
    }

    public void setDismissListener(Runnable runnable) {
        this.dismissRunnable = runnable;
    }
}
