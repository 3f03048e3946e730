/*
 * Anchored popup with one text view, created empty in initWidget. Each show method first sets the
 * hint text and then calls the inherited show with the same placement arguments.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * One-line hint about saving or liking a tip, shown by the like button.
 */
public class PopupSaveTipHint extends AnchoredPopup {
    private TextView hintView;

    public PopupSaveTipHint(Context context) {
        super(context);
    }

    @Override
    protected void initWidget() {
        // The view starts empty; its text always comes from the show methods.
        hintView = addText("");
    }

    public void showDialog(View anchor, String hint) {
        hintView.setText(hint);
        showDialog(anchor);
    }

    public void showDialog(View anchor, String hint, int xOff, int yOff) {
        hintView.setText(hint);
        showDialog(anchor, xOff, yOff);
    }

    public void showDialogLeft(View anchor, String hint) {
        hintView.setText(hint);
        showDialogLeft(anchor);
    }
}
