/*
 * Anchored hint card with an extra way to show it centred on its anchor.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

/**
 * Hint card shown by an anchor; callers put their content into containerLayout in initWidget.
 */
public class PopupHints extends AnchoredPopup {
    public PopupHints(Context context) {
        super(context);
    }

    /** Centred over the anchor, moved up by yOff. */
    public void showDialogV2(View anchor, int yOff) {
        // When popupWidth is 0 or less, the anchor's own width is used, which gives an offset of
        // 0. For example, an anchor of 300 and a popup of 200 give (300 - 200) / 2 = 50.
        int w = popupWidth > 0 ? popupWidth : anchor.getWidth();
        showDialog(anchor, (anchor.getWidth() - w) / 2, yOff);
    }
}
