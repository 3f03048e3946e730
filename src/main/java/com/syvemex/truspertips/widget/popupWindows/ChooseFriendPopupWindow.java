/*
 * Reuses SharePopupWindow unchanged under its own type, adding only a constructor.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;

/**
 * Share sheet for sending a tip to friends; the same choices and ShareListener as
 * SharePopupWindow.
 */
public class ChooseFriendPopupWindow extends SharePopupWindow {
    public ChooseFriendPopupWindow(Context context) {
        super(context);
    }
}
