/*
 * Shows the treatment-centric spot cream page, tailored to the concerns chosen on the previous
 * screen. initData reads the "selected" list of concern labels and shows one section per
 * recognised concern. It hides the whole symptoms block when none match, then sets the continue
 * button to log a click and hand off to MuselyHelper. The same four-item, helpfulness-sorted
 * review request used by the product page fills the results holder. When the debug tool is
 * enabled, a long press on continue opens the product page instead. View fields are bound in
 * initView and used in initData and the review callback, so initView must run first.
 */
package com.syvemex.truspertips.fragment.feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.RxFeedReviewsVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.RxPriceV4ViewHolder;
import com.syvemex.truspertips.vh.SpotCreamIngredientsSectionViewHolder;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SpotRxTreatmentFeed4Fragment extends BasicFragment {
    /**
     * Concern labels passed in under "selected". It stays null when the fragment has no arguments.
     */
    protected ArrayList<String> selectedSymptoms;

    protected CustomNestedScrollView scrollView;

    protected SpotCreamIngredientsSectionViewHolder ingredientsSectionVH;
    protected RxFeedReviewsVHD.RxFeedRealReviewsViewHolder faceRxResultsVH;
    private RxPriceV4ViewHolder priceVH;

    protected View symptomsLayout;
    protected View acneScarLayout;
    protected View melasmaLayout;
    protected View sunSpotsLayout;
    protected TextView otherSymptomsDescView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_spot_rx_treatment_feed_4, null);

        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("id", AppConfigHelper.getSpotRxProductId());
        reportParams.put("Name", "Spot Cream");
        reportParams.put("Type", "Treatment Centric");
        // Unlike the product page, only VIEW_SPOT_CREAM_PAGE is logged here; the start screen logs
        // VIEW_RX_LANDING_PAGE for this flow.
        GlobalAnalytics.getInstance().log("VIEW_SPOT_CREAM_PAGE", reportParams);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        ingredientsSectionVH = new SpotCreamIngredientsSectionViewHolder(findViewById(R.id.ingredients_section));
        faceRxResultsVH = new RxFeedReviewsVHD.RxFeedRealReviewsViewHolder(findViewById(R.id.face_rx_results));
        priceVH = new RxPriceV4ViewHolder(findViewById(R.id.prices_section));
        priceVH.fitForSpot();

        symptomsLayout = findViewById(R.id.symptoms);
        acneScarLayout = findViewById(R.id.acne_scar_layout);
        melasmaLayout = findViewById(R.id.melasma_layout);
        sunSpotsLayout = findViewById(R.id.sun_spots_layout);
        otherSymptomsDescView = (TextView) findViewById(R.id.other_symptoms_desc);

    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);
        setTopProgress(Constants.FACE_RX_TOP_PROGRESS_FEED);
        setBottomButtonLayoutVisible(true);
        Bundle args = getArguments();
        if (args != null) {
            // Unchecked cast: the start screen stores an ArrayList of strings under this key. A
            // missing key yields null.
            selectedSymptoms = (ArrayList<String>) args.getSerializable("selected");
        }

        // When the list is null, every section keeps the visibility set in the layout.
        if (selectedSymptoms != null) {

            // Joining lets the checks below run as substring tests over all labels at once. For
            // example, ["Melasma", "Age/Sun Spots"] gives "Melasma,\nAge/Sun Spots", which
            // contains "Melasma" and "Age" but not "Acne".
            String selectedText = TextUtils.join(",\n", selectedSymptoms);

            boolean isSelectedAcne = selectedText.contains("Acne");
            boolean isSelectedMelasma = selectedText.contains("Melasma");
            boolean isSelectedAge = selectedText.contains("Age");

            acneScarLayout.setVisibility(isSelectedAcne ? View.VISIBLE : View.GONE);
            melasmaLayout.setVisibility(isSelectedMelasma ? View.VISIBLE : View.GONE);
            sunSpotsLayout.setVisibility(isSelectedAge ? View.VISIBLE : View.GONE);

            // A list holding only "Other", or an empty list, matches none of the three and hides
            // the whole symptoms block.
            if (!isSelectedAcne && !isSelectedMelasma && !isSelectedAge) {
                symptomsLayout.setVisibility(View.GONE);
            } else {
                symptomsLayout.setVisibility(View.VISIBLE);
                // Prefixes "& " and lowercases the first character of the layout's text, so "Dark
                // spots" becomes "& dark spots". The text must be non-empty, or subSequence
                // throws.
                otherSymptomsDescView.setText("& " + otherSymptomsDescView.getText().subSequence(0,1).toString().toLowerCase()
                        + otherSymptomsDescView.getText().toString().substring(1));
            }
        }

        TextView bottomContinueButton = getBottomContinueButton();
        if (bottomContinueButton != null) {
            if (AppConfigHelper.isQuestionnaireFirstMode()) {
                bottomContinueButton.setText(R.string.online_doctor_visit);
            } else {
                bottomContinueButton.setText("Pricing");
            }
            // Same click handling as the product page in browse mode; this page has no selection
            // variant.
            bottomContinueButton.setOnClickListener(view -> {
                Map<String, String> reportParams = new HashMap<>();
                reportParams.put("Type", "Spot-Rx");
                reportParams.put("Products", Arrays.toString(new String[]{AppConfigHelper.getSpotRxProductId()}));
                GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", reportParams);
                MuselyHelper.clickButtonInFeed((BasicActivity) getActivity(), "spot-rx", null, null);
            });

            // Debug-only shortcut: a long press opens the product page with no arguments, so it
            // shows in browse mode.
            if (DebugTools.shouldShowDebugTool()) {
                bottomContinueButton.setOnLongClickListener(view -> {
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), SpotRxProductFeed4Fragment.class, null, 0);
                    return true;
                });
            }
        }

        getReviews();
    }

    /**
     * No listeners are needed beyond the buttons set in initData.
     */
    @Override
    protected void setEvent() {
    }

    /**
     * Requests up to four image-bearing reviews of the spot product, ordered by helpfulness. The
     * results go to the holder together with the id used in the request.
     */
    public void getReviews() {
        final String productId = AppConfigHelper.getSpotRxProductId();
        Map<String, String> params = new HashMap<>();
        params.put("includeImgOnly", "1");
        params.put("size", "4");
        params.put("sortBy", "helpfulness");
        ApiFactory.<ProductApiService>getTeashopApi(ProductApiService.class)
                .getProductReviews(productId, params)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult response, Object data) {
                        // Base handling runs first; only a Comments payload then updates the
                        // holder, and other payloads are ignored.
                        super.onSucceed(response, data);
                        if (data instanceof Comments) {
                            Comments comments = (Comments) data;
                            faceRxResultsVH.setProductId(productId);
                            faceRxResultsVH.setData(comments);
                        }
                    }
                });
    }
}
