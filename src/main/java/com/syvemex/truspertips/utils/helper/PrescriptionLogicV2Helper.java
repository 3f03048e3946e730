package com.syvemex.truspertips.utils.helper;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Prescription actions of the newer treatment pages.
 */
public class PrescriptionLogicV2Helper {

    /**
     * Asks whether to order refills of the prescription. Yes runs the runnable; with no runnable,
     * a refill of the prescription's product is ordered.
     */
    public static void orderRefillsPopup(final Context context, final Prescription prescription, final Runnable runnable, final View anchor) {
        if (!PrescriptionLogicHelper.contextValid(context) || prescription == null) {
            return;
        }
        String name = prescription.getProductName();
        int interval = prescription.getRefillInterval();
        String message = "Order refills" + (name == null ? "" : " of " + name) + "?"
                + (interval > 0 ? " Your treatment will ship every " + interval + " days." : "");
        TrusperUtils.getChooseDialog(context, "Order refills", message, "Cancel", "Yes", null, () -> {
            if (runnable != null) {
                runnable.run();
            } else {
                PrescriptionLogicHelper.callRefillRxProductApi(context, anchor, prescription, prescription.getSkuId(), null);
            }
        }).show();
    }
}
