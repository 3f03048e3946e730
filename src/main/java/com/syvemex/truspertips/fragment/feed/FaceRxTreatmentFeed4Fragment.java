/*
 * Shows the treatment-centric Skin Regeneration page that the age-group start screen opens. It
 * logs a view event, binds the ingredients, price and reviews sections, shows the cell-cycle day
 * count passed in as "days", and fetches up to four image reviews asynchronously. The bottom
 * continue button logs a doctor-visit click and hands off to MuselyHelper.clickButtonInFeed. When
 * debug tools are enabled, a long press on it opens the product-centric feed.
 */
package com.syvemex.truspertips.fragment.feed;

import android.os.Bundle;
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
import com.syvemex.truspertips.vh.SkinSetIngredientsSectionViewHolder;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FaceRxTreatmentFeed4Fragment extends BasicFragment {

    protected TextView daysView;
    protected SkinSetIngredientsSectionViewHolder ingredientsSectionVH;
    /**
     * Only initView uses this holder, to apply the skin styling.
     */
    private RxPriceV4ViewHolder priceVH;
    protected RxFeedReviewsVHD.RxFeedRealReviewsViewHolder faceRxResultsVH;
    protected CustomNestedScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a null parent, so the root element's layout_* attributes are dropped, the same as
        // in the product feed.
        rootView = inflater.inflate(R.layout.fragment_face_rx_treatment_feed_4, null);

        Map<String, String> params = new HashMap<>();
        params.put("id", AppConfigHelper.getFaceRxProductId());
        params.put("Name", "Skin Regeneration");
        params.put("Type", "Treatment Centric");
        GlobalAnalytics.getInstance().log("VIEW_SKIN_REGENERATION_SET_PAGE", params);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.scroll);
        daysView = findViewById(R.id.days);
        ingredientsSectionVH = new SkinSetIngredientsSectionViewHolder(findViewById(R.id.ingredients_section));
        priceVH = new RxPriceV4ViewHolder(findViewById(R.id.prices_section));
        priceVH.fitForSkin();

        faceRxResultsVH = new RxFeedReviewsVHD.RxFeedRealReviewsViewHolder(findViewById(R.id.face_rx_results));
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);
        setTopProgress(Constants.FACE_RX_TOP_PROGRESS_FEED);

        setBottomButtonLayoutVisible(true);

        Bundle args = getArguments();
        if (args != null) {
            // The default is -1, so only a positive count replaces the layout's text. For example,
            // the start screen's 28 shows "28", while 0 or a missing value keeps the layout
            // default.
            int days = args.getInt("days", -1);
            if (days > 0) {
                // cell cycle days
                daysView.setText(String.valueOf(days));
            }
        }

        TextView continueButton = getBottomContinueButton();
        if (continueButton != null) {
            // Only the label depends on the questionnaire-first setting; the click behaviour is
            // the same either way.
            if (AppConfigHelper.isQuestionnaireFirstMode()) {
                continueButton.setText(R.string.online_doctor_visit);
            } else {
                continueButton.setText("Pricing");
            }

            continueButton.setOnClickListener(v -> {
                Map<String, String> params = new HashMap<>();
                params.put("Type", "Skin-Rx");
                // Products is logged as a one-element array string, for example "[" + id + "]".
                params.put("Products", Arrays.toString(new String[]{AppConfigHelper.getFaceRxProductId()}));
                GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", params);

                // The cast assumes a BasicActivity host; any other host throws ClassCastException
                // on click.
                MuselyHelper.clickButtonInFeed((BasicActivity) getActivity(), "face-rx", null, null);
            });

            // The long-press shortcut exists only when debug tools are enabled. It opens the
            // product feed with no arguments, so that page starts out of selection mode.
            if (DebugTools.shouldShowDebugTool()) {
                continueButton.setOnLongClickListener(v -> {
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                            FaceRxProductFeed4Fragment.class, null,
                            0);
                    // Returning true consumes the long press, so the normal click handler does not
                    // also fire.
                    return true;
                });
            }
        }

        getReviews();
    }

    /**
     * Fetches the same review query as the product feed: includeImgOnly=1, size=4,
     * sortBy=helpfulness for the face Rx product. Payloads that are not Comments are ignored after
     * the base callback runs.
     */
    public void getReviews() {
        final String productId = AppConfigHelper.getFaceRxProductId();

        Map<String, String> params = new HashMap<>();
        params.put("includeImgOnly", "1");
        params.put("size", "4");
        params.put("sortBy", "helpfulness");
        ApiFactory.getTeashopApi(ProductApiService.class)
                .getProductReviews(productId, params)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        super.onSucceed(result, data);
                        if (data instanceof Comments) {
                            Comments feed = (Comments) data;
                            faceRxResultsVH.setProductId(productId);
                            faceRxResultsVH.setData(feed);
                        }
                    }
                });
    }

    /**
     * Left empty because initData sets every listener this page needs.
     */
    @Override
    protected void setEvent() {

    }
}
