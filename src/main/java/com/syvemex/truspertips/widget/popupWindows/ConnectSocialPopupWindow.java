/*
 * Builds a single social-account menu item with the id facebook. setOnClickListener passes the
 * caller's listener to the menu, and the listener can tell the item by that id.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.R;

/**
 * Offers to connect a social account (Facebook, id facebook); the click goes to the listener set
 * with setOnClickListener.
 */
public class ConnectSocialPopupWindow extends BottomMenuBasicPopupWindow {

    public ConnectSocialPopupWindow(Context context) {
        super(context);
        setTitleText("Connect to find your friends");
        setButtonTextColor(0xff0082fa);
        addMenu(R.id.facebook, "Facebook", null);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        setMenuClickListener(listener);
    }
}
