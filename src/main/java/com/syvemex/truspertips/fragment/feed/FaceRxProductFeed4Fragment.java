/*
 * Shows the product-centric Skin Regeneration landing page. It logs two view events on creation,
 * binds the ingredients, price and reviews sections, and sets up the shared bottom continue button
 * according to whether the page was opened in selection mode. In selection mode the button hands
 * the face Rx SKU id back to the caller as an OK result and closes the page. Otherwise it logs a
 * doctor-visit click and passes control to MuselyHelper.clickButtonInFeed. initData also starts an
 * asynchronous review fetch, and its callback fills the reviews section.
 */
package com.syvemex.truspertips.fragment.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.RxFeedReviewsVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.RxPriceV4ViewHolder;
import com.syvemex.truspertips.vh.SkinSetIngredientsSectionViewHolder;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FaceRxProductFeed4Fragment extends BasicFragment {

    protected TextView didUKnowView;
    protected View knowLayout;
    protected SkinSetIngredientsSectionViewHolder ingredientsSectionVH;
    protected RxPriceV4ViewHolder priceVH;
    protected RxFeedReviewsVHD.RxFeedRealReviewsViewHolder faceRxResultsVH;
    protected CustomNestedScrollView scrollView;

    protected boolean selectionMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_* attributes on the layout's root element
        // are not applied.
        rootView = inflater.inflate(R.layout.fragment_face_rx_product_feed_4, null);

        // One parameter map serves both view events logged below, so they carry the same Name,
        // Type and id.
        Map<String, String> params = new HashMap<>();
        params.put("Name", "Skin Regeneration");
        params.put("Type", "Product Centric");
        params.put("id", AppConfigHelper.getFaceRxProductId());
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", params);

        GlobalAnalytics.getInstance().log("VIEW_SKIN_REGENERATION_SET_PAGE", params);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.scroll);
        didUKnowView = findViewById(R.id.did_you_know);
        knowLayout = findViewById(R.id.know_layout);
        ingredientsSectionVH = new SkinSetIngredientsSectionViewHolder(findViewById(R.id.ingredients_section));
        priceVH = new RxPriceV4ViewHolder(findViewById(R.id.prices_section));
        priceVH.fitForSkin();

        faceRxResultsVH = new RxFeedReviewsVHD.RxFeedRealReviewsViewHolder(findViewById(R.id.face_rx_results));
    }

    @Override
    protected void initData() {
        setTopProgress(Constants.FACE_RX_TOP_PROGRESS_FEED);
        setTitleBarVisible(false);
        setBottomButtonLayoutVisible(true);

        Bundle args = getArguments();
        if (args != null) {
            // An absent "select" flag reads as false, which is normal browsing mode.
            selectionMode = args.getBoolean("select");
        }

        ImageView closeButton = getBottomBackButton();
        // The back button becomes a close icon only in selection mode, and only when the host
        // provides that button.
        if (closeButton != null && selectionMode) {
            closeButton.setImageResource(R.drawable.close_icon);
        }

        TextView continueButton = getBottomContinueButton();
        if (continueButton != null) {
            if (selectionMode) {
                String addLabel = "Add " + Constants.FACE_RX_PRODUCT_NAME;
                continueButton.setText(addLabel);
                continueButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus_white, 0);
                // setResult runs before finishInstantly so the caller gets select=true and the SKU
                // id with RESULT_OK.
                continueButton.setOnClickListener(v -> {
                    Intent data = new Intent();
                    data.putExtra("select", true);
                    data.putExtra(Constants.INTENT_SKU_ID, AppConfigHelper.getFaceRxProductSkuId());
                    setResult(Activity.RESULT_OK, data);
                    finishInstantly();
                });
            } else {
                // Only the label depends on the questionnaire-first setting; the click handler
                // below behaves the same way either way.
                if (AppConfigHelper.isQuestionnaireFirstMode()) {
                    continueButton.setText(R.string.online_doctor_visit);
                } else {
                    continueButton.setText("Pricing");
                }

                continueButton.setOnClickListener(v -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("Type", "Skin-Rx");
                    // Products is a one-element array string, for example "[" + id + "]".
                    params.put("Products", Arrays.toString(new String[]{AppConfigHelper.getFaceRxProductId()}));
                    GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", params);

                    // The cast assumes the host activity is a BasicActivity; any other host throws
                    // ClassCastException on click.
                    MuselyHelper.clickButtonInFeed((BasicActivity) getActivity(), "face-rx", null, null);
                });
            }
        }

        getReviews();
    }

    @Override
    protected void setEvent() {
        didUKnowView.setOnClickListener(v -> {
            // A click expands the "did you know" section when it is GONE and collapses it
            // otherwise.
            boolean show = knowLayout.getVisibility() == View.GONE;
            showKnowLayout(show);
        });
    }

    protected void showKnowLayout(boolean show) {
        if (show) {
            didUKnowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_pink_small, 0);
            knowLayout.setVisibility(View.VISIBLE);
        } else {
            didUKnowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_pink_small, 0);
            knowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests reviews for the configured face Rx product with includeImgOnly=1, size=4 and
     * sortBy=helpfulness. productId is captured as final so the callback passes the same id to the
     * reviews holder.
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
                        // The base callback runs first; after that, any payload that is not a
                        // Comments object is ignored and leaves the section unfilled.
                        super.onSucceed(result, data);
                        if (data instanceof Comments) {
                            Comments feed = (Comments) data;
                            faceRxResultsVH.setProductId(productId);
                            faceRxResultsVH.setData(feed);
                        }
                    }
                });
    }
}
