/*
 * Shows the spot cream product page. onCreateView inflates the layout and logs two view events.
 * initView binds the sections to view holders. initData sets up the bottom buttons and starts the
 * review request, and setEvent wires the "did you know" toggle. The "select" argument switches the
 * page between two modes: a picker that returns the product's SKU to the caller, and a browse mode
 * whose continue button logs a click and hands off to MuselyHelper. Fields set in initView are
 * read by initData, setEvent and the review callback, so initView has to run before them.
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
import com.syvemex.truspertips.vh.SpotCreamIngredientsSectionViewHolder;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SpotRxProductFeed4Fragment extends BasicFragment {
    protected CustomNestedScrollView scrollView;
    protected TextView didUKnowView;
    protected View knowLayout;

    /**
     * True when the fragment was opened with a true "select" argument; it stays false when there
     * are no arguments.
     */
    protected boolean selectionMode;
    private RxPriceV4ViewHolder priceVH;
    protected SpotCreamIngredientsSectionViewHolder ingredientsSectionVH;
    protected RxFeedReviewsVHD.RxFeedRealReviewsViewHolder faceRxResultsVH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_spot_rx_product_feed_4, null);

        // One map feeds both analytics events below, so they carry identical Name, Type and id
        // values.
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("Name", "Spot Cream");
        reportParams.put("Type", "Product Centric");
        reportParams.put("id", AppConfigHelper.getSpotRxProductId());
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", reportParams);
        GlobalAnalytics.getInstance().log("VIEW_SPOT_CREAM_PAGE", reportParams);
        return rootView;
    }

    @Override
    protected void initView() {

        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        didUKnowView = (TextView) findViewById(R.id.did_you_know);
        knowLayout = findViewById(R.id.know_layout);
        ingredientsSectionVH = new SpotCreamIngredientsSectionViewHolder(findViewById(R.id.ingredients_section));
        priceVH = new RxPriceV4ViewHolder(findViewById(R.id.prices_section));
        priceVH.fitForSpot();
        faceRxResultsVH = new RxFeedReviewsVHD.RxFeedRealReviewsViewHolder(findViewById(R.id.face_rx_results));
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);
        setTopProgress(Constants.FACE_RX_TOP_PROGRESS_FEED);
        setBottomButtonLayoutVisible(true);

        // Without arguments selectionMode keeps its false default, and the page falls back to the
        // browse-mode buttons.
        Bundle args = getArguments();
        if (args != null) {
            selectionMode = args.getBoolean("select");
        }

        ImageView bottomBackButton = getBottomBackButton();
        // In selection mode the back button shows a close icon, because the page acts as a picker
        // that is dismissed.
        if (bottomBackButton != null && selectionMode) {
            bottomBackButton.setImageResource(R.drawable.close_icon);
        }
        TextView bottomContinueButton = getBottomContinueButton();
        if (bottomContinueButton != null) {
            if (selectionMode) {
                bottomContinueButton.setText("Add The Spot Cream");
                bottomContinueButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus_white, 0);
                // Returns RESULT_OK to the launching screen with select=true and the spot
                // product's SKU id, then calls finishInstantly.
                bottomContinueButton.setOnClickListener(view -> {
                    Intent intent = new Intent();
                    intent.putExtra("select", true);
                    intent.putExtra(Constants.INTENT_SKU_ID, AppConfigHelper.getSpotRxProductSkuId());
                    setResult(Activity.RESULT_OK, intent);
                    finishInstantly();
                });
            } else {
                // Only the label depends on the config flag; the click handler below is the same
                // in both cases.
                if (AppConfigHelper.isQuestionnaireFirstMode()) {
                    bottomContinueButton.setText(R.string.online_doctor_visit);
                } else {
                    bottomContinueButton.setText("Pricing");
                }
                bottomContinueButton.setOnClickListener(view -> {

                    Map<String, String> reportParams = new HashMap<>();
                    reportParams.put("Type", "Spot-Rx");
                    // Products is sent in the bracketed list form, so an id of 123 becomes
                    // "[123]".
                    reportParams.put("Products", Arrays.toString(new String[]{AppConfigHelper.getSpotRxProductId()}));
                    GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", reportParams);

                    MuselyHelper.clickButtonInFeed((BasicActivity) getActivity(), "spot-rx", null, null);
                });
            }
        }

        // Reviews are requested once per initData call, after the buttons are set up.
        getReviews();
    }

    @Override
    protected void setEvent() {
        // Passes true while the panel is GONE, so each tap flips it. A panel left INVISIBLE is
        // treated as shown and gets hidden.
        didUKnowView
                .setOnClickListener(view -> showKnowLayout(knowLayout.getVisibility() == View.GONE));
    }

    /**
     * Keeps the arrow icon in step with the panel: an up arrow when it is expanded, a down arrow
     * when it is collapsed.
     */
    protected void showKnowLayout(boolean isShow) {
        if (isShow) {
            didUKnowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_green_small, 0);
            knowLayout.setVisibility(View.VISIBLE);
        } else {
            didUKnowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green_small, 0);
            knowLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Asks the product API for up to four reviews that include images, sorted by helpfulness, and
     * fills the results holder when they arrive.
     */
    public void getReviews() {
        // Captured as a final local so the callback tags the holder with the same id the request
        // used.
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
                        // Base handling runs first. After that, only a Comments payload updates
                        // the holder, and any other payload type is ignored.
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
