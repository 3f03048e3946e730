/*
 * Shows the neck cream product page and decides what its bottom continue button does. onCreateView
 * inflates the layout and logs two view events. initView builds the section view holders that
 * initData, setEvent and the review callback later use. The "select" argument switches the button
 * between handing a SKU back to the caller and moving on through the normal flow. A "did you know"
 * toggle opens and closes a hidden panel, and getReviews fills the reviews holder asynchronously.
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
import com.syvemex.truspertips.vh.NeckCreamIngredientsSectionViewHolder;
import com.syvemex.truspertips.vh.NeckRxSymptomsSectionViewHolder;
import com.syvemex.truspertips.vh.RxPriceV4ViewHolder;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NeckRxProductFeed4Fragment extends BasicFragment {

    protected CustomNestedScrollView scrollView;
    protected TextView didUKnowView;
    protected View knowLayout;

    protected NeckRxSymptomsSectionViewHolder symptomsSectionVH;
    protected NeckCreamIngredientsSectionViewHolder ingredientsSectionVH;

    private RxPriceV4ViewHolder priceVH;
    
    protected RxFeedReviewsVHD.RxFeedRealReviewsViewHolder faceRxResultsVH;

    /**
     * Read from the "select" argument in initData; it stays false when there are no arguments,
     * which gives the normal flow.
     */
    protected boolean selectionMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's layout_ attributes are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_neck_rx_product_feed_4, null);

        // The same raw map is passed to both log calls, so both events carry identical Name, Type
        // and id values.
        Map maps = new HashMap<String, String>();
        maps.put("Name", "Neck Cream");
        maps.put("Type", "Product Centric");
        maps.put("id", AppConfigHelper.getNeckRxProductId());
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", maps);
        GlobalAnalytics.getInstance().log("VIEW_NECK_CREAM_PAGE", maps);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        didUKnowView = (TextView) findViewById(R.id.did_you_know);
        knowLayout = findViewById(R.id.know_layout);

        // The product page always shows the radio buttons and the age/sun section, while the
        // treatment page chooses these from the symptoms the user picked.
        symptomsSectionVH = new NeckRxSymptomsSectionViewHolder(findViewById(R.id.neck_rx_symptoms));
        symptomsSectionVH.setRadioButtonsVisible(true);
        symptomsSectionVH.showAgeSunSection(true);

        ingredientsSectionVH = new NeckCreamIngredientsSectionViewHolder(findViewById(R.id.ingredients_section));

        priceVH = new RxPriceV4ViewHolder(findViewById(R.id.prices_section));
        priceVH.fitForNeck();

        // Reviews land in this holder once getReviews completes, so it has to exist before
        // initData calls getReviews.
        faceRxResultsVH = new RxFeedReviewsVHD.RxFeedRealReviewsViewHolder(findViewById(R.id.face_rx_results));
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);
        setTopProgress(Constants.FACE_RX_TOP_PROGRESS_FEED);
        setBottomButtonLayoutVisible(true);

        Bundle args = getArguments();
        if (args != null) {
            // getBoolean returns false when the key is absent, so arguments without "select" also
            // give the normal flow.
            selectionMode = args.getBoolean("select");
        }

        ImageView backIcon = getBottomBackButton();
        // Both checks are needed: the bottom bar may return no button, and the icon only becomes a
        // close icon in selection mode.
        if (backIcon != null && selectionMode) {
            backIcon.setImageResource(R.drawable.close_icon);
        }
        
        TextView continueButton =  getBottomContinueButton();
        if (continueButton != null) {
            if (selectionMode) {
                continueButton.setText("Add The Neck Cream");
                continueButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus_white, 0);
                
                // In selection mode the page acts as a picker: it returns RESULT_OK with
                // select=true and the neck SKU id under INTENT_SKU_ID, then finishes.
                continueButton.setOnClickListener((view) -> {
                    Intent intent = new Intent();
                    intent.putExtra("select", true);
                    intent.putExtra(Constants.INTENT_SKU_ID, AppConfigHelper.getNeckRxProductSkuId());
                    setResult(Activity.RESULT_OK, intent);
                    finishInstantly();
                });
            } else {
                // Outside selection mode the label depends on configuration: the online visit text
                // in questionnaire-first mode, otherwise "Pricing".
                if (AppConfigHelper.isQuestionnaireFirstMode()) {
                    continueButton.setText(R.string.online_doctor_visit);
                } else {
                    continueButton.setText("Pricing");
                }

                continueButton.setOnClickListener((view) -> {
                    Map<String, String> maps = new HashMap<>();
                    // A one-element array, so the logged Products value takes the bracketed form
                    // Arrays.toString produces, for example "[id]".
                    String []ids = new String[]{ AppConfigHelper.getNeckRxProductId()};
                    maps.put("Type", "Neck-Rx");
                    maps.put("Products", Arrays.toString(ids));
                    GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", maps);

                    MuselyHelper.clickButtonInFeed((BasicActivity) getActivity(), "neck-rx", null, null);
                });
            }
        }
        
        // Runs last, after initView has created faceRxResultsVH, which the callback writes to.
        getReviews();
    }

    @Override
    protected void setEvent() {
        didUKnowView.setOnClickListener((view) -> {
            // A panel that is GONE opens. A panel that is VISIBLE or INVISIBLE closes, so
            // INVISIBLE is treated as open.
            showKnowLayout(knowLayout.getVisibility() == View.GONE);
        });
    }

    /**
     * Keeps the arrow in step with the panel: an up arrow while it is shown and a down arrow while
     * it is gone.
     */
    protected void showKnowLayout(boolean show) {
        if (show) {
            didUKnowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_purple_small, 0);
            knowLayout.setVisibility(View.VISIBLE);
        } else {
            didUKnowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_purple_small, 0);
            knowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for reviews of the neck product with includeImgOnly=1, size=4 and sortBy=helpfulness.
     * The request runs asynchronously through enqueue.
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
                // The base handling runs first. Only a Comments result updates the holder; any
                // other output leaves it unchanged.
                super.onSucceed(result, output);
                if(output instanceof Comments) {
                    final Comments comments = (Comments) output;
                    // The product id is set before the data, so the holder has it when the
                    // comments arrive.
                    faceRxResultsVH.setProductId(productId);
                    faceRxResultsVH.setData(comments);
                }
            }
        });
    }

}
