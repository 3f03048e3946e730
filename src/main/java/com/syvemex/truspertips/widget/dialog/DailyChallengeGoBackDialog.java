/*
 * Leave is the base Cancel button and Stay is the Yes button. The handler dismisses first for
 * both, and then only Leave calls the CancelListener, so the listener runs with the dialog already
 * closed.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;

/**
 * Asks whether to leave a daily challenge before finishing it; leaving reports cancel to the
 * CancelListener.
 */
public class DailyChallengeGoBackDialog extends CommonAlertDialog {

    public interface CancelListener {
        void cancel();
    }

    private CancelListener cancelListener;

    public DailyChallengeGoBackDialog(Context context) {
        super(context);
        setTitle("Leave the challenge?");
        setContent("Your progress for today is not complete yet.");
        setDialogMode(2);
        setBtnCancelText("Leave");
        setBtnYesText("Stay");
        // Installed through super; replacing it with setOnDialogButtonClickListener would stop the
        // CancelListener from being called.
        super.setOnDialogButtonClickListener(button -> {
            dismiss();
            if (button == BUTTON_CANCEL && cancelListener != null) {
                cancelListener.cancel();
            }
        });
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }
}
