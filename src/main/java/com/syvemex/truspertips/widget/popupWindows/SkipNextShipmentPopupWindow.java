package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.SubscriptionService;
import com.syvemex.truspertips.model.marketplace.Subscription;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Confirms skipping a subscription's next shipment and sends the skip to the server.
 */
public class SkipNextShipmentPopupWindow extends SimpleMessagePopup {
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
        if (subscription != null && subscription.getEstimateNextShipDate() != null) {
            setDescription("Your next shipment, planned for "
                    + new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(subscription.getEstimateNextShipDate())
                    + ", will be skipped.");
        } else {
            setDescription("Your next shipment will be skipped.");
        }
    }

    private void skip() {
        if (subscription == null || subscription.getEstimateNextOrderDate() == null) {
            return;
        }
        SubscriptionService.getInstance().skipNextShipment(subscription.getId(),
                subscription.getEstimateNextOrderDate().getTime(), new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        Toast.makeText(context, "Your next shipment was skipped.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        Toast.makeText(context, "Could not skip the shipment. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void showDialog(View parent) {
        show(parent);
    }
}
