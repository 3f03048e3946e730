/*
 * Offers picture sources as menu items identified by resource ids. showDialog sets the click
 * listener and the web search item's visibility on every call before showing.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.R;

/**
 * Where to take a picture from: camera (choose_pic_take), library (choose_pic_lib) and, when
 * asked, a web image search (choose_pic_google). The listener switches on the item's id.
 */
public class ChoosePicturePopupWindow extends BottomMenuBasicPopupWindow {

    public ChoosePicturePopupWindow(Context context) {
        super(context);
        setButtonTextColor(0xff0082fa);
        addMenu(R.id.choose_pic_take, "Take a Picture", null);
        addMenu(R.id.choose_pic_lib, "Choose from Library", null);
        addMenu(R.id.choose_pic_google, "Search the Web", null);
    }

    public void showDialog(View anchor, boolean showGoogleSearch, View.OnClickListener listener) {
        setMenuClickListener(listener);
        // GONE rather than INVISIBLE, so a hidden web search item leaves no blank row.
        setMenuVisibility(R.id.choose_pic_google, showGoogleSearch ? View.VISIBLE : View.GONE);
        showDialog(anchor);
    }
}
