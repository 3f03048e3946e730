/*
 * Builds the neck treatment page: it logs a page view, shows either the age/sun spots or the
 * crepey neck section based on the "selected" list from the start screen, and turns phrases in two
 * texts into tappable links that open explanation popups. Every start button feeds one click
 * handler on rxTreatmentVH.startButton1. That handler logs the click, then either goes straight to
 * the zip-code purchase screen or looks up the first unlinked "neck-rx" visit and sends the user
 * to the shopping cart or the questionnaire. The two radio buttons and the two section layouts are
 * kept in step only through showTabContent.
 */
package com.syvemex.truspertips.fragment.feed3;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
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

public class NeckTreatmentFeed3Fragment extends BasicFragment {

    /**
     * Texts of the choices made on the start screen, read from the "selected" argument; stays null
     * when there are no arguments, and then initData picks no section at all.
     */
    protected List<String> selectedSymptoms;

    protected CustomNestedScrollView scrollView;

    protected TextView startButton0;
    protected TextView startButton4;
    protected TextView startButton5;

    protected RadioButton rbAgeSunSpots;
    protected RadioButton rbCrepey;
    protected View ageSunSpotsLayout;
    protected View crepeyNeckLayout;

    protected TextView laserTreatmentsView;
    protected BasicPopup laserPopup;

    protected TextView skinTurnoverDaysView;

