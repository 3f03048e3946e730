/*
 * Shows the treatment-centric neck cream page that opens after the user picks concerns. initData
 * reads the chosen labels from the "selected" argument and uses them to decide whether the
 * symptoms section shows radio buttons and the age/sun part. The continue button logs a click and
 * moves on through the normal flow. Builds with the debug tool enabled also get a long press that
 * opens the product page. Reviews are fetched and shown in the same way as on the product page.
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
import com.syvemex.truspertips.vh.NeckCreamIngredientsSectionViewHolder;
import com.syvemex.truspertips.vh.NeckRxSymptomsSectionViewHolder;
import com.syvemex.truspertips.vh.RxPriceV4ViewHolder;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NeckRxTreatmentFeed4Fragment extends BasicFragment {

    protected CustomNestedScrollView scrollView;

    protected NeckRxSymptomsSectionViewHolder symptomsSectionVH;
    protected NeckCreamIngredientsSectionViewHolder ingredientsSectionVH;
    private RxPriceV4ViewHolder priceVH;
    protected RxFeedReviewsVHD.RxFeedRealReviewsViewHolder faceRxResultsVH;

    /**
     * Stays null when the "selected" argument is missing, and then the symptoms section keeps
     * whatever state its holder starts with.
     */
    protected ArrayList<String> selectedSymptoms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_neck_rx_treatment_feed_4, null);

        Map maps = new HashMap<String, String>();
        maps.put("id", AppConfigHelper.getNeckRxProductId());
        maps.put("Name", "Neck Cream");
        maps.put("Type", "Treatment Centric");
        GlobalAnalytics.getInstance().log("VIEW_NECK_CREAM_PAGE", maps);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);

        // Unlike the product page, this page does not configure the holder here; initData does
        // that after it reads the selections, so initView must run first.
        symptomsSectionVH = new NeckRxSymptomsSectionViewHolder(findViewById(R.id.neck_rx_symptoms));

        ingredientsSectionVH = new NeckCreamIngredientsSectionViewHolder(findViewById(R.id.ingredients_section));

        priceVH = new RxPriceV4ViewHolder(findViewById(R.id.prices_section));
        priceVH.fitForNeck();


        faceRxResultsVH = new RxFeedReviewsVHD.RxFeedRealReviewsViewHolder(findViewById(R.id.face_rx_results));
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);
        setTopProgress(Constants.FACE_RX_TOP_PROGRESS_FEED);
        setBottomButtonLayoutVisible(true);

        Bundle args = getArguments();
        if (args != null) {
            // An unchecked cast: the argument has to be an ArrayList of strings, as the start
            // fragment puts it.
            selectedSymptoms = (ArrayList<String>)(args.getSerializable("selected"));
        }

        if (selectedSymptoms != null) {
            // The labels are joined and matched by substring. ["Age/Sun Spots", "Crepey Skin"]
            // gives count 2, which shows the radio buttons; one label gives count 1, which hides
            // them; an empty list gives count 0, which shows them, with age false.
            final String symptomsTxt = TextUtils.join(",\n", selectedSymptoms);
            boolean age = symptomsTxt.contains("Age");

            int count = symptomsTxt.contains("Age") ? 1 : 0;
            count += symptomsTxt.contains("Crepey") ? 1 : 0;

            if (count == 1) {
                symptomsSectionVH.setRadioButtonsVisible(false);
            } else {
                symptomsSectionVH.setRadioButtonsVisible(true);
            }

            // The age/sun part is shown only when some selected label contains "Age".
            symptomsSectionVH.showAgeSunSection(age);
        }

        TextView continueButton =  getBottomContinueButton();
        if (continueButton != null) {
            if (AppConfigHelper.isQuestionnaireFirstMode()) {
                continueButton.setText(R.string.online_doctor_visit);
            } else {
                continueButton.setText("Pricing");
            }

            continueButton.setOnClickListener((view) -> {
                Map<String, String> maps = new HashMap<>();
                String []ids = new String[]{ AppConfigHelper.getNeckRxProductId()};
                maps.put("Type", "Neck-Rx");
                maps.put("Products", Arrays.toString(ids));
                GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", maps);

                // The continue path matches the product page's non-selection branch: the same
                // event, the same "neck-rx" tag and null extras.
                MuselyHelper.clickButtonInFeed((BasicActivity) getActivity(), "neck-rx", null, null);
            });

            if (DebugTools.shouldShowDebugTool()) {
                continueButton.setOnLongClickListener((v) -> {
                    // Opens the product page with no arguments, so it starts outside selection
                    // mode.
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), NeckRxProductFeed4Fragment.class, null, 0);
                    return true;
                });
            }
        }
    
        getReviews();
    }

    /**
     * Empty because this layout has no "did you know" toggle to wire.
     */
    @Override
    protected void setEvent() {

    }

    /**
     * Uses the same query as the product page: image-only reviews, size 4, sorted by helpfulness.
     * Only a Comments result reaches the holder.
     */
    public void getReviews() {
        final String productId = AppConfigHelper.getNeckRxProductId();
        Map param = new HashMap<String, String>();
        param.put("includeImgOnly", "1");
        param.put("size", "4");
        param.put("sortBy", "helpfulness");
        ApiFactory.getTeashopApi(ProductApiService.class).getProductReviews(productId, param).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object output) {
                super.onSucceed(result, output);
                if(output instanceof Comments) {
                    final Comments comments = (Comments) output;
                    faceRxResultsVH.setProductId(productId);
                    faceRxResultsVH.setData(comments);
                }
            }
        });
    }
}
