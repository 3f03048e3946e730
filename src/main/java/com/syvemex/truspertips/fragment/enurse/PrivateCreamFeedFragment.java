/*
 * Shows a landing page for one treatment product: it logs view analytics when created, looks up
 * the page's views, loads reviews from the network into two review holders, and routes several
 * call-to-action buttons through the shop button's click handler. Arguments choose between two
 * modes. In normal mode a click proceeds toward purchase. In selection mode the same click hands a
 * toggled flag back to the calling activity and finishes it. initData and setEvent both use views
 * that initView looks up, so initView has to run before them; the button list, the button text and
 * the two mode flags are the state they share.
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
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxMainFeedFaceRxExpertsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.RxFeedReviewsVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.feed5.PrivateCreamFeed5Fragment;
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
import com.syvemex.truspertips.widget.popupWindows.SingleMessagePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateCreamFeedFragment extends BasicFragment implements ScrollToTopListener {

    protected CustomNestedScrollView scrollView;
    protected TextView shopButton, startButton1, startButton2, startButton3, pricePerDayView;
    protected CharSequence buttonText;
    protected ImageView topBackButton;
    protected TextView ingredentView1, ingredentView2;

    protected FaceRxMainFeedFaceRxExpertsVHD.FaceRxMainFeedFaceRxExpertsViewHolder expertsViewHolder;
    protected RxFeedReviewsVHD.RxFeedReviewsViewHolder realUserReviewsHolder;
    private RxPriceReviewViewHolder rxPriceReviewVH;
    private SingleMessagePopup ingredientsPopup;
    private RxInterestedSectionsViewHolder interestedVH;

    /**
     * Used only by getProductPrice to derive the family code; the rest of the class passes the
     * literal "private-cream" instead.
     */
    protected String rxType = "private-cream";
    /**
     * Holds the four TextViews found in initView plus the price-review holder's start button;
     * updateStartButtons gives every entry the same text.
     */
    protected List<TextView> startButtons = new ArrayList<>();
    /**
     * Read from the "private-cream" argument; the shop click returns its negation, so true asks
     * for removal and false asks for addition.
     */
    protected boolean selected;
    /**
     * Read from the "select" argument; when true, the shop click returns a result instead of
     * starting purchase, the back icon becomes a close icon and finishing skips the slide-out
     * animation.
     */
    protected boolean selectionMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent skips layout-param resolution against the container; the
        // returned view is attached by the fragment framework.
        rootView = inflater.inflate(R.layout.fragment_rx_feed_private_cream, null);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Name", "Private Cream");
        properties.put("Type", "Product Centric");
        properties.put("id", AppConfigHelper.getPrivateCreamProductId());
        properties.put("Product Price", String.valueOf(getProductPrice()));
        properties.put("Doctor Visit Fee", "20");
        // Adds the fixed visit fee of 20 to the truncated product price, e.g. a price of 49.99
        // becomes 49 and the total is logged as "69".
        properties.put("Total Price", String.valueOf(getProductPrice()+20));
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", properties);
        GlobalAnalytics.getInstance().log("VIEW_PRIVATE_CREAM_PAGE", properties);

        return rootView;
    }

    protected int getProductPrice() {
        double price = RxProduct.getRxPrice(MuselyHelper.getFamilyCode(rxType));
        // The cast truncates toward zero, so 39.9 is reported as 39.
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

        // The order of these views has no effect, but every button added here gets the same text,
        // and all but the shop button are hidden when the item is already selected.
        startButtons.add(shopButton);
        startButtons.add(startButton1);
        startButtons.add(startButton2);
        startButtons.add(startButton3);

        pricePerDayView = (TextView) findViewById(R.id.price_per_day);
        // Underlining through the paint flag rather than a text span keeps it in place after later
        // setText calls.
        pricePerDayView.getPaint().setUnderlineText(true);

        topBackButton = (ImageView) findViewById(R.id.top_back);
        expertsViewHolder = new FaceRxMainFeedFaceRxExpertsVHD.FaceRxMainFeedFaceRxExpertsViewHolder(findViewById(R.id.experts_layout));
        expertsViewHolder.setData(null);
        realUserReviewsHolder = new RxFeedReviewsVHD.RxFeedReviewsViewHolder(findViewById(R.id.real_user_reviews));
        realUserReviewsHolder.faceRxResultsVH.fitForPrivate();

        ingredentView1 = (TextView) findViewById(R.id.ingredients_1);
        ingredentView2 = (TextView) findViewById(R.id.ingredients_2);
        ingredentView1.getPaint().setUnderlineText(true);
        ingredentView2.getPaint().setUnderlineText(true);
        ingredientsPopup = new SingleMessagePopup(getContext());

        interestedVH = new RxInterestedSectionsViewHolder(findViewById(R.id.interested));
        interestedVH.excludeType("private-cream");

        rxPriceReviewVH = new RxPriceReviewViewHolder(findViewById(R.id.price_reviews));
        rxPriceReviewVH.setRxType("private-cream");
        rxPriceReviewVH.faceRxResultsVH.fitForPrivate();
        // Added last so the price section's button also receives the shared text and hiding rule
        // in updateStartButtons.
        startButtons.add(rxPriceReviewVH.startButton);
    }

    @Override
    protected void initData() {
        setTitle("Private Cream");
        setTitleBarVisible(false);
        buttonText = "Start Online Dermatologist Visit";
        // This label is the normal-mode default; selection mode overwrites it below.
        buttonText = "Get Treatment";

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false for an absent key, so missing arguments mean normal mode
            // and not selected.
            selectionMode = bundle.getBoolean("select");
            selected = bundle.getBoolean("private-cream");
            if (selectionMode) {
                topBackButton.setImageResource(R.drawable.close_icon);
                if (selected) {
                    buttonText = "Remove from my treatment";
                } else {
                    buttonText = "Add to my treatment";
                    // Prefixing the icon turns the label into a CharSequence, which is why
                    // buttonText is not a String.
                    buttonText = TrusperUtils.addPlusIconInLeft(getContext(), buttonText);
                }
                interestedVH.setVisibility(View.GONE);
            }
        }

        // Has to follow the mode checks above, since it copies the final buttonText onto every
        // button.
        updateStartButtons();
        // Asynchronous; the review holders stay unfilled until the request succeeds.
        getReviews();
    }

    @Override
    protected void setEvent() {
        if (DebugTools.shouldShowDebugTool()) {
            // Debug-only long press opens an alternate page with the same arguments.
            shopButton.setOnLongClickListener(v1 -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), PrivateCreamFeed5Fragment.class, getArguments(), 0);
                return true;
            });
        }
        shopButton.setOnClickListener(v1 -> {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Type", "Private Cream");
            properties.put("Products", Arrays.toString(new String[]{AppConfigHelper.getPrivateCreamProductId()}));
            // Logged on every click, selection mode included.
            GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", properties);
            if (selectionMode) {
                Intent intent = new Intent();
                if (getArguments() != null) {
                    // Copying the original arguments returns the caller's own extras alongside the
                    // toggled flag, e.g. selected false puts "private-cream" true into the result.
                    intent.putExtras(getArguments());
                }
                intent.putExtra("private-cream", !selected);
                intent.putExtra(Constants.INTENT_SKU_ID, AppConfigHelper.getPrivateCreamProductSkuId());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                return;
            }
            // When needLogin returns true the purchase flow starts directly; otherwise a progress
            // indicator is shown and the feed helper takes over.
            if (MuselyHelper.needLogin(getContext())) {
                proceedTo();
            } else {
                TrusperUtils.showEmptyProgress(getContext());
                MuselyHelper.clickButtonInFeed((BasicActivity) getActivity(), "private-cream", null, null);
            }
        });
        // The second, third and price-section buttons are chained to startButton1, which in turn
        // is chained to shopButton, so all of them end at the handler above.
        TrusperUtils.delegateClick(startButton1, shopButton);
        TrusperUtils.delegateClick(startButton2, startButton1);
        TrusperUtils.delegateClick(startButton3, startButton1);
        TrusperUtils.delegateClick(rxPriceReviewVH.startButton, startButton1);
        topBackButton.setOnClickListener(v -> finishInstantly());
        ((ViewGroup) ingredentView1.getParent()).setOnClickListener(v -> {
            // Both ingredient rows share one popup, so its text is replaced before each show.
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.private_cream_ingredients_desire)));
            ingredientsPopup.show(v);
        });
        ((ViewGroup) ingredentView2.getParent()).setOnClickListener(v -> {
            ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.private_cream_ingredients_tender)));
            ingredientsPopup.show(v);
        });
        realUserReviewsHolder.moreView.setOnClickListener(v -> go2AllReviewsPage());
        // The price section's "more" view is chained to the reviews "more" view, so both open the
        // full reviews page.
        TrusperUtils.delegateClick(rxPriceReviewVH.moreView, realUserReviewsHolder.moreView);

        pricePerDayView.setOnClickListener(v1 -> {
            // Jumps without animation; getTop is measured from the price section's parent, not
            // from the scroll view.
            scrollView.scrollTo(0 , rxPriceReviewVH.rootView.getTop());
        });
    }

    /**
     * Builds the bundle with SKU, product id and type, then picks the next screen by config mode.
     */
    protected void proceedTo() {
        Bundle productBundle = new Bundle();
        productBundle.putString(Constants.INTENT_SKU_ID, AppConfigHelper.getPrivateCreamProductSkuId());
        productBundle.putString(Constants.INTENT_PRODUCT_ID, AppConfigHelper.getPrivateCreamProductId());
        productBundle.putString("rxType", "private-cream");

        // In questionnaire-first mode the zip code screen comes before the cart.
        if (AppConfigHelper.isQuestionnaireFirstMode()) {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxPurchaseZipCodeFragment.class, productBundle, 0);
        } else {
            IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), productBundle, 0);
        }
    }

    private void updateStartButtons() {
        String privateCreamPrice = AppConfigHelper.getPrivateCreamPrice();

        for (TextView view : startButtons) {
            view.setText(buttonText);
            // When this is opened as a picker for an item that is already chosen, every start
            // button is hidden except the shop button, which is what triggers removal.
            if (selectionMode && selected && view != shopButton) {
                view.setVisibility(View.GONE);
            }
        }

        // A null or empty configured price leaves the price views as laid out; "59" would show
        // "$59 for 2 months".
        if (!TextUtils.isEmpty(privateCreamPrice) ) {
            rxPriceReviewVH.priceView.setText(String.format("$%s for 2 months", privateCreamPrice));
            rxPriceReviewVH.setComparisionPrice(privateCreamPrice, "private-cream");
        }
    }

    public void getReviews() {
        Map<String, String> params = new HashMap<>();
        // Reviews are requested sorted by helpfulness.
        params.put("sortBy", "helpfulness");
        ApiFactory.getTeashopApi(ProductApiService.class)
                .getProductReviews(AppConfigHelper.getPrivateCreamProductId(), params)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        super.onSucceed(result, data);
                        // Any payload that is not Comments is ignored, leaving both holders
                        // unfilled.
                        if (data instanceof Comments) {
                            Comments comments = (Comments) data;
                            realUserReviewsHolder.setData(comments);
                            rxPriceReviewVH.setRating(comments);
                        }
                    }
                });
    }

    public void go2AllReviewsPage() {
        // The progress indicator shown here is dismissed in onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(ProductApiService.class)
                .getProductDetail(AppConfigHelper.getPrivateCreamProductId(), null)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // The product payload is passed into the reviews page; a payload of any
                        // other type opens nothing.
                        if (data instanceof Product) {
                            Product product = (Product) data;
                            Bundle bundle = new Bundle();
                            // Flags the reviews page reads; their meaning lies with that page.
                            bundle.putBoolean("firstName", true);
                            bundle.putBoolean("disableReview", true);
                            IntentManager.Page.viewProductReviews(PrivateCreamFeedFragment.this.getContext(), product, bundle, 0);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        super.onFailed(result, data);
                        // Shows a network-error dialog built from the failed result.
                        TrusperUtils.showApiFailedDialog(PrivateCreamFeedFragment.this.getContext(), "Please check your network.", result);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }
    @Override
    public void scrollToTop() {
        // Returns early when the fragment is not attached, since the scroll view may not be usable
        // then.
        if (!isAdded()) {
            return;
        }
        // Stopping any running fling first keeps it from overriding the smooth scroll to the top.
        scrollView.fling(0);
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void finishInstantly() {
        super.finishInstantly();
        // The slide-out animation is applied only in normal mode; selection mode finishes with the
        // default transition.
        if (!selectionMode) {
            getActivity().overridePendingTransition(0, R.anim.slide_out_to_right_set);
        }
    }

    @Override
    public boolean onBackPressed() {
        finishInstantly();
        // Returning true consumes the back press after finishing.
        return true;
    }

}