    protected RxTreatmentComponentsViewHolder rxTreatmentVH;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_neck_rx_feed_3, null);

        Map<String, Object> params = new HashMap<>();
        params.put("id", AppConfigHelper.getNeckRxProductId());
        params.put("Name", "Neck Cream");
        params.put("Type", "Treatment Centric");
        // Logged each time onCreateView runs, so recreating the view logs the page view again.
        GlobalAnalytics.getInstance().log("VIEW_NECK_CREAM_PAGE", params);

        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);


        // The shared view holder's startButton1 is the one button that gets a real click listener
        // in setEvent; the page's other start buttons are routed to it.
        rxTreatmentVH = new RxTreatmentComponentsViewHolder(findViewById(R.id.rx_treatment_components));
        rxTreatmentVH.fitForNeckCream();

        startButton0 = (TextView) findViewById(R.id.start_visit_0);
        startButton4 = (TextView) findViewById(R.id.start_visit_4);
        startButton5 = (TextView) findViewById(R.id.start_visit_5);

        rbAgeSunSpots = (RadioButton) findViewById(R.id.rb_age_sun_spots);
        rbCrepey = (RadioButton) findViewById(R.id.rb_crepey);
        ageSunSpotsLayout = findViewById(R.id.age_sun_spots);
        crepeyNeckLayout = findViewById(R.id.crepey_neck);

        laserTreatmentsView = (TextView) findViewById(R.id.laser_treatments_text);
        // Content is inflated into the popup's contentLayout inside initWidget; the popup is shown
        // from the "laser treatments" span set up in initData.
        laserPopup = new BasicPopup(getContext()) {
            @Override
            protected void initWidget() {
                super.initWidget();
                LayoutInflater.from(NeckTreatmentFeed3Fragment.this.getContext()).inflate(R.layout.layout_spot_rx_feed_3_lasers_work, contentLayout);
            }
        };

        skinTurnoverDaysView = (TextView) findViewById(R.id.skin_turnover_days);
        // Local to initView and reachable only through the "45 days" span below, which captures
        // it.
        BasicPopup otherRatesPopup = new BasicPopup(getContext()) {
            @Override
            protected void initWidget() {
                super.initWidget();
                LayoutInflater.from(NeckTreatmentFeed3Fragment.this.getContext())
                        .inflate(R.layout.layout_face_rx_feed_skin_turnover_other_rates, contentLayout);
            }
        };
        String text = getString(R.string.crepey_neck_skin_turnover_days);
        // Starts from null so a new SpannableString is built; the second call passes this result
        // back in, so both spans end up on the same text.
        SpannableString turnoverSpan = TrusperUtils.highlightText(null, text, "45 days", new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (otherRatesPopup != null) {
                    otherRatesPopup.show(view);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        });
        // This span's onClick is empty; it exists only so updateDrawState can draw "skin turnover
        // rate" in bold.
        turnoverSpan = TrusperUtils.highlightText(turnoverSpan, text, "skin turnover rate", new ClickableSpan() {
            @Override
            public void onClick(View view) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setFakeBoldText(true);
            }
        });
        skinTurnoverDaysView.setText(turnoverSpan);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
        // and the popup would never open.
        skinTurnoverDaysView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        setTitle("Neck & Chest Treatment");

        Bundle args = getArguments();
        if (args != null) {
            // The start fragment puts an ArrayList<String> under "selected", which is what makes
            // this cast hold.
            selectedSymptoms = (ArrayList<String>) args.getSerializable("selected");
        }
        if (selectedSymptoms != null) {
            // Joining the entries lets one contains() test look across all of them; e.g. a list
            // whose only entry contains "Crepey" gives showAgeSunSpotsTab false and
            // showCrepeyNeckTab true, so the count is 1 and the else branch runs.
            String str = TextUtils.join(",\n", selectedSymptoms);
            boolean showAgeSunSpotsTab = str.contains("Age");
            boolean showCrepeyNeckTab = str.contains("Crepey");

            // 只选择一个，可以强制隐藏tabs了
            if ((showAgeSunSpotsTab ? 1 : 0) + (showCrepeyNeckTab ? 1 : 0) != 1) {
                // Reached when neither or both keywords matched: both tabs stay visible and
                // age/sun spots is shown first.
                rbCrepey.setVisibility(View.VISIBLE);
                rbAgeSunSpots.setVisibility(View.VISIBLE);
                rbAgeSunSpots.setChecked(true);
                showTabContent(true);
            } else {
                // Exactly one keyword matched, so the tabs are hidden and only the matching
                // section is shown; the user cannot switch.
                rbCrepey.setVisibility(View.GONE);
                rbAgeSunSpots.setVisibility(View.GONE);
                if (showAgeSunSpotsTab) {
                    showTabContent(true);
                } else if (showCrepeyNeckTab){
                    showTabContent(false);
                }
            }
        }

        // Uses the text already set from the layout, so the link phrase must appear in that string
        // resource.
        String text = laserTreatmentsView.getText().toString();
        laserTreatmentsView.setText(TrusperUtils.highlightText(
                null,
                text,
                "laser treatments",
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (laserPopup != null) {
                            laserPopup.show(view);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setFakeBoldText(true);
                        ds.setColor(0xff3895d3);
                    }
                }
                )
        );
        laserTreatmentsView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void setEvent() {
        // All three page start buttons are handed to delegateClick with startButton1 as the
        // target, whose listener is set just below.
        TrusperUtils.delegateClick(startButton0, rxTreatmentVH.startButton1);
        TrusperUtils.delegateClick(startButton4, rxTreatmentVH.startButton1);
        TrusperUtils.delegateClick(startButton5, rxTreatmentVH.startButton1);
        rxTreatmentVH.startButton1.setOnClickListener(v -> {
            Map<String, Object> params = new HashMap<>();
            params.put("Type", "Neck-Rx");
            // Arrays.toString wraps the single product id in brackets, e.g. an id of 42 is sent as
            // "[42]".
            params.put("Products", Arrays.toString(new String[]{AppConfigHelper.getNeckRxProductId()}));
            GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", params);

            // When needLogin returns true, the zip-code screen opens at once with no network call;
            // otherwise a progress view is shown and the first unlinked "neck-rx" visit is
            // requested.
            if (MuselyHelper.needLogin(getContext())) {
                proceedTo();
            } else {
                TrusperUtils.showEmptyProgress(getContext());
                MuselyHelper.getFirstUnlinkedTeaDocVisit(
                        (BasicActivity) getActivity(),
                        "neck-rx",
                        new LoginRunnable() {
                            @Override
                            public void run() {
                                // A null result takes the same path as a direct start: the
                                // zip-code purchase screen.
                                if (obj == null) {
                                    NeckTreatmentFeed3Fragment.this.proceedTo();
                                } else {
                                    if (obj instanceof TeaDocVisitData) {
                                        TeaDocVisitData tea = (TeaDocVisitData) obj;
                                        // With the questionnaire already finished, the user goes
                                        // straight to the cart for the neck SKU.
                                        if (tea.isQuestionnaireQuestFinished()) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString(Constants.INTENT_SKU_ID, AppConfigHelper.getNeckRxProductSkuId());
                                            IntentManager.FaceRx.openFaceRxShoppingCart(NeckTreatmentFeed3Fragment.this.getContext(), bundle, 0);
                                        } else {
                                            // 尚未同意consent时，先提交consent
                                            if (!tea.isConsentQuestFinished()) {
                                                ApiFactory.getTeaDoctorApi().giveConsent(ApiServiceHelper.createTextBody("1"))
                                                        .enqueue(new BasicHttpResultResponseCallback(NeckTreatmentFeed3Fragment.this.getActivity()));
                                            }
                                            // The questionnaire opens right away, without waiting
                                            // for the consent request above to answer; the visit
                                            // is passed under "teaVisit".
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("teaVisit", tea);
                                            IntentManager.CommonFragment.launchFragmentIntent(NeckTreatmentFeed3Fragment.this.getContext(), TeaDocQuestionnairesFragment.class, bundle, 0);
                                        }
                                    }
                                }
                            }
                        },
                        null,
                        false
                );
            }
        });

        // Unchecking also fires these listeners, and setChecked only fires on a real change.
        // Tapping crepey calls showTabContent(false), which unchecks age/sun spots; that fires
        // showTabContent(false) again, and every setChecked in it then matches the current state,
        // so the loop stops.
        rbAgeSunSpots.setOnCheckedChangeListener((buttonView, isChecked) -> showTabContent(isChecked));
        rbCrepey.setOnCheckedChangeListener((buttonView, isChecked) -> showTabContent(!isChecked));
    }

    /**
     * Passes both the neck SKU id and product id to the zip-code purchase screen.
     */
    protected void proceedTo() {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_SKU_ID, AppConfigHelper.getNeckRxProductSkuId());
        bundle.putString(Constants.INTENT_PRODUCT_ID, AppConfigHelper.getNeckRxProductId());
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxPurchaseZipCodeFragment.class, bundle, 0);
    }

    protected void showAgeSunSpotsLayout(boolean isShow) {
        ageSunSpotsLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    protected void showCrepeyNeckLayout(boolean show) {
        crepeyNeckLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps exactly one section visible and its radio button checked: true shows age/sun spots,
     * false shows crepey neck.
     */
    protected void showTabContent(boolean isAgeSunSpotSelected) {
        rbAgeSunSpots.setChecked(isAgeSunSpotSelected);
        showAgeSunSpotsLayout(isAgeSunSpotSelected);
        rbCrepey.setChecked(!isAgeSunSpotSelected);
        showCrepeyNeckLayout(!isAgeSunSpotSelected);
    }
}
