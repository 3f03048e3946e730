/*
 * Publish choice on BottomMenuBasicPopupWindow with two menu items identified by resource ids.
 * setPublicNumber relabels and enables or disables the public item. The four-argument showDialog
 * attaches the caller's listeners to the items and the cancel view, then shows the menu.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.R;

/**
 * Asks who may see a tip before publishing: everyone (layoutPublic, limited by the user's quota
 * of public tips) or only the user (layoutPrivate); the third listener handles cancel.
 */
public class PublishPopupWindow extends BottomMenuBasicPopupWindow {
    /**
     * -1 until setPublicNumber is called.
     */
    private int publicNumber = -1;

    public PublishPopupWindow(Context context) {
        super(context);
        setTitleText("Who can see this tip?");
        setButtonTextColor(0xff0082fa);
        addMenu(R.id.layoutPublic, "Everyone", null);
        addMenu(R.id.layoutPrivate, "Only me", null);
    }

    /** Public tips the user may still publish; 0 disables the public choice. */
    public void setPublicNumber(int number) {
        this.publicNumber = number;
        View item = menuLayout.findViewById(R.id.layoutPublic);
        // For example, 3 gives "Everyone (3 left)" and stays enabled, while a negative number
        // gives plain "Everyone" and also stays enabled.
        if (item instanceof android.widget.TextView) {
            ((android.widget.TextView) item).setText(number >= 0
                    ? String.format("Everyone (%d left)", number) : "Everyone");
            item.setEnabled(number != 0);
        }
    }

    public void showDialog(View anchor, View.OnClickListener publicListener,
                           View.OnClickListener privateListener, View.OnClickListener cancelListener) {
        // Listeners are set on every show, so each call can pass different ones.
        setMenuListener(R.id.layoutPublic, publicListener);
        setMenuListener(R.id.layoutPrivate, privateListener);
        // A null cancel listener leaves the cancel view's existing click as it is.
        if (cancelListener != null) {
            cancelView.setOnClickListener(cancelListener);
        }
        showDialog(anchor);
    }
}
