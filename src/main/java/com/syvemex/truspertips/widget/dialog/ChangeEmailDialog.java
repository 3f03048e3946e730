/*
 * Shows fixed text only: the constructor sets the title, the message and a single OK button, and
 * nothing changes afterwards, so a caller just creates and shows it.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;

/**
 * Explains how to change the account email: the address is changed from the account settings,
 * where it is verified again.
 */
public class ChangeEmailDialog extends CommonAlertDialog {
    public ChangeEmailDialog(Context context) {
        super(context);
        setTitle("Change email");
        setContent("To change your email, go to Settings > Account. We will send a verification "
                + "link to the new address.");
        setDialogMode(1);
        setBtnOKText("OK");
    }
}
