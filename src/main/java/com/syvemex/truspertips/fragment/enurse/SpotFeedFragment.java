/*
 * Shows a purchase landing page for the spot cream: onCreateView logs view analytics with the
 * price, initView binds the views and sub view holders, initData reads the arguments to set the
 * button labels, and setEvent wires the clicks. Fields filled in initView are read by initData and
 * setEvent, so initView has to run before both. In normal mode, every start button leads to login
 * or the purchase flow. With the "select" argument set, the page instead returns a result that
 * toggles the cream's selection and closes. Reviews are fetched on load, and the "more" links load
 * the product detail before opening the full reviews page.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxMainFeedFaceRxExpertsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.RxFeedReviewsVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.feed5.SpotFeed5Fragment;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.model.config.RxProduct;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.RxFeedAddDayCreamAndCleanserBundleViewHolder;
import com.syvemex.truspertips.vh.RxInterestedSectionsViewHolder;
import com.syvemex.truspertips.vh.RxPriceReviewViewHolder;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.TransformImageView;
import com.syvemex.truspertips.widget.popupWindows.SingleMessagePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ScrollToTopListener so a host can send the page back to its top through scrollToTop.
 */
public class SpotFeedFragment extends BasicFragment implements ScrollToTopListener {
    protected TextView pricePerDayView;
    protected TextView shopButton;
    protected TextView startButton1;
    protected TextView startButton2;
    protected TextView startButton3;
    protected View magnifyLayout1;
    protected View magnifyLayout2;
    protected TransformImageView transformImageView1;
    protected TransformImageView transformImageView2;

    /**
     * Label written to every button in startButtons; it is a CharSequence so it can hold whatever
     * addPlusIconInLeft returns, not only a String.
     */
    protected CharSequence buttonText;
    /**
     * Filled in initView with the shop button first, then the three start buttons, then the price
     * review holder's start button; updateStartButtons relabels each entry.
     */
    protected List<TextView> startButtons = new ArrayList<>();
    protected CustomNestedScrollView scrollView;
    protected TextView ingredentView1;
    protected TextView ingredentView2;
    protected TextView ingredentView3;
    protected TextView ingredentView4;
    protected FaceRxMainFeedFaceRxExpertsVHD.FaceRxMainFeedFaceRxExpertsViewHolder expertsViewHolder;
    protected TextView introducingSpotCreamLabel;
    protected RxFeedReviewsVHD.RxFeedReviewsViewHolder realUserReviewsHolder;
    private TextView introducingSpotDescView;
    protected RxFeedAddDayCreamAndCleanserBundleViewHolder addBundleViewHolder;
    protected ImageView topBackButton;
    /**
     * Set from the "select" argument in initData; it switches the shop click from purchase to
     * returning a selection result.
     */
    protected boolean selectionMode;
    /**
     * Whether the cream is already chosen, read from the "spot-rx" argument or, when that key is
     * missing, from "spot".
     */
    protected boolean selected;
    private SingleMessagePopup ingredientsPopup;
    /**
     * Key used for the price family code lookup, for the interested sections exclusion, for the
     * price review and bundle holders, and for the debug bundle page.
     */
    protected String rxType = "spot-rx";

