/*
 * Names buttons 1 to 3 of BottomButtonsPopup and hands their listeners to show in slot order.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

/**
 * Bottom sheet with a title and two choices (dialogButton1, dialogButton2), and a third that
 * callers may hide; each choice reports to the listener given to showDialog.
 */
public class BottomPopupWindow extends BottomButtonsPopup {

    public BottomPopupWindow(Context context) {
        super(context);
    }

    public void setButtonText1(CharSequence text) {
        setButtonText(1, text);
    }

    public void setButtonText2(CharSequence text) {
        setButtonText(2, text);
    }

    /**
     * Setting the text also makes button 3 visible, so hiding it takes a setButton3Visibility call
     * afterwards.
     */
    public void setButtonText3(CharSequence text) {
        setButtonText(3, text);
    }

    public void setButton3Visibility(int visibility) {
        setButtonVisibility(3, visibility);
    }

    public void showDialog(View anchor, View.OnClickListener listener1, View.OnClickListener listener2) {
        // Listeners go to buttons 1 and 2; button 3 keeps whatever listener it had before, which
        // may be none.
        show(anchor, 1, listener1, listener2);
    }

    public void showDialog(View anchor, View.OnClickListener listener1, View.OnClickListener listener2,
                           View.OnClickListener listener3) {
        show(anchor, 1, listener1, listener2, listener3);
    }
}
