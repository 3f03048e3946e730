/*
 * Shows a yes/no dialog asking whether to order refills of a prescription. On yes it either runs
 * the caller's step or calls the Teashop API itself: a one-time prescription is switched to the
 * RECURRENCE plan and any other is reactivated. A success that returns a Prescription flags the
 * eNurse list for refresh and opens the refill schedule page. A failure shows the API error
 * dialog.
 */
package com.syvemex.truspertips.utils.helper;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.fragment.enurse.ChangeRefillScheduleFragment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;

import java.util.HashMap;

/**
 * Prescription actions of the newer treatment pages.
 */
public class PrescriptionLogicV2Helper {

    /**
     * Asks whether to order refills of the prescription. Yes runs the runnable; with no runnable,
     * the refills are ordered here.
     */
    public static void orderRefillsPopup(final Context context, final Prescription prescription, final Runnable runnable, final View anchor) {
        // Nothing is shown for a context that PrescriptionLogicHelper rejects or for a null
        // prescription.
        if (!PrescriptionLogicHelper.contextValid(context) || prescription == null) {
            return;
        }
        String name = prescription.getProductName();
        int interval = prescription.getRefillInterval();
        // The name and interval parts drop out when absent. Name "Cream" with interval 30 gives
        // "Order refills of Cream? Your treatment will ship every 30 days.", while a null name
        // with interval 0 gives "Order refills?".
        String message = "Order refills" + (name == null ? "" : " of " + name) + "?"
                + (interval > 0 ? " Your treatment will ship every " + interval + " days." : "");
        TrusperUtils.getChooseDialog(context, "Order refills", message, "Cancel", "Yes", null, () -> {
            if (runnable != null) {
                runnable.run();
            } else {
                // As the Manage and prescription pages order them: a one-time treatment goes on Auto-Refill,
                // any other is reactivated; then its next refill date is chosen
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "RECURRENCE");
                FaceRXApiService api = ApiFactory.getTeashopApi(FaceRXApiService.class);
                // The progress shown here is dismissed in onFinish.
                TrusperUtils.showEmptyProgress(context);
                (prescription.isOneTimeType() ? api.switchPlan(prescription.getExternalId(), params)
                        : api.reactivePrescription(prescription.getExternalId())).enqueue(new BasicHttpResultResponseCallback(context) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // A success whose data is not a Prescription does nothing more than let
                        // the progress close.
                        if (data instanceof Prescription) {
                            // Posting true on the shared eNurseChange live data tells its
                            // observers that the list changed.
                            SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("prescription", (Prescription) data);
                            bundle.putString("visitId", prescription.getExternalId());
                            // Only a reactivated prescription passes its next planned date; a
                            // one-time one switched to a plan opens the schedule page without a
                            // date.
                            if (!prescription.isOneTimeType()) bundle.putLong("date", ((Prescription) data).getNextPlannedDate());
                            IntentManager.CommonFragment.launchFragmentIntent(context, ChangeRefillScheduleFragment.class, bundle, 0);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        TrusperUtils.showApiFailedDialog(context, "", result);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
            }
        }).show();
    }
}
