/*
 * Shows a landing page for the spot peel treatment and, depending on its arguments, either starts
 * a purchase flow or acts as a picker that returns an add or remove choice to the calling
 * activity. onCreateView inflates the layout and logs view events. initView binds the views and
 * view holders, initData reads the arguments and sets the button text, and setEvent wires the
 * clicks; initData and setEvent both use fields that initView assigns, so initView must run first.
 * Every start button forwards its click, directly or through start button 1, to the shop button,
 * whose listener chooses between returning a result, going to the purchase screens, or handing off
 * to MuselyHelper. Reviews are fetched on load, while the full review page needs a second request
 * for the product detail.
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
import com.syvemex.truspertips.fragment.feed5.PeelFeed5Fragment;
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

public class SpotPeelFeedFragment extends BasicFragment implements ScrollToTopListener {

    /**
     * Only getProductPrice reads this field; the other places in this class hard-code "spot-peel",
     * so changing it changes the price lookup but not the holder types, intent keys or analytics.
     */
    protected String rxType = "spot-peel";

    private RxInterestedSectionsViewHolder interestedVH;
    protected CustomNestedScrollView scrollView;

    protected ImageView topBackButton;

    protected TextView startButton1, startButton2, startButton3, shopButton;
    /**
     * Holds the shop button and start buttons 1 to 3 after initView, with the price-review start
     * button appended last, so that updateStartButtons can give them one text and one visibility
     * rule.
     */
    protected List<TextView> startButtons = new ArrayList<>();

    protected TransformImageView transformImageView1, transformImageView2;
    protected View magnifyLayout1, magnifyLayout2;

    protected TextView learnAboutSpotCreamView;
    protected TextView maxResultsWithSpotView;

    protected boolean selectionMode; //指定是否处理选中spot Peel功能，而不是打开这个页面
    protected boolean selected; //只ing选择功能时有效

    /**
     * Typed as CharSequence so it can hold whatever TrusperUtils.addPlusIconInLeft returns, not
     * only a plain String.
     */
    protected CharSequence buttonText;

    protected TextView ingredentView1, ingredentView2;
    private SingleMessagePopup ingredientsPopup;

    protected RxFeedReviewsVHD.RxFeedReviewsViewHolder realUserReviewsHolder;

    protected FaceRxMainFeedFaceRxExpertsVHD.FaceRxMainFeedFaceRxExpertsViewHolder expertsViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null parent means the layout's root layout attributes are not resolved against
        // a container.
        rootView = inflater.inflate(R.layout.fragment_rx_feed_spot_peel, null);
        HashMap<String, String> map = new HashMap<>();
        map.put("Name", "Spot Peel");
        map.put("Type", "Product Centric");
        map.put("id", AppConfigHelper.getSpotPeelProductId());
        // The total is the product price plus the doctor fee of 20 hard-coded in the next line;
        // for example, a price of 40 logs "40" and a total of "60". This fee appears only in these
        // analytics.
        map.put("Product Price", String.valueOf(getProductPrice()));
        map.put("Doctor Visit Fee", "20");
        map.put("Total Price", String.valueOf(getProductPrice() + 20));
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", map);
        // The same map is logged under two event names, so both events carry identical properties.
        GlobalAnalytics.getInstance().log("VIEW_SPOT_PEEL_PAGE", map);
        return rootView;
    }


    protected int getProductPrice() {
        // The casts to float and then to int drop any fraction, so a price of 39.99 is reported as
        // 39.
        float price = (float) RxProduct.getRxPrice(MuselyHelper.getFamilyCode(rxType));
        return (int) price;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);

        shopButton = (TextView) findViewById(R.id.shop);
        startButton1 = (TextView) findViewById(R.id.start_1);
        startButton2 = (TextView) findViewById(R.id.start_2);
        startButton3 = (TextView) findViewById(R.id.start_3);
        startButtons.add(shopButton);
        startButtons.add(startButton1);
        startButtons.add(startButton2);
        startButtons.add(startButton3);

        topBackButton = (ImageView) findViewById(R.id.top_back);

        transformImageView1 = (TransformImageView) findViewById(R.id.transform_image_1);
        transformImageView2 = (TransformImageView) findViewById(R.id.transform_image_2);
        magnifyLayout1 = findViewById(R.id.magnify_layout_1);
        magnifyLayout2 = findViewById(R.id.magnify_layout_2);

        learnAboutSpotCreamView = (TextView) findViewById(R.id.learn_more_about_spot_cream);
        expertsViewHolder = new FaceRxMainFeedFaceRxExpertsVHD.FaceRxMainFeedFaceRxExpertsViewHolder(findViewById(R.id.experts_layout));
        expertsViewHolder.setData(null);
        realUserReviewsHolder = new RxFeedReviewsVHD.RxFeedReviewsViewHolder(findViewById(R.id.real_user_reviews));
        realUserReviewsHolder.faceRxResultsVH.fitForSpotPeel();

        ingredentView1 = (TextView) findViewById(R.id.ingredients_1);
        ingredentView2 = (TextView) findViewById(R.id.ingredients_2);
        // Setting the underline flag on the paint underlines the whole text without needing any
        // markup in it.
        ingredentView1.getPaint().setUnderlineText(true);
        ingredentView2.getPaint().setUnderlineText(true);

        // A single popup serves both ingredient rows; each click replaces its text before it is
        // shown.
        ingredientsPopup = new SingleMessagePopup(getContext());

        //Interested
        interestedVH = new RxInterestedSectionsViewHolder(findViewById(R.id.interested));
        // Passes this page's own type, so that the interested section does not also list the spot
        // peel.
        interestedVH.excludeType("spot-peel");

        //button
        rxPriceReviewVH = new RxPriceReviewViewHolder(findViewById(R.id.price_reviews));
        rxPriceReviewVH.setRxType("spot-peel");
        rxPriceReviewVH.furtherSavingView.setVisibility(View.GONE);
        rxPriceReviewVH.faceRxResultsVH.fitForSpotPeel();

        // Added after the holder is built, so the price-review start button gets the same text and
        // hiding rule as the other start buttons.
        startButtons.add(rxPriceReviewVH.startButton);
    }

    /**
     * Declared here but assigned in initView, so it stays null until initView has run; setEvent
     * and updateStartButtons both dereference it.
     */
    private RxPriceReviewViewHolder rxPriceReviewVH;

    @Override
    protected void initData() {
        setTitle("Spot Peel");
        setTitleBarVisible(false);
        buttonText = "Start Online Dermatologist Visit";
        buttonText = "Get Treatment";

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getBoolean returns false for a missing key, so arguments without these keys
            // behave like normal, non-selection mode.
            selectionMode = bundle.getBoolean("select");
            selected = bundle.getBoolean("spot-peel");

            if (selectionMode) {
                // In selection mode the back arrow becomes a close icon, and the interested
                // section is hidden further down.
                topBackButton.setImageResource(R.drawable.close_icon);
                if (selected) {
                    buttonText = "Remove from my treatment";
                } else {
                    buttonText = "Add to my treatment";
                    buttonText = TrusperUtils.addPlusIconInLeft(getContext(), buttonText);
                }
                interestedVH.setVisibility(View.GONE);
            }
        }


        // Called after every branch above has settled buttonText, because it copies that value
        // onto each button.
        updateStartButtons();
        getReviews();
    }


    @Override
    protected void setEvent() {
        // In debug builds, a long press on the shop button opens PeelFeed5Fragment with this
        // fragment's own arguments.
        if (DebugTools.shouldShowDebugTool()) {
            shopButton.setOnLongClickListener(v -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), PeelFeed5Fragment.class, getArguments(), 0);
                return true;
            });

        }
        shopButton.setOnClickListener(v -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("Type", "Spot Peel");
            map.put("Products", Arrays.toString(new String[]{AppConfigHelper.getSpotPeelProductId()}));
            // Logged before any branch, so selection-mode clicks are counted as well as purchase
            // clicks.
            GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", map);

            if (selectionMode) {
                Intent intent = new Intent();
                if (getArguments() != null) {
                    // The caller's original arguments are copied back first; the "spot-peel" extra
                    // written next overrides any value copied from them. For example, if selected
                    // was true the result carries false, meaning remove.
                    intent.putExtras(getArguments());
                }
                intent.putExtra("spot-peel", !selected);
                intent.putExtra(Constants.INTENT_SKU_ID, AppConfigHelper.getSpotPeelProductSkuId());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                return;
            }

            // When MuselyHelper.needLogin returns true, the purchase screens open directly through
            // proceedTo; otherwise a progress indicator is shown and the click is handed to
            // MuselyHelper.clickButtonInFeed.
            if (MuselyHelper.needLogin(getContext())) {
                proceedTo();
                return;
            }

            TrusperUtils.showEmptyProgress(getContext());
            MuselyHelper.clickButtonInFeed((BasicActivity) getActivity(), "spot-peel", null, null);
        });

        // Start buttons 2 and 3 and the price-review start button forward to start button 1, which
        // forwards to the shop button, so every start button ends in the shop listener above.
        TrusperUtils.delegateClick(startButton1, shopButton);
        TrusperUtils.delegateClick(startButton2, startButton1);
        TrusperUtils.delegateClick(startButton3, startButton1);
        TrusperUtils.delegateClick(rxPriceReviewVH.startButton, startButton1);
        topBackButton.setOnClickListener(v -> {
            // Closing goes through finishInstantly so that the exit animation rule there applies.
            finishInstantly();
        });

        transformImageView1.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
            // Passes the image resources the view holds to the picture browser.
            intent.putExtra("imagesRes", transformImageView1.getImagesRes());
            startActivity(intent);
        });
        TrusperUtils.delegateClick(magnifyLayout1, transformImageView1);

        transformImageView2.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
            intent.putExtra("imagesRes", transformImageView2.getImagesRes());
            startActivity(intent);
        });
        TrusperUtils.delegateClick(magnifyLayout2, transformImageView2);

        ((ViewGroup) ingredentView1.getParent()).setOnClickListener(v -> {
            // Html.fromHtml renders the markup kept in the string resource before it is placed in
            // the popup.
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.spot_peel_ingredients_boost)));
            ingredientsPopup.show(v);
        });

        ((ViewGroup) ingredentView2.getParent()).setOnClickListener(v -> {
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.spot_peel_ingredients_burst)));
            ingredientsPopup.show(v);
        });

        realUserReviewsHolder.moreView.setOnClickListener(v -> {
            go2AllReviewsPage();
        });
        // The price holder's "more" link reuses the reviews holder's "more" link, so both lead to
        // go2AllReviewsPage.
        TrusperUtils.delegateClick(rxPriceReviewVH.moreView, realUserReviewsHolder.moreView);
        learnAboutSpotCreamView.setOnClickListener(view -> {
            // Opens the feed page for the "spot-rx" type, not the spot peel.
            MuselyHelper.openRxProductFeedPage(getContext(), "spot-rx");
        });
    }

    /**
     * Builds one bundle with the SKU id, product id and type, then lets a config flag choose
     * between the zip code screen, which comes first in questionnaire-first mode, and the shopping
     * cart.
     */
    protected void proceedTo() {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_SKU_ID, AppConfigHelper.getSpotPeelProductSkuId());
        bundle.putString(Constants.INTENT_PRODUCT_ID, AppConfigHelper.getSpotPeelProductId());
        bundle.putString("rxType", "spot-peel");
        if (AppConfigHelper.isQuestionnaireFirstMode()) {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxPurchaseZipCodeFragment.class, bundle, 0);
        } else {
            IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), bundle, 0);
        }
    }

    /**
     * With selectionMode and selected both true, every start button except the shop button is
     * hidden, so the item can still be removed. A null or empty
     * price keeps the layout's own text in priceView.
     */
    private void updateStartButtons() {
        String price = AppConfigHelper.getSpotPeelPrice();
        for (TextView startButton : startButtons) {
            startButton.setText(buttonText);

            // Uses identity comparison, so only the shop button instance stays visible once the
            // item is already selected.
            if (selectionMode && selected && startButton != shopButton) {
                startButton.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(price)) {
            // For example, a configured price of "29" gives "$29 for 1 treatment".
            rxPriceReviewVH.priceView.setText(String.format("$%s for 1 treatment", price));
        }
    }

    /**
     * Requests the product's reviews sorted by helpfulness and feeds a Comments result into both
     * the reviews holder and the price holder's rating; any other result type is ignored.
     */
    public void getReviews() {
        Map<String, String> params = new HashMap<>();
        params.put("sortBy", "helpfulness");
        ApiFactory.getTeashopApi(ProductApiService.class).getProductReviews(AppConfigHelper.getSpotPeelProductId(), params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                // The base callback's handling runs first, then the result is checked by type.
                super.onSucceed(result, obj);
                if (obj instanceof Comments) {
                    Comments comments = (Comments) obj;
                    realUserReviewsHolder.setData(comments);
                    rxPriceReviewVH.setRating(comments);
                }
            }
        });
    }

    /**
     * Shows a progress indicator, fetches the product detail, and opens the review list only if
     * the response is a Product; this onSucceed does not call super, unlike onFailed.
     */
    public void go2AllReviewsPage() {
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(ProductApiService.class).getProductDetail(AppConfigHelper.getSpotPeelProductId(), null).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof Product) {
                    Product p = (Product) obj;
                    Bundle bundle = new Bundle();
                    // These two flags go to the review page in the bundle along with the product.
                    bundle.putBoolean("firstName", true);
                    bundle.putBoolean("disableReview", true);
                    IntentManager.Page.viewProductReviews(getContext(), p, bundle, 0);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                super.onFailed(result, obj);
                TrusperUtils.showApiFailedDialog(getContext(), "Please check your network.", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                // The progress indicator shown at the start of go2AllReviewsPage is dismissed
                // here.
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    public void scrollToTop() {
        // Skips scrolling when the fragment is not attached, because the scroll view may not be
        // usable then.
        if (!isAdded()) {
            return;
        }
        scrollView.fling(0);
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void finishInstantly() {
        super.finishInstantly();
        // The slide-out animation is applied only outside selection mode; a picker closes with the
        // default transition.
        if (!selectionMode) {
            getActivity().overridePendingTransition(0, R.anim.slide_out_to_right_set);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller the back press was handled, after finishInstantly has
        // closed the page.
        finishInstantly();
        return true;
    }
}
