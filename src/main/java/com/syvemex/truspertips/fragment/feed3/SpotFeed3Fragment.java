/*
 * Shows the spot removal treatment page, shaped by the symptoms chosen on the previous screen, and
 * starts the online doctor visit. initData reads the "selected" symptom list from the arguments
 * and shows only the matching detail sections. It then lists the chosen symptoms and makes the
 * "laser treatments" phrase a link that opens an info popup. setEvent wires the visit button:
 * depending on login state and any unlinked earlier visit, it opens the shopping cart, the zip
 * code step or the questionnaire. Analytics events are logged when the view is created and each
 * time a visit is started.
 */
package com.syvemex.truspertips.fragment.feed3;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.fragment.enurse.FaceRxPurchaseZipCodeFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesFragment;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.RxTreatmentComponentsViewHolder;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpotFeed3Fragment extends BasicFragment {

    protected CustomNestedScrollView scrollView;

    protected RxTreatmentComponentsViewHolder rxTreatmentVH;

    protected View sunSpotsLayout;
    protected View melasmaLayout;
    protected View acneScarLayout;

    protected TextView symptomsView;
    protected TextView otherSymptomsDescView;

    protected TextView startButton0;

    protected TextView laserTreatmentsView;

    protected BasicPopup laserPopup;

    /**
     * Symptom labels passed by the start screen. "Others" is removed from this list during
     * initData, after it has been used to choose the visible sections.
     */
    protected List<String> selectedSymptoms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_spot_rx_feed_3, null);

        Map<String, Object> attrs = new HashMap<>();
        attrs.put("id", AppConfigHelper.getSpotRxProductId());
        attrs.put("Name", "Spot Cream");
        attrs.put("Type", "Treatment Centric");
        // Logged from onCreateView, so each time the view is re-created another page-view event is
        // sent.
        GlobalAnalytics.getInstance().log("VIEW_SPOT_CREAM_PAGE", attrs);

        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);

        rxTreatmentVH = new RxTreatmentComponentsViewHolder(findViewById(R.id.rx_treatment_components));
        rxTreatmentVH.fitForSpotCream();

        symptomsView = (TextView) findViewById(R.id.symptoms);
        otherSymptomsDescView = (TextView) findViewById(R.id.other_symptoms_desc);

        startButton0 = (TextView) findViewById(R.id.start_visit_0);

        sunSpotsLayout = findViewById(R.id.sun_spots_layout);
        melasmaLayout = findViewById(R.id.melasma_layout);
        acneScarLayout = findViewById(R.id.acne_scar_layout);

        laserTreatmentsView = (TextView) findViewById(R.id.laser_treatments_text);

        // Anonymous popup subclass. initWidget runs the base setup first and then inflates the
        // lasers explanation layout into the popup's contentLayout, so that container must already
        // exist when the base step returns.
        laserPopup = new BasicPopup(getContext()) {
            @Override
            protected void initWidget() {
                super.initWidget();
                LayoutInflater.from(SpotFeed3Fragment.this.getContext()).inflate(R.layout.layout_spot_rx_feed_3_lasers_work, contentLayout);
            }
        };
        laserPopup.useNewLayout();
    }

    @Override
    protected void initData() {
        setTitle("Spot Removal Treatment");
        Bundle bundle = getArguments();
        if (bundle != null) {
            // This is an unchecked cast. If the arguments or the key are missing, selectedSymptoms
            // stays null; the three sections then keep their layout visibility and the symptom
            // text is not touched.
            selectedSymptoms = (ArrayList<String>) bundle.getSerializable("selected");
        }

        if (selectedSymptoms != null) {
            // Matching uses substring checks on the joined labels, so any label containing "Age",
            // "Melasma" or "Acne" counts. For example, ["Age Spots", "Others"] joins to "Age
            // Spots,\nOthers": the sun spots section shows, and the melasma and acne scar sections
            // are hidden.
            String symptomStr = TextUtils.join(",\n", selectedSymptoms);
            boolean hasSunSpotsAge = symptomStr.contains("Age") || symptomStr.contains("Others");
            sunSpotsLayout.setVisibility(hasSunSpotsAge ? View.VISIBLE : View.GONE);
            melasmaLayout.setVisibility(symptomStr.contains("Melasma") ? View.VISIBLE : View.GONE);
            acneScarLayout.setVisibility(symptomStr.contains("Acne") ? View.VISIBLE : View.GONE);

            // "Others" only drives the sun spots section and is not listed as a symptom. If it was
            // the sole choice, the list becomes empty and the symptom views are left unchanged.
            selectedSymptoms.remove("Others");

            if (!selectedSymptoms.isEmpty()) {
                // Labels are shown one per line, separated by commas, e.g. "Age Spots,\nMelasma".
                symptomsView.setText(TextUtils.join(",\n", selectedSymptoms));
                symptomsView.setVisibility(View.VISIBLE);
                // Prefix the description with "& " and lower-case its first letter
                otherSymptomsDescView.setText("& o" + otherSymptomsDescView.getText().toString().substring(1));
            }
        }

        String description = laserTreatmentsView.getText().toString();
        // The span is applied to the phrase inside the layout's own text, and tapping it shows
        // laserPopup.
        laserTreatmentsView.setText(TrusperUtils.highlightText(null, description, "laser treatments", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (laserPopup != null) {
                    laserPopup.show(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setFakeBoldText(true);
            }
        }));
        // The TextView needs a LinkMovementMethod to pass taps on to the ClickableSpan.
        laserTreatmentsView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void setEvent() {
        TrusperUtils.delegateClick(startButton0, rxTreatmentVH.startButton1);
        rxTreatmentVH.startButton1.setOnClickListener(v -> {
            Map<String, Object> attrs = new HashMap<>();
            attrs.put("Type", "Spot-Rx");
            // The product id is sent as a one-element array string, so an id of 12 is logged as
            // "[12]".
            attrs.put("Products", Arrays.toString(new String[]{AppConfigHelper.getSpotRxProductId()}));
            GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", attrs);

            // When needLogin reports true, the visit lookup is skipped and proceedTo runs
            // directly. Otherwise a progress indicator is shown while the first unlinked "spot-rx"
            // visit is fetched.
            if (MuselyHelper.needLogin(getContext())) {
                proceedTo();
            } else {
                TrusperUtils.showEmptyProgress(getContext());
                MuselyHelper.getFirstUnlinkedTeaDocVisit((BasicActivity) getActivity(), "spot-rx", new LoginRunnable() {
                    @Override
                    public void run() {
                        // obj holds the lookup result. Null means there is no pending visit, so
                        // the normal purchase path in proceedTo is taken; a result of any other
                        // type than TeaDocVisitData leads to no action.
                        if (obj == null) {
                            SpotFeed3Fragment.this.proceedTo();
                        } else if (obj instanceof TeaDocVisitData) {
                            TeaDocVisitData visitData = (TeaDocVisitData) obj;

                            // A visit with a finished questionnaire goes straight to the cart for
                            // the spot cream SKU. This path passes no product id, unlike
                            // proceedTo.
                            if (visitData.isQuestionnaireQuestFinished()) {
                                Bundle bundle = new Bundle();
                                bundle.putString(Constants.INTENT_SKU_ID, AppConfigHelper.getSpotRxProductSkuId());
                                IntentManager.FaceRx.openFaceRxShoppingCart(SpotFeed3Fragment.this.getContext(), bundle, 0);
                            } else {
                                // Consent is posted with the text body "1" only if it was not yet
                                // given. The questionnaire opens without waiting for that request
                                // to finish.
                                if (!visitData.isConsentQuestFinished()) {
                                    ApiFactory.getTeaDoctorApi().giveConsent(ApiServiceHelper.createTextBody("1")).enqueue(new BasicHttpResultResponseCallback(SpotFeed3Fragment.this.getActivity()));
                                }

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("teaVisit", visitData);
                                IntentManager.CommonFragment.launchFragmentIntent(SpotFeed3Fragment.this.getContext(), TeaDocQuestionnairesFragment.class, bundle, 0);
                            }
                        }
                    }
                }, null, false);
            }
        });
    }

    /**
     * Builds the purchase arguments with both the SKU and the product id, then routes on the
     * questionnaire-first flag: the zip code step when it is set, the shopping cart otherwise.
     */
    protected void proceedTo() {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_SKU_ID, AppConfigHelper.getSpotRxProductSkuId());
        bundle.putString(Constants.INTENT_PRODUCT_ID, AppConfigHelper.getSpotRxProductId());
        if (AppConfigHelper.isQuestionnaireFirstMode()) {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxPurchaseZipCodeFragment.class, bundle, 0);
        } else {
            IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), bundle, 0);
        }
    }
}
