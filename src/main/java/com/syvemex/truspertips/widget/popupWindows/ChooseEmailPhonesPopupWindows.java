/*
 * Lists a contact's emails or phone numbers as menu items of BottomMenuBasicPopupWindow and hands
 * the tapped item's text back through ChooseBack.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Picks one of a contact's emails or phone numbers; the choice goes to ChooseBack.choose.
 */
public class ChooseEmailPhonesPopupWindows extends BottomMenuBasicPopupWindow {

    public interface ChooseBack {
        void choose(String value);
    }

    public ChooseEmailPhonesPopupWindows(Context context, ChooseBack chooseBack) {
        super(context);
        setButtonTextColor(0xff0082fa);
        setMenuClickListener(v -> {
            // The popup closes before the callback runs. The clicked view is cast to TextView, so
            // every menu item must be a TextView.
            dismiss();
            if (chooseBack != null) {
                chooseBack.choose(((TextView) v).getText().toString());
            }
        });
    }

    public void setDatas(List<String> values) {
        // A null list becomes an empty menu instead of failing.
        setMenuItems(values == null ? new String[0] : values.toArray(new String[0]));
    }

    public void setText(String title) {
        setTitleText(title);
    }

    public void showPopUp(View anchor) {
        showDialog(anchor);
    }
}
