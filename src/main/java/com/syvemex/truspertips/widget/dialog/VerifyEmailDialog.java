/*
 * Both setters store their value and call update, which rebuilds the title and message from the
 * two fields. The calls can therefore come in any order, and the text always reflects the latest
 * values. The constructor's update fills in the general text before either value is set.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;

/**
 * Tells a user who tried to log in that their email is not verified yet and where the
 * verification link was sent.
 */
public class VerifyEmailDialog extends CommonAlertDialog {
    private String userName;
    private String userEmail;

    public VerifyEmailDialog(Context context) {
        super(context);
        setDialogMode(1);
        setBtnOKText("OK");
        update();
    }

    public void setUserName(String name) {
        this.userName = name;
        update();
    }

    public void setUserEmail(String email) {
        this.userEmail = email;
        update();
    }

    private void update() {
        // A null or empty name gives the general title; otherwise the title is the greeting "Hi
        // <name>,".
        setTitle(userName == null || userName.isEmpty() ? "Verify your email" : "Hi " + userName + ",");
        setContent("Please verify your email address to log in. We sent a verification link to "
                + (userEmail == null || userEmail.isEmpty() ? "your email" : userEmail) + ".");
    }
}
