/*
 * Keeps FirstENursePopupWindow's choices and behaviour and replaces only its title and description
 * once the parent constructor has run.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;

/**
 * First-use prompt of the eNurse tab (second version): the same choices as
 * FirstENursePopupWindow with the tab's own wording.
 */
public class FirstENurse2PopupWindow extends FirstENursePopupWindow {
    public FirstENurse2PopupWindow(Context context) {
        super(context);
        setTitle("Welcome to eNurse");
        setDescription("Track your treatment, get reminders and check in with your doctor.");
    }
}
