/*
 * Builds the title and message from the arguments on each showDialog call and shows the dialog
 * only if it is not already up. The single OK button is closed by the base class.
 */
package com.syvemex.truspertips.widget.dialog;

import android.content.Context;
import android.text.TextUtils;

/**
 * Tells why a promo code could not be applied: the server's message when it sent one, else a
 * general line, followed by the code's own description.
 */
public class ApplyPromoCodeFailedDialog extends CommonAlertDialog {

    public ApplyPromoCodeFailedDialog(Context context) {
        super(context);
        setDialogMode(1);
        setBtnOKText("OK");
    }

    public void showDialog(int errorCode, String promoCode, String description, String errorMessage) {
        // Example: promo "SAVE10" gives the title "\"SAVE10\" can't be applied"; an empty or null
        // code gives the general title.
        setTitle(TextUtils.isEmpty(promoCode) ? "Promo code not applied"
                : String.format("\"%s\" can't be applied", promoCode));
        StringBuilder content = new StringBuilder();
        content.append(TextUtils.isEmpty(errorMessage)
                ? "This promo code is not valid for the items in your cart." : errorMessage);
        if (!TextUtils.isEmpty(description)) {
            content.append("\n\n").append(description);
        }
        setContent(content);
        // When the dialog is already showing, the new title and message replace the old ones in
        // place.
        if (!isShowing()) {
            show();
        }
    }
}
