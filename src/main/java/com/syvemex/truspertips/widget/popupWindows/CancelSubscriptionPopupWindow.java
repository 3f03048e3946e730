/*
 * Builds a cancellation prompt whose description is rebuilt from two pieces of state each time
 * either one is set: the savings from a Subscription and a reason string. showDialog then wires
 * the three buttons and shows the popup. The second button's label depends on whether a reason is
 * known, so setReason and setFreePrice should come before showDialog for the label and the text to
 * be current.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.syvemex.truspertips.model.marketplace.Subscription;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Confirms cancelling a subscription, with the chosen reason and the savings the user gives up.
 * "Cancel subscription" goes to the listener given to showDialog.
 */
public class CancelSubscriptionPopupWindow extends SimpleMessagePopup {
    private String reason;
    private Subscription subscription;

    public CancelSubscriptionPopupWindow(Context context) {
        super(context);
        setTitle("Cancel subscription?");
    }

    public void setReason(String reason) {
        this.reason = reason;
        refreshText();
    }

    public void setFreePrice(Subscription subscription) {
        this.subscription = subscription;
        refreshText();
    }

    private void refreshText() {
        StringBuilder sb = new StringBuilder();
        // Only a positive discount adds the savings sentence; a null subscription or a zero fee
        // leaves it out.
        if (subscription != null && subscription.getDiscountFee() > 0) {
            sb.append("You will lose your subscription savings of $")
                    .append(TrusperUtils.formatPrice(subscription.getDiscountFee())).append(" per order.");
        }
        if (!TextUtils.isEmpty(reason)) {
            // The blank line separates the two parts only when both are present; with neither, the
            // description is set to an empty text.
            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            sb.append("Reason: ").append(reason);
        }
        setDescription(sb);
    }

    /** confirmListener cancels; reasonListener lets the user pick a reason first. */
    public void showDialog(View parent, View.OnClickListener confirmListener, View.OnClickListener reasonListener) {
        setButton(1, "Cancel subscription", confirmListener, false);
        setButton(2, TextUtils.isEmpty(reason) ? "Tell us why" : "Change reason", reasonListener, false);
        setButton(3, "Keep my subscription", null, true);
        show(parent);
    }
}
