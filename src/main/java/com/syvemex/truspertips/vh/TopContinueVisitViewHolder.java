/*
 * Extends RxTopLayoutViewHolder with an initView that sets up only the continue bar: the bar's
 * layout, falling back to the whole root, plus a highlighted "Continue" text. A tap reads the
 * unfinished visit id and, when it is positive, fetches that visit. If the visit already has its
 * questionnaire and photos, the stored continue and latest visit ids are cleared, checkVisitsState
 * refreshes the bar and the completed popup opens; otherwise the visit is resumed. A 404 also
 * clears the stored id, and the progress indicator shown when the request starts is dismissed in
 * onFinish.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.fragment.VisitCompletedPopupFragment;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The "continue my online doctor visit" bar: shown while the user has an unfinished visit
 * (checkVisitsState). A tap loads the visit and either resumes it or, when it is already done,
 * clears it and shows the visit-completed popup.
 */
public class TopContinueVisitViewHolder extends RxTopLayoutViewHolder {

    protected Object boundContext;

    public TopContinueVisitViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        continueVisitLayout = findViewById(R.id.continue_visit_layout);
        if (continueVisitLayout == null) {
            // Without a dedicated layout, the whole root takes the tap.
            continueVisitLayout = rootView;
        }
        continueVisitView = (TextView) findViewById(R.id.continue_visit_desc);
        if (continueVisitView != null) {
            String text = "<big>" + TrusperUtils.getHighlightHtmlStr(true, "#E86989", "Continue") + "</big> my online doctor visit";
            continueVisitView.setText(Html.fromHtml(text));
        }
        continueVisitLayout.setOnClickListener(v -> {
            int visitId = getIncompleteVisitId();
            // An id of 0 or below means there is no unfinished visit, so the tap does nothing.
            if (visitId > 0) {
                getVisitDetail(visitId);
            }
        });
    }

    /**
     * The fragment or context the bar lives in; requests made from the bar are tied to its
     * activity.
     */
    public void bindContext(Object context) {
        this.boundContext = context;
    }

    /**
     * Tries the bound fragment's activity first, then a bound activity, then the holder's own
     * context, and returns null when none of them is a BasicActivity. Example: a fragment that is
     * detached from its activity gives null from getActivity, so the holder's own context is tried
     * next.
     */
    protected BasicActivity getBasicActivity() {
        Object context = boundContext;
        if (context instanceof Fragment) {
            context = ((Fragment) context).getActivity();
        }
        if (context instanceof BasicActivity) {
            return (BasicActivity) context;
        }
        return getContext() instanceof BasicActivity ? (BasicActivity) getContext() : null;
    }

    protected void getVisitDetail(final int visitId) {
        // With the doctor feature disabled, no progress is shown and no request is made.
        if (!AppConfigHelper.isTeaDoctorEnabled()) {
            return;
        }
        final Context context = getContext();
        TrusperUtils.showEmptyProgress(context);
        // The retry lambda repeats the whole request with the same id, which also shows the
        // progress indicator again.
        ApiFactory.getTeaDoctorApi().getVisit(String.valueOf(visitId)).enqueue(new BasicHeyDoctorHttpResultResponseCallback(getBasicActivity(),
                () -> getVisitDetail(visitId)) {

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof TeaDocVisitData) {
                    TeaDocVisitData visit = (TeaDocVisitData) data;
                    if (visit.isFinishedQuestionnaireAndPhotos()) {
                        TaUserPreference.getInstance(context).saveContinueVisitId(0);
                        // The latest visit id is cleared only when it names this visit; a
                        // different latest visit is kept.
                        if (TaUserPreference.getInstance(ChajiApplication.getInstance()).getLatestVisitId() == visit.getI()) {
                            TaUserPreference.getInstance(ChajiApplication.getInstance()).saveLatestVisitId(0);
                        }
                        checkVisitsState();
                        Bundle bundle = new Bundle();
                        bundle.putString("visitId", String.valueOf(visitId));
                        // The popup receives the tapped id as a string under the key "visitId".
                        IntentManager.CommonFragment.launchPopupFragmentIntent(context, VisitCompletedPopupFragment.class, bundle, 0);
                    } else {
                        MuselyHelper.completeTeaDoctorVisit(context, visit, fromText, null);
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
                // Only a 404 that was not already handled as a 401 clears the stored id. Other
                // failures keep it, so a later tap asks again.
                if (!handled401 && result != null && result.resultCode == 404) {
                    TaUserPreference.getInstance(context).saveContinueVisitId(0);
                    checkVisitsState();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Runs when the request finishes, so the progress indicator shown before enqueue
                // is removed after either success or failure.
                TrusperUtils.dismissProgress();
            }
        });
    }
}
