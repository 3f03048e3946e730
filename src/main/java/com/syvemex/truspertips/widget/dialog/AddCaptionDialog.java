/*
 * Extends the edit-text dialog to collect a caption's text and to show how long the caption lasts;
 * every result goes to one listener with three callbacks.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;
import android.widget.TextView;

/**
 * Asks for the text of a video caption that lasts the given number of seconds. Done reports the
 * text with onResult, Cancel reports cancel.
 */
public class AddCaptionDialog extends EditTextDialog {

    public interface OnDialogDoneListener {
        void onResult(TextView textView, String text);

        void cancel();

        /** The duration line was tapped: the listener lets the user choose another duration. */
        void choiceTime();
    }

    private OnDialogDoneListener onDialogDoneListener;
    private int captionTime;

    public AddCaptionDialog(Context context) {
        super(context);
        setTitle("Add caption");
        // The dialog closes before any callback, and with no listener a tap only closes it. Any
        // button other than BUTTON_YES counts as cancel; the text is trimmed and sent together
        // with targetView.
        super.setOnDialogButtonClickListener(button -> {
            dismiss();
            if (onDialogDoneListener == null) {
                return;
            }
            if (button == BUTTON_YES) {
                onDialogDoneListener.onResult(targetView, editText.getText().toString().trim());
            } else {
                onDialogDoneListener.cancel();
            }
        });
        // A tap on the content line asks the listener for another duration and leaves the dialog
        // open.
        getContentView().setOnClickListener(v -> {
            if (onDialogDoneListener != null) {
                onDialogDoneListener.choiceTime();
            }
        });
    }

    public void setOnDialogDoneListener(OnDialogDoneListener listener) {
        this.onDialogDoneListener = listener;
    }

    /** Seconds the caption stays on screen; shown under the title. */
    public void setCaptionTime(int seconds) {
        this.captionTime = seconds;
        // Singular only for exactly 1: 1 gives "Shows for 1 second", while 0 or 5 use "seconds".
        setContent(String.format("Shows for %d second%s", seconds, seconds == 1 ? "" : "s"));
    }

    public void setCaptionText(String text) {
        // Null becomes empty, and the cursor moves to the end so typing continues the existing
        // text.
        editText.setText(text == null ? "" : text);
        editText.setSelection(editText.length());
    }
}
