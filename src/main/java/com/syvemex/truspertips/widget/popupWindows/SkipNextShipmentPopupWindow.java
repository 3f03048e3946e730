/*
 * Skip-shipment confirmation on SimpleMessagePopup. setData stores the subscription and words the
 * description with its next ship date when one is known. The first button calls skip, which hands
 * the subscription to the hosting SubscriptionDetailActivity, and the second only goes back.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.activity.mp.SubscriptionDetailActivity;
import com.syvemex.truspertips.model.marketplace.Subscription;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Confirms skipping a subscription's next shipment and sends the skip to the server.
 */
public class SkipNextShipmentPopupWindow extends SimpleMessagePopup {
    /**
     * Null until setData is called, and skip then does nothing.
     */
    private Subscription subscription;

    public SkipNextShipmentPopupWindow(Context context) {
        super(context);
        setTitle("Skip next shipment?");
        setButton(1, "Skip it", v -> skip(), true);
        setButton(2, "Go back", null, true);
        setButton3Text(null);
    }

    public void setData(Subscription subscription) {
        this.subscription = subscription;
        // The date shows the full month name, two-digit day and year in US English; without a date
        // the general sentence is used.
        if (subscription != null && subscription.getEstimateNextShipDate() != null) {
            setDescription("Your next shipment, planned for "
                    + new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(subscription.getEstimateNextShipDate())
                    + ", will be skipped.");
        } else {
            setDescription("Your next shipment will be skipped.");
        }
    }

    /**
     * Forwards only when the popup was built with a SubscriptionDetailActivity context and the
     * subscription has a next order date; in every other case the tap has no effect here.
     */
    private void skip() {
        // The page sends the skip and shows the subscription that the shop answers with
        if (subscription != null && subscription.getEstimateNextOrderDate() != null
                && context instanceof SubscriptionDetailActivity) {
            ((SubscriptionDetailActivity) context).skipNextShipment(subscription);
        }
    }

    /**
     * Plain alias for show.
     */
    public void showDialog(View parent) {
        show(parent);
    }
}
