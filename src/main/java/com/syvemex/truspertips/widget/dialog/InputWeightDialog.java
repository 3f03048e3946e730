/*
 * Sets a weight title and a number keyboard on the shared text dialog, then passes whatever onDone
 * receives to its own listener. The text is not parsed here, so it may be empty.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;
import android.widget.TextView;

/**
 * Asks for the user's body weight (a number); Done reports the text typed.
 */
public class InputWeightDialog extends EditTextDialog {

    public interface OnDialogDoneListener {
        void onResult(TextView textView, String inputTextWeight);
    }

    private OnDialogDoneListener onDialogDoneListener;

    public InputWeightDialog(Context context) {
        super(context);
        setTitle("Your weight (lbs)");
        setNumberInput();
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
