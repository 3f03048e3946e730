/*
 * Adds named setters for all five slots of BottomButtonsPopup, plus a sort look. Slot 0 is outside
 * the range that showDialog wires, so its listener is set directly with
 * setDialogButton0OnClickListener.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

/**
 * Bottom sheet with a title and up to four choices (dialogButton1 to dialogButton4) plus an
 * optional first one (dialogButton0, used as "relevance" by sort menus). showDialog with one
 * listener gives it to every choice; with four, one each.
 */
public class BottomPopupWindow2 extends BottomButtonsPopup {

    public BottomPopupWindow2(Context context) {
        super(context);
        // Slots 3 and 4 are shown from the start, before any text is set; hide them with their
        // visibility setters when they are unused.
        setButtonVisibility(3, View.VISIBLE);
        setButtonVisibility(4, View.VISIBLE);
    }

    public void setButtonText0(CharSequence text) {
        setButtonText(0, text);
    }

    public void setButtonText1(CharSequence text) {
        setButtonText(1, text);
    }

    public void setButtonText2(CharSequence text) {
        setButtonText(2, text);
    }

    public void setButtonText3(CharSequence text) {
        setButtonText(3, text);
    }

    public void setButtonText4(CharSequence text) {
        setButtonText(4, text);
    }

    public void setButton2Visibility(int visibility) {
        setButtonVisibility(2, visibility);
    }

    public void setButton3Visibility(int visibility) {
        setButtonVisibility(3, visibility);
    }

    public void setButton4Visibility(int visibility) {
        setButtonVisibility(4, visibility);
    }

    public void setDialogButton0LayoutVisibility(int visibility) {
        setButtonVisibility(0, visibility);
    }

    public void setDialogButton0OnClickListener(View.OnClickListener listener) {
        buttons[0].setOnClickListener(listener);
    }

    /** Sort menu look: left-aligned plain rows and no title. */
    public void setSortStyle() {
        titleView.setVisibility(View.GONE);
        // Applies to all five slots, hidden ones too, so slots shown later also get the sort look.
        for (android.widget.TextView button : buttons) {
            button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Padding is in raw pixels, so its width on screen varies with screen density.
            button.setPadding(48, 0, 48, 0);
            button.setTypeface(Typeface.DEFAULT);
            button.setTextColor(0xff333333);
        }
    }

    /** The same listener for choices 1 to 4, which it tells apart by id. */
    public void showDialog(View anchor, View.OnClickListener listener) {
        // Starts at slot 1, so slot 0 keeps the listener from setDialogButton0OnClickListener.
        show(anchor, 1, listener, listener, listener, listener);
    }

    public void showDialog(View anchor, View.OnClickListener listener1, View.OnClickListener listener2,
                           View.OnClickListener listener3, View.OnClickListener listener4) {
        // One listener per slot, 1 to 4 in order; a null listener keeps that slot's earlier
        // listener.
        show(anchor, 1, listener1, listener2, listener3, listener4);
    }
}
