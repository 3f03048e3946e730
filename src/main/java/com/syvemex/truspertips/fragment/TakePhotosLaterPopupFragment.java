/*
 * Popup that lets the user put off taking photos, reusing the parent popup's save and close views
 * and its renew flag. The save button logs takePictureNow=0 and moves on: to the renew payment
 * fragment, or to checkout or the shopping cart. The close button logs takePictureNow=1 and only
 * closes the popup.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.fragment.rx.renew.RenewPrescriptionPaymentV3Fragment;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.HashMap;
import java.util.Map;

public class TakePhotosLaterPopupFragment extends SaveHeyDoctorPhotoProgressPopupFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_take_photos_later_popup, container, false);
        return rootView;
    }

    @Override
    protected void initData() {
        // The parent's setup runs first; then the "popup" key is dropped so the arguments
        // forwarded by the save button no longer carry it.
        super.initData();

        if (getArguments() != null) {
            getArguments().remove("popup");
        }

        // The cancel view is shown only when the host is a CommonFragmentActivity.
        if (getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).shoWCancelView();
        }
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        saveView.setOnClickListener((v) -> {
            Map<String, String> params = new HashMap<>();
            params.put("takePictureNow", "0");
            GlobalAnalytics.getInstance().log("TAKE_PICTURE_BEFORE_PLACING_ORDER", params);

            // The renew flow forwards the fragment's arguments to the payment fragment unchanged.
            if (renew) {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionPaymentV3Fragment.class, getArguments(), 0);
            } else {
                // Copies the arguments into a new bundle. Entries of a nested "pending" bundle are
                // then laid over it, replacing any keys they share.
                Bundle paramsBundle = new Bundle();
                Bundle pending = null;
                if (getArguments() != null) {
                    paramsBundle.putAll(getArguments());
                    pending = getArguments().getBundle("pending");
                }

                // A pending bundle means checkout can open directly; without one the user goes to
                // the cart.
                if (pending != null) {
                    paramsBundle.putAll(pending);
                    IntentManager.FaceRx.openFaceRxCheckoutPage(getContext(), paramsBundle, 0);
                } else {
                    IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), paramsBundle, 0);
                }
            }
            // The popup closes in every branch once the next screen has been launched.
            finishInstantly();
        });
        closeView.setOnClickListener((v) -> {
            Map<String, String> params = new HashMap<>();
            // Closing logs the opposite value to the save button, "1" instead of "0".
            params.put("takePictureNow", "1");
            GlobalAnalytics.getInstance().log("TAKE_PICTURE_BEFORE_PLACING_ORDER", params);

            finishInstantly();
        });
    }


}
