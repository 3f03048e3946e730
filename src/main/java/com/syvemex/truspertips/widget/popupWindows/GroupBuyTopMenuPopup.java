/*
 * Anchored popup with one text item, built in initWidget, that forwards its click to the listener
 * from setClickListener. show places the popup beside the anchor through showDialogLeft.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

/**
 * Top-right menu of a group buy page; its one item (leave the group buy) reports to the click
 * listener.
 */
public class GroupBuyTopMenuPopup extends AnchoredPopup {
    private View.OnClickListener clickListener;

    public GroupBuyTopMenuPopup(Context context) {
        super(context);
    }

    @Override
    protected void initWidget() {
        addText("Leave this group buy").setOnClickListener(v -> {
            // When a listener is set, the popup is not dismissed here, so the listener decides
            // when to close it. Without a listener, the tap only closes the popup.
            if (clickListener != null) {
                clickListener.onClick(v);
            } else {
                dismiss();
            }
        });
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void show(View anchor) {
        showDialogLeft(anchor);
    }
}
