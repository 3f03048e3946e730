/*
 * Shows a popup after a visit is finished, with a save button and a close button. initData reads
 * the visit id from the arguments and hides the host's cancel view when the host is a
 * CommonFragmentActivity. Save opens the treatment page for that visit and then closes the popup
 * at once; close only closes it.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyUtils;

public class VisitCompletedPopupFragment extends BasicFragment {

    protected TextView saveView;
    protected TextView closeView;

    private String visitId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_visit_completed, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        saveView = (TextView) findViewById(R.id.save);
        closeView = (TextView) findViewById(R.id.close);
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            // The visit id is read only when arguments were passed; otherwise it stays null.
            visitId = MuselyUtils.getVisitIdStr(getArguments());
        }

        if (getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).hideCancelView();
        }
    }

    @Override
    protected void setEvent() {
        saveView.setOnClickListener(v -> {
            // The treatment page is launched first, then the popup is closed straight away so it
            // does not stay behind that page.
            IntentManager.launchIntent(getActivity(), IntentManager.FaceRx.viewTreatmentPage(getActivity(), String.valueOf(visitId), null, ""), getActivity(), 0);
            finishInstantly();
        });

        closeView.setOnClickListener(v -> finishInstantly());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
