/*
 * Shows a two-choice sheet from BottomButtonsPopup and turns each choice into a tip-editor launch
 * through IntentManager.Tip.add.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syvemex.truspertips.utils.IntentManager;

/**
 * "Create a tip" sheet: a photo tip or a video tip. Each opens the tip editor with the extras
 * given to showDialog for that kind (either may be null).
 */
public class AddTipOptionBottomPopupWindow extends BottomButtonsPopup {

    public AddTipOptionBottomPopupWindow(Context context) {
        super(context);
        setTitleText("Create a tip");
        setButtonText(1, "Photo Tip");
        setButtonText(2, "Video Tip");
    }

    public void showDialog(View anchor, Bundle photoTipExtras, Bundle videoTipExtras) {
        // Buttons 1 and 2 get these listeners. Each dismisses the sheet before starting the
        // editor, passing false for the photo choice and true for the video choice, each with its
        // own extras.
        show(anchor, 1, v -> {
            dismiss();
            IntentManager.Tip.add(context, false, photoTipExtras);
        }, v -> {
            dismiss();
            IntentManager.Tip.add(context, true, videoTipExtras);
        });
    }
}
