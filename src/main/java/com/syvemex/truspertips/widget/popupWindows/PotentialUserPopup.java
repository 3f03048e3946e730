/*
 * Sign-in prompt on SimpleMessagePopup that keeps only two buttons and exposes them as public
 * fields for the caller's click handlers; setEmail fills in the description.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.widget.TextView;

/**
 * Tells a visitor that an account may already exist for their email and offers to sign in
 * (signInButton) or go on (noButton); the caller sets both clicks.
 */
public class PotentialUserPopup extends SimpleMessagePopup {
    public TextView signInButton;
    public TextView noButton;

    public PotentialUserPopup(Context context) {
        super(context);
        setTitle("Welcome back!");
        setButtonText("Sign in");
        setButton2Text("No, continue");
        setButton3Text(null);
        // These are the parent's first two button views themselves, so a click set on either is
        // set on the button that is shown.
        signInButton = button;
        noButton = button2;
    }

    public void setEmail(String email) {
        // The email is placed as given into the sentence.
        setDescription(String.format("It looks like you already have an account with %s. Sign in to keep your history.", email));
    }
}