    private RxPriceReviewViewHolder rxPriceReviewVH;
    private RxInterestedSectionsViewHolder interestedVH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters declared on the XML root are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_rx_feed_spot, null);
        HashMap<String, String> maps = new HashMap<>();
        maps.put("Name", "Spot Cream");
        maps.put("Type", "Product Centric");
        maps.put("id", AppConfigHelper.getSpotRxProductId());
        // The total is the truncated product price plus the fixed visit fee of 20, e.g. a product
        // price of 45 gives "65"; both events below are logged with the same map.
        maps.put("Product Price", String.valueOf(getProductPrice()));
        maps.put("Doctor Visit Fee", "20");
        maps.put("Total Price", String.valueOf(getProductPrice() + 20));
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", maps);
        GlobalAnalytics.getInstance().log("VIEW_SPOT_CREAM_PAGE", maps);
        return rootView;
    }

    /**
     * The int cast drops any fractional part, so a price of 39.99 becomes 39 here and in the
     * analytics map.
     */
    protected int getProductPrice() {
        return (int) RxProduct.getRxPrice(MuselyHelper.getFamilyCode(rxType));
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);
        introducingSpotCreamLabel = (TextView) findViewById(R.id.introduce_spot_cream_label);
        shopButton = (TextView) findViewById(R.id.shop);
        startButton1 = (TextView) findViewById(R.id.start_1);
        startButton2 = (TextView) findViewById(R.id.start_2);
        startButton3 = (TextView) findViewById(R.id.start_3);
        // shopButton must stay in this list because updateStartButtons treats it apart from the
        // other buttons by identity.
        startButtons.add(shopButton);
        startButtons.add(startButton1);
        startButtons.add(startButton2);
        startButtons.add(startButton3);

        pricePerDayView = (TextView) findViewById(R.id.price_per_day);
        pricePerDayView.getPaint().setUnderlineText(true);
        topBackButton = (ImageView) findViewById(R.id.top_back);
        transformImageView1 = (TransformImageView) findViewById(R.id.transform_image_1);
        transformImageView2 = (TransformImageView) findViewById(R.id.transform_image_2);
        magnifyLayout1 = findViewById(R.id.magnify_layout_1);
        magnifyLayout2 = findViewById(R.id.magnify_layout_2);
        expertsViewHolder = new FaceRxMainFeedFaceRxExpertsVHD.FaceRxMainFeedFaceRxExpertsViewHolder(findViewById(R.id.experts_layout));
        expertsViewHolder.setData(null);
        realUserReviewsHolder = new RxFeedReviewsVHD.RxFeedReviewsViewHolder(findViewById(R.id.real_user_reviews));
        realUserReviewsHolder.faceRxResultsVH.fitForSpotRx();
        ingredentView1 = (TextView) findViewById(R.id.ingredients_1);
        ingredentView2 = (TextView) findViewById(R.id.ingredients_2);
        ingredentView3 = (TextView) findViewById(R.id.ingredients_3);
        ingredentView4 = (TextView) findViewById(R.id.ingredients_4);
        ingredentView1.getPaint().setUnderlineText(true);
        ingredentView2.getPaint().setUnderlineText(true);
        ingredentView3.getPaint().setUnderlineText(true);
        ingredentView4.getPaint().setUnderlineText(true);
        ingredientsPopup = new SingleMessagePopup(getContext());

        TextView ingredentView3Title = (TextView) findViewById(R.id.ingredients_3_title);
        // Uses the same flag as the third ingredient popup in setEvent, so the title and the popup
        // text always match.
        ingredentView3Title.setText(AppConfigHelper.isDefaultHQFreePlusAvailable() ? R.string.hq_free_plus : R.string.hq_free);
        introducingSpotDescView = (TextView) findViewById(R.id.introducing_spot_desc);
        interestedVH = new RxInterestedSectionsViewHolder(findViewById(R.id.interested));
        interestedVH.excludeType(rxType);

        rxPriceReviewVH = new RxPriceReviewViewHolder(findViewById(R.id.price_reviews));
        rxPriceReviewVH.setRxType(rxType);
        rxPriceReviewVH.faceRxResultsVH.fitForSpotRx();
        // Added so the price section's button gets the same label and the same hiding rule as the
        // other start buttons.
        startButtons.add(rxPriceReviewVH.startButton);

        addBundleViewHolder = new RxFeedAddDayCreamAndCleanserBundleViewHolder(findViewById(R.id.add_bundle_section));
        addBundleViewHolder.setProductType(rxType);
    }

    @Override
    protected void initData() {
        setTitle("Spot Cream");
        setTitleBarVisible(false);
        buttonText = "Start Online Dermatologist Visit";
        // Default label, kept when there are no arguments or selection mode is off.
        buttonText = "Get Treatment";
        Bundle data = getArguments();
        if (data != null) {
            selectionMode = data.getBoolean("select");
            // getBoolean returns the fallback only when "spot-rx" is absent, so an explicit
            // "spot-rx" value wins over "spot"; if both are missing, the result is false.
            selected = data.getBoolean("spot-rx", data.getBoolean("spot"));
            if (selectionMode) {
                // In selection mode, the back icon becomes a close icon and the interested
                // sections are hidden; finishInstantly also skips the slide-out animation.
                topBackButton.setImageResource(R.drawable.close_icon);
                if (selected) {
                    buttonText = "Remove from my treatment";
                } else {
                    buttonText = "Add to my treatment";
                    // Only the "Add" label gets the plus icon; the "Remove" label stays plain
                    // text.
                    buttonText = TrusperUtils.addPlusIconInLeft(getContext(), buttonText);
                }
                interestedVH.setVisibility(View.GONE);
            }
        }
        // Runs after the arguments are read, because the labels and hiding depend on selectionMode
        // and selected.
        updateStartButtons();
        getReviews();
    }

    @Override
    protected void setEvent() {
        // Debug-only shortcuts: a long press on the shop button opens SpotFeed5Fragment with the
        // same arguments, and the price line opens the add-on bundle page for rxType.
        if (DebugTools.shouldShowDebugTool()) {
            shopButton.setOnLongClickListener(view -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), SpotFeed5Fragment.class, getArguments(), 0);
                return true;
            });
            DebugTools.setViewDebug(pricePerDayView, v -> {
                Bundle data = new Bundle();
                data.putString("rxType", rxType);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), IntentManager.CommonFragment.getAddCleanserAndDayCreamBundleFragmentPageClass(), data, 0);
            }, "Add On");
        }
        introducingSpotCreamLabel.setOnClickListener(view -> new SingleMessagePopup(getContext(), true).setMessage(getString(R.string.introducing_spot_cream)).show(view));
        // The only real purchase or selection handler; the other start buttons are routed here.
        // The click analytics event is logged before the mode check, so it fires in both modes.
        shopButton.setOnClickListener(v -> {
            HashMap<String, String> maps = new HashMap<>();
            maps.put("Type", "Spot-Rx");
            String[] products = new String[1];
            products[0] = AppConfigHelper.getSpotRxProductId();
            maps.put("Products", Arrays.toString(products));
            GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", maps);
            if (selectionMode) {
                Intent intent = new Intent();
                // Hands back the original arguments plus both selection keys set to the toggled
                // value, e.g. selected true sends false, which tells the caller the cream was
                // removed.
                if (getArguments() != null) {
                    intent.putExtras(getArguments());
                }
                intent.putExtra("spot", !selected);
                intent.putExtra("spot-rx", !selected);
                intent.putExtra(Constants.INTENT_SKU_ID, AppConfigHelper.getSpotRxProductSkuId());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // When needLogin is true, the flow goes straight to proceedTo; otherwise a
                // progress indicator is shown and "spot-rx" is passed to clickButtonInFeed, which
                // needs the host activity to be a BasicActivity.
                if (MuselyHelper.needLogin(getContext())) {
                    proceedTo();
                } else {
                    TrusperUtils.showEmptyProgress(getContext());
                    MuselyHelper.clickButtonInFeed((BasicActivity) getActivity(), "spot-rx", null, null);
                }
            }
        });
        // startButton2, startButton3 and the price review button are routed to startButton1, which
        // is routed to shopButton, so the chain ends at the handler above.
        TrusperUtils.delegateClick(startButton1, shopButton);
        TrusperUtils.delegateClick(startButton2, startButton1);
        TrusperUtils.delegateClick(startButton3, startButton1);
        TrusperUtils.delegateClick(rxPriceReviewVH.startButton, startButton1);
        topBackButton.setOnClickListener(view -> finishInstantly());
        // Opens the picture browser with the image resources held by that TransformImageView; each
        // magnify overlay is routed to its own image.
        transformImageView1.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
            intent.putExtra("imagesRes", transformImageView1.getImagesRes());
            startActivity(intent);
        });
        TrusperUtils.delegateClick(magnifyLayout1, transformImageView1);
        transformImageView2.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
            intent.putExtra("imagesRes", transformImageView2.getImagesRes());
            startActivity(intent);
        });
        TrusperUtils.delegateClick(magnifyLayout2, transformImageView2);
        ((ViewGroup) ingredentView1.getParent()).setOnClickListener(view -> {
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.spot_cream_ingredients_erase)));
            ingredientsPopup.show(view);
        });
        ((ViewGroup) ingredentView2.getParent()).setOnClickListener(view -> {
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.spot_cream_ingredients_nurture)));
            ingredientsPopup.show(view);
        });
        ((ViewGroup) ingredentView3.getParent()).setOnClickListener(view -> {
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(AppConfigHelper.isDefaultHQFreePlusAvailable() ? R.string.spot_cream_ingredients_hq_free_plus : R.string.spot_cream_ingredients_hq_free)));
            ingredientsPopup.show(view);
        });
        ((ViewGroup) ingredentView4.getParent()).setOnClickListener(view -> {
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.spot_cream_ingredients_melasma)));
            ingredientsPopup.show(view);
        });
        // Both "more" links, in the reviews section and the price section, end in
        // go2AllReviewsPage.
        realUserReviewsHolder.moreView.setOnClickListener(v -> go2AllReviewsPage());
        TrusperUtils.delegateClick(rxPriceReviewVH.moreView, realUserReviewsHolder.moreView);
        // Jumps straight to the top of the price and reviews section; scrollTo is not animated.
        pricePerDayView.setOnClickListener(view -> scrollView.scrollTo(0, rxPriceReviewVH.rootView.getTop()));
    }

    /**
     * Passes the spot cream's SKU and product ids to the next page, which is the zip code page in
     * questionnaire-first mode and the shopping cart otherwise.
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

    /**
     * Relabels every start button, then shows the configured price if there is one. An empty or
     * null price leaves the price text and comparison as they were, while a price of "59" shows
     * "Starting at $59 for 2 months".
     */
    private void updateStartButtons() {
        String price = AppConfigHelper.getSpotCreamPrice();
        for (TextView button : startButtons) {
            button.setText(buttonText);
            // Once the cream is already selected in selection mode, all start buttons except the
            // shop button are hidden, so the cream can still be removed. Any other state leaves
            // their visibility untouched.
            if (selectionMode && selected && button != shopButton) {
                button.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(price)) {
            rxPriceReviewVH.priceView.setText(String.format("Starting at $%s for 2 months", price));
            rxPriceReviewVH.setComparisionPrice(price, rxType);
        }
    }

    /**
     * Requests this product's reviews sorted by helpfulness; the callback is tied to this fragment
     * through getFragment().
     */
    public void getReviews() {
        Map<String, String> params = new HashMap<>();
        params.put("sortBy", "helpfulness");
        ApiFactory.getTeashopApi(ProductApiService.class).getProductReviews(AppConfigHelper.getSpotRxProductId(), params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                super.onSucceed(result, obj);
                // Only a Comments result is applied, feeding both the review list and the rating
                // in the price section; any other payload is ignored.
                if (obj instanceof Comments) {
                    Comments comments = (Comments) obj;
                    realUserReviewsHolder.setData(comments);
                    rxPriceReviewVH.setRating(comments);
                }
            }
        });
    }

    public void go2AllReviewsPage() {
        // The progress indicator shown here is dismissed in onFinish below, so it also closes when
        // the result is not a Product and nothing opens.
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(ProductApiService.class).getProductDetail(AppConfigHelper.getSpotRxProductId(), null).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof Product) {
                    Product product = (Product) obj;
                    Bundle data = new Bundle();
                    // Flags passed to the reviews page along with the loaded product.
                    data.putBoolean("firstName", true);
                    data.putBoolean("disableReview", true);
                    IntentManager.Page.viewProductReviews(SpotFeedFragment.this.getContext(), product, data, 0);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                super.onFailed(result, obj);
                // On failure, the API error dialog uses the network message as its text, after the
                // base class handling has run.
                TrusperUtils.showApiFailedDialog(SpotFeedFragment.this.getContext(), "Please check your network.", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    public void scrollToTop() {
        // Acts only while the fragment is attached, so scrollView is not touched after the
        // fragment is removed.
        if (isAdded()) {
            scrollView.fling(0);
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void finishInstantly() {
        super.finishInstantly();
        // The slide-out animation is used only outside selection mode; in selection mode, the
        // default transition applies.
        if (!selectionMode) {
            getActivity().overridePendingTransition(0, R.anim.slide_out_to_right_set);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true after finishing, signalling that the back press was consumed here.
        finishInstantly();
        return true;
    }
}
