/*
 * Wraps the common alert dialog with a fixed title and button labels; a tap closes it and forwards
 * the button value unchanged to the listener set by setListener.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;

/**
 * Asks what to do with an address the check could not verify: edit it (1) or save it as typed
 * (2). The choice is reported to the listener.
 */
public class AddressSaveChooseDialog extends CommonAlertDialog {

    public interface OnDialogButtonClickListener {
        void onDialogButtonClickListener(int which);
    }

    private OnDialogButtonClickListener listener;

    public AddressSaveChooseDialog(Context context) {
        super(context);
        setTitle("Address not verified");
        setDialogMode(2);
        setBtnCancelText("Edit address");
        setBtnYesText("Save anyway");
        super.setOnDialogButtonClickListener(button -> {
            // Closed before the callback; with no listener a tap only closes it.
            dismiss();
            if (listener != null) {
                listener.onDialogButtonClickListener(button);
            }
        });
    }

    public void setListener(OnDialogButtonClickListener listener) {
        this.listener = listener;
    }
}
