/*
 * Decides whether a dashboard's top area shows a "continue my online doctor visit" banner, and
 * keeps an older e-nurse layout hidden. initView binds the views, styles the banner text as HTML
 * and hides the e-nurse layout. checkVisitsState reconciles stored visit ids against the latest
 * prescriptions, clears stale stored ids, keeps the chosen id and shows or hides
 * continueVisitLayout. getIncompleteVisitId reruns that check on every call, so the id it returns
 * is recomputed each time. checkVisitsState needs continueVisitLayout bound by initView, or it
 * throws a NullPointerException.
 */
package com.syvemex.truspertips.vh;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;

import java.util.ArrayList;
import java.util.List;

@DebugClassPage(new_version = TopContinueVisitViewHolder.class)
@Deprecated
public class RxTopLayoutViewHolder extends CustomBaseViewHolder {
    private static final String TAG = "RxTopLayoutViewHolder";
    /**
     * Visit or prescription id the banner continues; zero or less means none, and each
     * checkVisitsState call overwrites it.
     */
    private int incompleteVisitId;

    @Deprecated
    public TextView eNurseDescView;
    @Deprecated
    public View eNurseLayout;
    @Deprecated
    public ImageView eNurseArrow;
    public View continueVisitLayout;
    @Deprecated
    public View doneLayout;
    @Deprecated
    public TextView doneTitleView;
    @Deprecated
    public TextView nextDateView;
    public TextView continueVisitView;

    @Deprecated
    private JourneyDashboardData journeyDashboardData;

    public RxTopLayoutViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        eNurseLayout = findViewById(R.id.enurse_layout);
        continueVisitLayout = findViewById(R.id.continue_visit_layout);
        eNurseDescView = (TextView) findViewById(R.id.enurse_desc);
        doneLayout = findViewById(R.id.done_layout);
        doneTitleView = (TextView) findViewById(R.id.done_title);
        nextDateView = (TextView) findViewById(R.id.next_date);
        continueVisitView = (TextView) findViewById(R.id.continue_visit_desc);
        // Null-checked because the inflated layout might not contain this text view.
        if (continueVisitView != null) {
            String text = "<big>" + TrusperUtils.getHighlightHtmlStr(true, "#E86989", "Continue") + "</big> my online doctor visit";
            continueVisitView.setText(Html.fromHtml(text));
        }
        eNurseArrow = (ImageView) findViewById(R.id.enurse_arrow);
        // Click opens the e-nurse page with null extras; the layout then starts hidden.
        eNurseLayout.setOnClickListener(view -> IntentManager.Page.go2ENursePage(getContext(), null, null));
        eNurseLayout.setVisibility(View.GONE);
    }

    @Deprecated
    public void setJourneyData(JourneyDashboardData data) {
        // The data argument is ignored, so this only ever hides the e-nurse layout.
        eNurseLayout.setVisibility(View.GONE);
    }

    @Deprecated
    protected void showFirstDayENurseLayout() {
        eNurseDescView.setText(R.string.enurse_tips);
        eNurseDescView.setVisibility(View.VISIBLE);
        doneLayout.setVisibility(View.GONE);
        showENurseLayout();
        eNurseArrow.setBackgroundResource(R.drawable.round_3_gray_bg_right);
    }

    @Deprecated
    public void showENurseLayout() {
        // If the continue-visit layout is VISIBLE or INVISIBLE, the e-nurse layout stays hidden;
        // only a GONE or missing continue layout lets it show.
        if (continueVisitLayout != null && continueVisitLayout.getVisibility() != View.GONE) {// visit_layout 与 eNurseLayout互斥显示
            eNurseLayout.setVisibility(View.GONE);
        } else {
            eNurseLayout.setVisibility(View.VISIBLE);
            eNurseArrow.setBackgroundResource(R.drawable.round_3_pink_bg_right);
        }
    }

    /*====================================== Continue visit ===============================================*/

    public int getIncompleteVisitId() {
        checkVisitsState();
        return incompleteVisitId;
    }

    public void checkVisitsState() {
        // The continue id is read through the view's context, while the latest visit id is read
        // through the application instance.
        incompleteVisitId = TaUserPreference.getInstance(getContext()).getContinueVisitId();
        int latestVisitId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getLatestVisitId();

        List<String> rxIds = new ArrayList<>();
        List<Object> rxTypes = new ArrayList<>();
        int latestPrescriptionId = 0;
        List<Prescription> prescriptions = MuselyHelper.getLatestPrescriptions();
        if (prescriptions != null && !prescriptions.isEmpty()) {
            for (Prescription prescription : prescriptions) {
                try {
                    rxIds.add(prescription.getExternalId());
                    // A non-numeric external id throws here, and the outer catch skips the rest of
                    // that prescription, though its id is already in rxIds.
                    int prescriptionId = Integer.parseInt(prescription.getExternalId());
                    // Only the first new prescription is taken, e.g. ids "12" (not new), "15"
                    // (new), "18" (new) give 15.
                    if (latestPrescriptionId <= 0 && prescription.isNew()) {
                        latestPrescriptionId = prescriptionId;
                    }
                    if (!prescription.canBuyNew()) {
                        rxTypes.add(prescription.getRxType());
                    }
                    // A stored continue id whose prescription is no longer new is cleared both in
                    // preferences and locally.
                    if (incompleteVisitId > 0 && incompleteVisitId == prescriptionId && !prescription.isNew()) {
                        TaUserPreference.getInstance(getContext()).saveContinueVisitId(0);
                        incompleteVisitId = 0;
                    }
                    // A latest visit that already matches a prescription id is cleared, so the
                    // visit-data lookup below is skipped.
                    if (latestVisitId > 0 && latestVisitId == prescriptionId) {// latest visit is already linked to an Rx
                        try {
                            TaUserPreference.getInstance(ChajiApplication.getInstance()).saveLatestVisitId(0);
                            latestVisitId = 0;
                        } catch (NumberFormatException e) {
                            latestVisitId = 0;
                        }
                    }
                } catch (NumberFormatException e) {
                    // skip prescriptions whose external id is not numeric
                }
            }
        }
        // Priority is the stored continue id, then the first new prescription, then the latest
        // visit.
        if (incompleteVisitId <= 0 && latestPrescriptionId > 0) {
            incompleteVisitId = latestPrescriptionId;
        }
        if (incompleteVisitId <= 0 && latestVisitId > 0) {// has incomplete visit
            // Visit details come from the shared visit-list view model, looked up by id.
            TeaDocVisitData visitData = SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class).getValue(latestVisitId);
            if (visitData != null) {
                // Only an unpaid, uncompleted visit is continued; otherwise the stored latest id
                // is cleared and incompleteVisitId stays zero or less.
                if (!visitData.isPaid() && !visitData.isCompletedVisit()) {
                    incompleteVisitId = latestVisitId;
                } else {
                    TaUserPreference.getInstance(ChajiApplication.getInstance()).saveLatestVisitId(0);// update latest visit state
                }
            } else {
                // With no cached data for the visit, it is treated as incomplete.
                incompleteVisitId = latestVisitId;
            }
        }
        LogUtils.d(TAG, "IncompleteVisitId: " + incompleteVisitId);
        // The banner shows only for a positive id; zero or a negative stored value hides it.
        if (incompleteVisitId > 0) {
            continueVisitLayout.setVisibility(View.VISIBLE);
        } else {
            continueVisitLayout.setVisibility(View.GONE);
        }
    }

}
