/*
 * Shows a skin treatment page whose header text depends on a day count from the arguments, and
 * routes the start action into ordering or a pending questionnaire. onCreateView logs a page-view
 * analytics event, initView wires the treatment components holder, and initData fills in the day
 * texts. setEvent links startButton0 to the holder's startButton1, whose listener logs a click
 * event and then either calls proceedTo or first looks up an unlinked visit. proceedTo picks the
 * zip code screen or the shopping cart based on the questionnaire-first config flag.
 */
package com.syvemex.truspertips.fragment.feed3;

import android.os.Bundle;
import android.text.Html;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FaceRxFeed3Fragment extends BasicFragment {

    protected CustomNestedScrollView scrollView;

    protected RxTreatmentComponentsViewHolder rxTreatmentVH;

    protected TextView skinDaysDescView;
    protected TextView daysView;

    protected TextView startButton0;

    /**
     * Stays 0 when there are no arguments and becomes -1 when the arguments lack a days key; any
     * value of 0 or less leaves both day texts as inflated.
     */
    protected int days;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_feed_3, null);

        Map<String, String> map = new HashMap<>();
        map.put("id", AppConfigHelper.getFaceRxProductId());
        map.put("Name", "Skin Regeneration");
        map.put("Type", "Treatment Centric");
        // Logged each time the view is created, so recreating the view logs the event again.
        GlobalAnalytics.getInstance().log("VIEW_SKIN_REGENERATION_SET_PAGE", map);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);
        rxTreatmentVH = new RxTreatmentComponentsViewHolder(findViewById(R.id.rx_treatment_components));
        rxTreatmentVH.fitForSkin();

        startButton0 = (TextView) findViewById(R.id.start_visit_0);

        daysView = (TextView) findViewById(R.id.days);
        skinDaysDescView = (TextView) findViewById(R.id.skin_days_desc);
    }

    @Override
    protected void initData() {
        setTitle("Skin Regeneration Treatment");
        Bundle bundle = getArguments();
        if (bundle != null) {
            days = bundle.getInt("days", -1);
        }

        if (days > 0) {
            {
                // For days = 28 the format gives a bold, twice-enlarged 28, a line break and then
                // days old, which Html.fromHtml turns into styled text.
                String daysHTML = "<b><big><big>%d</big></big></b><br/>days old";
                CharSequence daysText = Html.fromHtml(String.format(daysHTML, days));
                daysView.setText(daysText);
            }
            {
                // The same day count is inserted into the skin_days_desc string resource, and the
                // result is also parsed as HTML.
                String description = getString(R.string.skin_days_desc, days);
                CharSequence daysDescText = Html.fromHtml(description);
                skinDaysDescView.setText(daysDescText);
            }
        }
    }

    @Override
    protected void setEvent() {

        // delegateClick links startButton0 to startButton1, whose listener is set just below; no
        // listener is set on startButton0 directly.
        TrusperUtils.delegateClick(startButton0, rxTreatmentVH.startButton1);

        rxTreatmentVH.startButton1.setOnClickListener(v -> {
            {
                Map<String, String> map = new HashMap<>();
                map.put("Type", "Skin-Rx");
                // Arrays.toString on the one-element array wraps the product id in square
                // brackets, such as [123] for an id of 123.
                String products = Arrays.toString(new String[] {AppConfigHelper.getFaceRxProductId()});
                map.put("Products", products);
                GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", map);
            }

            // When needLogin returns true the visit lookup is skipped and the flow goes straight
            // to proceedTo; otherwise a progress indicator is shown and the first unlinked visit
            // for face-rx is fetched.
            if (MuselyHelper.needLogin(getContext())) {
                proceedTo();
            } else {
                TrusperUtils.showEmptyProgress(getContext());
                MuselyHelper.getFirstUnlinkedTeaDocVisit((BasicActivity) getActivity(), "face-rx", new LoginRunnable() {
                    @Override
                    public void run() {
                        // The result arrives in the runnable's obj field: null goes to proceedTo,
                        // a TeaDocVisitData is handled below, and any other type does nothing.
                        if (obj == null) {
                            proceedTo();
                        } else if (obj instanceof TeaDocVisitData) {
                            TeaDocVisitData visitData = (TeaDocVisitData) obj;
                            // A visit with a finished questionnaire goes straight to the cart with
                            // only the SKU id, without the product id that proceedTo adds.
                            if (visitData.isQuestionnaireQuestFinished()) {
                                Bundle bundle = new Bundle();
                                bundle.putString(Constants.INTENT_SKU_ID, AppConfigHelper.getFaceRxProductSkuId());
                                IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), bundle, 0);
                            } else {
                                // Consent is posted with body 1 only when it is not yet given; the
                                // request is enqueued asynchronously, so the questionnaire opens
                                // without waiting for its reply.
                                if (!visitData.isConsentQuestFinished()) {
                                    ApiFactory.getTeaDoctorApi().giveConsent(ApiServiceHelper.createTextBody("1"))
                                            .enqueue(new BasicHttpResultResponseCallback(getActivity()));
                                }
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("teaVisit", visitData);
                                IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesFragment.class, bundle, 0);
                            }
                        }
                    }
                }, null, false);
            }
        });
    }

    /**
     * Both the SKU id and the product id go into the bundle; the questionnaire-first flag decides
     * whether the zip code screen or the cart opens first.
     */
    protected void proceedTo() {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_SKU_ID, AppConfigHelper.getFaceRxProductSkuId());
        bundle.putString(Constants.INTENT_PRODUCT_ID, AppConfigHelper.getFaceRxProductId());
        if (AppConfigHelper.isQuestionnaireFirstMode()) {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxPurchaseZipCodeFragment.class, bundle, 0);
        } else {
            IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), bundle, 0);
        }
    }
}
