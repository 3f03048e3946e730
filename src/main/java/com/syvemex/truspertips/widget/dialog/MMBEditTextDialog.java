/*
 * Keeps the shared text dialog's empty title and plain keyboard, and only forwards the trimmed
 * Done text and target view to its OnDialogDoneListener. A title, if wanted, is set by the caller
 * through setTitle.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;
import android.widget.TextView;

/**
 * Asks for a short text (for example another reason); Done reports it with the TextView it was
 * asked for.
 */
public class MMBEditTextDialog extends EditTextDialog {

    public interface OnDialogDoneListener {
        void onResult(TextView textView, String text);
    }

    private OnDialogDoneListener onDialogDoneListener;

    public MMBEditTextDialog(Context context) {
        super(context);
    }

    public void setOnDialogDoneListener(OnDialogDoneListener listener) {
        this.onDialogDoneListener = listener;
    }

    @Override
    protected void onDone(TextView target, String text) {
        // Without a listener the result is dropped.
        if (onDialogDoneListener != null) {
            onDialogDoneListener.onResult(target, text);
        }
    }
}
