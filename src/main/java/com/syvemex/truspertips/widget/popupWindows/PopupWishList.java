/*
 * Wish-list notice built on AnchoredPopup. initWidget adds two text lines, the second styled as a
 * blue link with a fixed id, and showDialog stretches the popup to the full display width before
 * anchoring it.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;

/**
 * Notice under the title bar that a product was added to the wish list, with a "View your wish
 * list" link (id view_your_wish_list) whose click goes to the listener set with
 * setOnClickListener.
 */
public class PopupWishList extends AnchoredPopup {
    private TextView viewWishList;

    public PopupWishList(Context context) {
        super(context);
        // Not focusable, so the page underneath keeps input focus while the notice is shown.
        setFocusable(false);
    }

    @Override
    protected void initWidget() {
        addText("Added to your wish list");
        viewWishList = addText("View your wish list");
        viewWishList.setId(R.id.view_your_wish_list);
        viewWishList.setTextColor(0xff0082fa);
        viewWishList.setPadding(0, dp(6), 0, 0);
    }

    /**
     * viewWishList exists only after initWidget has run, so call this after construction.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        viewWishList.setOnClickListener(listener);
    }

    @Override
    public void showDialog(View anchor) {
        // The width is read again on every show, so a rotated screen gets its new width.
        setPopupWidth(context.getResources().getDisplayMetrics().widthPixels);
        super.showDialog(anchor);
    }
}
