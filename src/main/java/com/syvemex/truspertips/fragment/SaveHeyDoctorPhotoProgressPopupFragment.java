/*
 * Popup telling the user the doctor cannot prescribe until photos are uploaded. initData reads the
 * visit id and two flags from the arguments. Tapping save stores the visit id to continue later
 * and opens the main page on the shop tab with an "Rx" extra; when prescriptionDetail is set, it
 * also opens the prescription page and closes the popup. The close link simply finishes the
 * screen.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;

public class SaveHeyDoctorPhotoProgressPopupFragment extends BasicFragment {

    protected TextView titleView, descView, saveView, closeView;

    protected String visitId;
    protected boolean renew;
    protected boolean prescriptionDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_save_hey_doctor_photo_progress, container,
                false);
        return rootView;
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        saveView = (TextView) findViewById(R.id.save);
        closeView = (TextView) findViewById(R.id.close);
        closeView.getPaint().setUnderlineText(true);

        // Html.fromHtml turns the tags into bold text so "cannot" stands out.
        String descStr = "Your doctor <b>cannot</b> prescribe the treatment(s) until photos are uploaded.";
        descView.setText(Html.fromHtml(descStr));
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Without arguments visitId stays null and both flags stay false.
        if (bundle != null) {
            visitId = MuselyUtils.getVisitIdStr(bundle);
            renew = bundle.getBoolean("renew");
            prescriptionDetail = bundle.getBoolean("prescriptionDetail");
        }
        // The host's cancel view is hidden only when the host is a CommonFragmentActivity.
        if (getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).hideCancelView();
        }
    }

    @Override
    protected void setEvent() {
        saveView.setOnClickListener(v -> {
            // save continue visit id
            MuselyHelper.saveContinueVisitId(visitId);
            startActivity(IntentManager.MainPage.generateMainIntent(getActivity())
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP)
                    .putExtra("Rx", "Rx"));
            // Without prescriptionDetail the popup stays open after the main page is launched.
            if (prescriptionDetail) {
                // String.valueOf turns a null visitId into the text "null".
                IntentManager.FaceRx.viewPrescriptionPage(getContext(), String.valueOf(visitId), null, "");
                finishInstantly();
            }
        });
        closeView.setOnClickListener(v -> finishInstantly());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
