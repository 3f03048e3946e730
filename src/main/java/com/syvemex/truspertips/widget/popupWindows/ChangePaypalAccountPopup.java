/*
 * Edits the payout email in a field inserted under the description and prefilled by show from a
 * PaypalAccount. Save checks the trimmed text against Android's email pattern. It then closes the
 * popup and passes the email to the done listener in the clicked view's tag.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syvemex.truspertips.model.marketplace.PaypalAccount;

/**
 * Asks for the PayPal email that cash-outs go to. Save puts the email (a String) into the
 * button's tag before calling the done listener; an invalid email is refused.
 */
public class ChangePaypalAccountPopup extends SimpleMessagePopup {
    private EditText emailText;
    private View.OnClickListener doneListener;

    public ChangePaypalAccountPopup(Context context) {
        super(context);
        setTitle("PayPal account");
        setDescription("Cash-outs are sent to this PayPal email.");
        emailText = new EditText(context);
        emailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailText.setHint("PayPal email");
        // The field goes right under the description, above the buttons.
        android.view.ViewGroup descParent = (android.view.ViewGroup) descView.getParent();
        descParent.addView(emailText, descParent.indexOfChild(descView) + 1);
        setButton(1, "Save", v -> {
            String email = emailText.getText().toString().trim();
            // Whitespace is trimmed first, so leading or trailing spaces do not cause a rejection;
            // an empty field fails the match and the popup stays open.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(context, "Please enter a valid email.", Toast.LENGTH_SHORT).show();
                return;
            }
            v.setTag(email);
            // The popup is closed only after the email passes, so a rejected entry leaves it open
            // for correction. The listener runs after the close.
            close();
            if (doneListener != null) {
                doneListener.onClick(v);
            }
        }, false);
        setButton(2, "Cancel", null, true);
        setButton3Text(null);
    }

    public void setOnDoneListener(View.OnClickListener listener) {
        this.doneListener = listener;
    }

    public void show(View parent, PaypalAccount account) {
        // A null account clears the field, so an entry from an earlier showing is not kept.
        emailText.setText(account == null ? "" : account.getEmail());
        show(parent);
    }
}
