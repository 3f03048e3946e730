/*
 * Subclasses get the result by overriding onDone, which the shared button handler calls with the
 * target view and the trimmed text, only on Done. Both buttons then close the dialog. setData
 * should be called before showing to choose the target and the starting text; until then the
 * target is null.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Dialog with one text field; Done reports the text and the TextView it is meant for.
 * Base of MMBEditTextDialog and InputWeightDialog.
 */
class EditTextDialog extends CommonAlertDialog {
    protected final EditText editText;
    protected TextView targetView;

    EditTextDialog(Context context) {
        super(context);
        setTitle(null);
        setContent(null);
        editText = new EditText(context);
        setCustomView(editText);
        setDialogMode(2);
        setBtnCancelText("Cancel");
        setBtnYesText("Done");
        super.setOnDialogButtonClickListener(button -> {
            if (button == BUTTON_YES) {
                // Leading and trailing spaces are trimmed, so "  12 " is reported as "12" and a
                // field holding only spaces gives an empty string.
                onDone(targetView, editText.getText().toString().trim());
            }
            dismiss();
        });
    }

    protected void onDone(TextView target, String text) {
    }

    /** The view the result is for, and the text to start from. */
    public void setData(TextView target, String text) {
        this.targetView = target;
        // Null starts from an empty field.
        editText.setText(text == null ? "" : text);
        // Puts the cursor at the end so typing adds to the given text.
        editText.setSelection(editText.length());
    }

    protected void setNumberInput() {
        // Digits with a decimal point; the sign flag is not set, so the keyboard offers no minus.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /** Puts the cursor in the field with the keyboard up. */
    public void setFocusable() {
        editText.requestFocus();
        // getWindow can be null, in which case only focus is requested.
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
