/*
 * Shows a fixed message with a single OK button; the base class closes it on OK, so callers only
 * create and show it.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;

/**
 * Says that no contacts were found on the phone to invite or match.
 */
public class ContactsDialog extends CommonAlertDialog {
    public ContactsDialog(Context context) {
        super(context);
        setTitle("No contacts");
        setContent("We couldn't find any contacts on your phone.");
        setDialogMode(1);
    }
}
