/*
 * The constructor installs one button handler that routes Yes to the yes listener and No to the no
 * listener, each given the button view that was tapped. No always closes, because the base
 * dismisses after Cancel. Yes with a listener leaves the dialog open, so that listener must
 * dismiss it when done.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;
import android.view.View;

/**
 * Yes/No question; setClickListener gives the No and Yes handlers (a null No only closes).
 */
public class ConfirmDialog extends CommonAlertDialog {
    private View.OnClickListener noListener;
    private View.OnClickListener yesListener;

    public ConfirmDialog(Context context) {
        super(context);
        setTitle(null);
        setDialogMode(2);
        setBtnCancelText("No");
        setBtnYesText("Yes");
        super.setOnDialogButtonClickListener(button -> {
            if (button == BUTTON_YES) {
                if (yesListener != null) {
                    yesListener.onClick(btnYes);
                } else {
                    dismiss();
                }
            } else if (noListener != null) {
                noListener.onClick(btnCancel);
            }
        });
    }

    public void setContentText(CharSequence text) {
        setContent(text);
    }

    public void setClickListener(View.OnClickListener noListener, View.OnClickListener yesListener) {
        this.noListener = noListener;
        this.yesListener = yesListener;
    }
}
