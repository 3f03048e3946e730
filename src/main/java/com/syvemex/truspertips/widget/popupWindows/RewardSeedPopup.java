/*
 * Coins tooltip: a SimplePopupWindow whose default text view gets one fixed sentence.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;

/**
 * Tooltip explaining coins: earned by creating, sharing and shopping, spent toward purchases.
 */
public class RewardSeedPopup extends SimplePopupWindow {
    public RewardSeedPopup(Context context) {
        super(context);
        // This works because the parent constructor has already run initWidget and built the text
        // view.
        setContentText("Earn coins when you create and share tips and shop. Use them toward your purchases.");
    }
}
