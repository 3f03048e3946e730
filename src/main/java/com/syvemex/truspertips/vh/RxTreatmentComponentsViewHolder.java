/*
 * Binds one treatment section of a page from an already inflated layout. The constructor looks up
 * the child views, wires clicks that open fragments or popups or scroll the page, and searches the
 * ancestors for a CustomNestedScrollView. A caller then picks the treatment with one of
 * fitForSkin, fitForSpotCream or fitForNeckCream, which sets rxType and rxProductId, the prices,
 * which results layout is shown and the click targets for that treatment. Each fit method ends by
 * calling getReviews, which needs the product id the fit method just set and passes its result to
 * setRating; only fitForSkin also loads the two before-and-after tips. go2AllReviewsPage fetches
 * product details for the same id and then opens the full reviews page.
 */
package com.syvemex.truspertips.vh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.RxFeedReviewsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.tip.FaceRxBeforeAfterUserVHD;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.fragment.enurse.HowItWorksFragment;
import com.syvemex.truspertips.fragment.feed3.FaceRxDermatologistsFragment;
import com.syvemex.truspertips.fragment.feed3.NeckCreamProductDetailFragment;
import com.syvemex.truspertips.fragment.feed3.RxUserResultDetailsFragment;
import com.syvemex.truspertips.fragment.feed3.SkinFormulaFragment;
import com.syvemex.truspertips.fragment.feed3.SkinProductDetailFragment;
import com.syvemex.truspertips.fragment.feed3.SpotCreamProductDetailFragment;
import com.syvemex.truspertips.fragment.feed3.SpotFormulaFragment;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class RxTreatmentComponentsViewHolder {
    /**
     * The inflated section that every findViewById lookup searches; its context is used for all
     * navigation and popups.
     */
    public final View rootView;

    /**
     * Only this first start button is meant to get a handler from outside: the constructor
     * forwards clicks on the second and third buttons to it.
     */
    public TextView startButton1;
    public TextView startButton2;
    public TextView startButton3;
    public TextView treatmentTitleView1;
    public TextView treatmentTitleView2;

    @Deprecated
    public TextView whatsIncludeAnchor;
    @Deprecated
    public TextView whatsToExpectAnchor;
    @Deprecated
    public TextView userResultsAnchor;

    public View componentsLayout;
    public TextView dermatologistsButton;
    public TextView pharmacistButton;
    public TextView howItWorksButton;
    public TextView medicationButton;
    public TextView covid19NoticeButton;
    public TextView eNurseButton;
    public ImageView medicationBgImageView;
    public TextView priceTextView;
    public TextView doctorPriceTextView;
    public TextView furtherSavingView;

    public View covidNoticeLayout;
    public View covidNoticeQuestion;

    @Deprecated
    public TextView detailedComparisonButton;
    @Deprecated
    public View comparisonLayout;
    @Deprecated
    public TextView comparisonPriceView;
    @Deprecated
    public TextView comparisonSumPriceView;
    @Deprecated
    public ImageView comparisonProductImageView;
    @Deprecated
    public TextView wComparisonPriceView;
    @Deprecated
    public TextView wComparisonSumPriceView;

    public View expect60DayLayout;

    public View userResultsLabel;
    public View userResultsSkinLayout;
    public View userResultsSpotLayout;
    public View userResultsNeckLayout;
    public View userResultSkin1View;
    public View userResultSkin2View;
    public MeetRealUsersViewHolder spotMeetRealUsersVH;
    public MeetRealUsersViewHolder neckMeetRealUsersVH;
    public FaceRxBeforeAfterUserVHD.FaceRxBeforeAfterUserViewHolder baFace1VH;
    public FaceRxBeforeAfterUserVHD.FaceRxBeforeAfterUserViewHolder baFace2VH;
    public TextView userResultsMonthView;
    public View guarantee60daysView;

    public View scoreLayout;
    public TextView scoreLabel;
    public RatingBar ratingBar;
    public TextView reviewsLabel;
    public TextView moreView;
    /**
     * Reviews block whose own moreView opens the all-reviews page; the constructor links this
     * holder's moreView to that same link.
     */
    protected RxFeedReviewsVHD.RxFeedReviewsViewHolder realUserReviewsHolder;

    @Deprecated
    private boolean isSpotRx = false;
    /**
     * Set only by the fit methods and passed to the eNurse page, so a click on eNurse before any
     * fit method passes null.
     */
    private String rxType;
    /**
     * Product id used by getReviews and go2AllReviewsPage; it stays null until a fit method runs,
     * and getReviews returns without a request while it is empty.
     */
    private String rxProductId;
    /**
     * Target of scrollTo, found by walking the ancestors in the constructor or supplied later
     * through bindScrollView.
     */
    protected CustomNestedScrollView scrollView;

    public RxTreatmentComponentsViewHolder(final View rootView) {
        // Fails at once, since every lookup and the context below go through rootView.
        if (rootView == null) {
            throw new UnsupportedOperationException("View can not be null.");
        }

        this.rootView = rootView;
        startButton1 = findViewById(R.id.start_visit_1);
        startButton2 = findViewById(R.id.start_visit_2);
        startButton3 = findViewById(R.id.start_visit_3);
        treatmentTitleView1 = findViewById(R.id.treatment_title_1);
        treatmentTitleView2 = findViewById(R.id.treatment_title_2);

        whatsIncludeAnchor = findViewById(R.id.whats_included_anchor);
        whatsToExpectAnchor = findViewById(R.id.whats_to_expect_anchor);
        userResultsAnchor = findViewById(R.id.user_results_anchor);
        componentsLayout = findViewById(R.id.components_layout);
        dermatologistsButton = findViewById(R.id.dermatologist_button);
        pharmacistButton = findViewById(R.id.pharmacist_button);
        howItWorksButton = findViewById(R.id.how_it_works);
        medicationButton = findViewById(R.id.medication_button);
        covid19NoticeButton = findViewById(R.id.covid_19_notice_button);
        eNurseButton = findViewById(R.id.enurse_button);
        medicationBgImageView = findViewById(R.id.medication_bg);

        priceTextView = findViewById(R.id.price_text);
        doctorPriceTextView = findViewById(R.id.price_doctor_);
        // The fee is formatted once, here, with %d, so a fee of 20 shows "+$20 one-time doctor
        // visit"; a non-integer return type would make String.format throw.
        doctorPriceTextView.setText(String.format("+$%d one-time doctor visit", AppConfigHelper.getFaceRxDoctorVisitFee()));

        furtherSavingView = findViewById(R.id.further_savings);
        furtherSavingView.getPaint().setUnderlineText(true);
        furtherSavingView.setOnClickListener(v -> {
            IntentManager.FaceRx.viewCashbackPage(getContext(), null);
        });

        covidNoticeLayout = findViewById(R.id.covid_19_notice);
        covidNoticeQuestion = findViewById(R.id.covid_19_notice_question);
        covidNoticeQuestion.setOnClickListener(v -> {
            IntentManager.Page.showCovidNoticePopup(getContext());
        });

        detailedComparisonButton = findViewById(R.id.detailed_comparison);
        comparisonLayout = findViewById(R.id.comparison_layout);
        comparisonPriceView = findViewById(R.id.line2_check);
        comparisonSumPriceView = findViewById(R.id.comparison_sum_price);
        comparisonProductImageView = findViewById(R.id.comparison_product_image);
        wComparisonPriceView = findViewById(R.id.line2_x);
        wComparisonSumPriceView = findViewById(R.id.comparison_sum_price_w);

        expect60DayLayout = findViewById(R.id.expect_60_day_layout);
        userResultsLabel = findViewById(R.id.user_results_label);
        userResultsSkinLayout = findViewById(R.id.user_results_skin);
        userResultsSpotLayout = findViewById(R.id.user_results_spot);
        userResultsNeckLayout = findViewById(R.id.user_results_neck);
        userResultSkin1View = findViewById(R.id.user_result_skin_1);
        userResultSkin2View = findViewById(R.id.user_result_skin_2);

        // Spot and neck results start hidden; each fit method then decides which of the skin, spot
        // and neck layouts is visible.
        userResultsSpotLayout.setVisibility(View.GONE);
        userResultsNeckLayout.setVisibility(View.GONE);

        // The sub-holders are built over their layouts even while these are hidden, so the fit
        // methods and network callbacks can fill them at any time.
        spotMeetRealUsersVH = new MeetRealUsersViewHolder(userResultsSpotLayout);
        neckMeetRealUsersVH = new MeetRealUsersViewHolder(userResultsNeckLayout);
        baFace1VH = new FaceRxBeforeAfterUserVHD.FaceRxBeforeAfterUserViewHolder(userResultSkin1View);
        baFace2VH = new FaceRxBeforeAfterUserVHD.FaceRxBeforeAfterUserViewHolder(userResultSkin2View);
        userResultsMonthView = findViewById(R.id.user_results_month);
        guarantee60daysView = findViewById(R.id.guarantee_60_days);

        scoreLayout = findViewById(R.id.score_layout);
        scoreLabel = findViewById(R.id.score_label);
        ratingBar = findViewById(R.id.rating_star);
        reviewsLabel = findViewById(R.id.reviews_label_count);
        moreView = findViewById(R.id.more_);
        moreView.getPaint().setUnderlineText(true);
        realUserReviewsHolder = new RxFeedReviewsVHD.RxFeedReviewsViewHolder(findViewById(R.id.real_user_reviews));
        // Both "more" links end in go2AllReviewsPage, which needs rxProductId from a fit method.
        realUserReviewsHolder.moreView.setOnClickListener(v -> {
            go2AllReviewsPage();
        });
        TrusperUtils.delegateClick(moreView, realUserReviewsHolder.moreView);

        // Walks up to the nearest CustomNestedScrollView ancestor. If rootView is not attached
        // yet, getParent returns null, the loop ends at once and scrollView stays null until
        // bindScrollView is called.
        ViewParent parent = rootView.getParent();
        while (parent != null) {
            if (parent instanceof CustomNestedScrollView) {
                scrollView = (CustomNestedScrollView) parent;
                break;
            }
            parent = parent.getParent();
        }

        // 一些事件委托 ===============
        TrusperUtils.delegateClick(startButton2, startButton1);
        TrusperUtils.delegateClick(startButton3, startButton1);

        // The three anchors jump to sections through scrollTo, which does nothing while no scroll
        // view is known.
        whatsIncludeAnchor.setOnClickListener(v -> {
            scrollTo(componentsLayout);
        });
        whatsToExpectAnchor.setOnClickListener(v -> {
            scrollTo(expect60DayLayout);
        });
        userResultsAnchor.setOnClickListener(v -> {
            scrollTo(userResultsLabel);
        });
        dermatologistsButton.setOnClickListener(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxDermatologistsFragment.class, null, 0);
        });
        eNurseButton.setOnClickListener(v -> {
            IntentManager.Page.go2ENursePage(getContext(), rxType, null);
        });
        // A GONE table becomes VISIBLE with an up arrow; any other state, including INVISIBLE,
        // becomes GONE with a down arrow.
        detailedComparisonButton.setOnClickListener(v -> {
            if (comparisonLayout.getVisibility() == View.GONE) {
                comparisonLayout.setVisibility(View.VISIBLE);
                detailedComparisonButton.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.arrow_top_black, 0);
            } else {
                comparisonLayout.setVisibility(View.GONE);
                detailedComparisonButton.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.arrow_bottom_black, 0);
            }
        });
    }

    /**
     * Generic so callers can assign without casts. An id missing from the layout returns null, and
     * fields the constructor uses directly, such as doctorPriceTextView, would then throw.
     */
    protected <V extends View> V findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected Context getContext() {
        return rootView.getContext();
    }

    public void bindScrollView(CustomNestedScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Stops any running fling first so it cannot override the smooth scroll. View.getTop is
     * relative to the direct parent, so rootView.getTop() plus view.getTop() is the target offset
     * when view is a direct child of rootView and rootView a direct child of the scrolled content:
     * for example 400 + 250 scrolls to 650.
     */
    protected void scrollTo(View view) {
        if (view == null) return;
        if (scrollView != null) {
            scrollView.fling(0);
            scrollView.smoothScrollTo(0, rootView.getTop() + view.getTop());
        }
    }

    /**
     * Both title views always show the same text.
     */
    public void setTreatmentTitle(CharSequence title) {
        treatmentTitleView1.setText(title);
        treatmentTitleView2.setText(title);
    }

    /**
     * Sets up the face treatment. With the COVID warning enabled, the night cream price replaces
     * the regular price and both COVID views are shown; otherwise both are hidden.
     */
    public void fitForSkin() {
        isSpotRx = false;
        rxType = "face-rx";
        rxProductId = AppConfigHelper.getFaceRxProductId();
        setTreatmentTitle(Constants.FACE_RX_PRODUCT_NAME + " Treatment");

        String totalPrice = AppConfigHelper.getFaceRxPrice();

        if (AppConfigHelper.isCovid19WarningEnabled()) {
            totalPrice = AppConfigHelper.getFaceRxNightCreamPrice();

            covidNoticeLayout.setVisibility(View.VISIBLE);
            covid19NoticeButton.setVisibility(View.VISIBLE);
        } else {
            covidNoticeLayout.setVisibility(View.GONE);
            covid19NoticeButton.setVisibility(View.GONE);
        }

        // 82 is the fallback used only when the configured price is not an integer. The summed
        // price then falls back to 82 plus the fee, but the display texts still use the raw string.
        int priceInt = 82;
        try {
            priceInt = Integer.parseInt(totalPrice);
        } catch (NumberFormatException e) {
            // nothing
        }
        // The comparison sum is the price plus the doctor visit fee. A price of "82" and a fee of 20
        // give "102".
        String sumPrice = (priceInt + AppConfigHelper.getFaceRxDoctorVisitFee()) + "";

        // An empty price clears the label instead of showing "$ for 2 months"; a price of "82"
        // shows "$82 for 2 months".
        if (!TextUtils.isEmpty(totalPrice)) {
            priceTextView.setText(String.format("$%s for 2 months", totalPrice));
        } else {
            priceTextView.setText("");
        }
        comparisonPriceView.setText("$" + totalPrice);
        comparisonSumPriceView.setText("$" + sumPrice);
        comparisonProductImageView.setImageResource(R.drawable.skin_regen_set_image);
        // Fixed figures for the other comparison column, not read from config.
        wComparisonPriceView.setText("$222");
        wComparisonSumPriceView.setText("$392+");

        userResultsSkinLayout.setVisibility(View.VISIBLE);
        userResultsSpotLayout.setVisibility(View.GONE);
        userResultsNeckLayout.setVisibility(View.GONE);
        userResultsMonthView.setText("User results after 2 months");

        // Each skin result card opens the details fragment with the tip id from config slot 0 or 1
        // plus its own images. setOnClickListener replaces the earlier listener, so calling a fit
        // method again never stacks handlers.
        userResultSkin1View.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putLong("tipId", AppConfigHelper.getBeforeAfterTipId(0));
            bundle.putInt("beforeAfter", R.drawable.melanie_before_after);
            bundle.putInt("cover", R.drawable.melanie_cover);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), RxUserResultDetailsFragment.class, bundle, 0);
        });
        userResultSkin2View.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putLong("tipId", AppConfigHelper.getBeforeAfterTipId(1));
            bundle.putInt("beforeAfter", R.drawable.mimi_before_after);
            bundle.putInt("cover", R.drawable.mimi_cover);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), RxUserResultDetailsFragment.class, bundle, 0);
        });

        medicationButton.setOnClickListener(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), SkinProductDetailFragment.class, null, 0);
        });
        pharmacistButton.setOnClickListener(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), SkinFormulaFragment.class, null, 0);
        });
        covid19NoticeButton.setOnClickListener(v -> {
            IntentManager.Page.showCovidNoticePopup(getContext());
        });

        // Both requests run asynchronously; their callbacks later fill baFace1VH, baFace2VH and
        // the rating views.
        getFaceRxBeforeAfterTips();
        getReviews();
        realUserReviewsHolder.faceRxResultsVH.fitForSkin();
    }

    /**
     * Sets up the spot treatment. It leaves the COVID views and the skin result cards as the
     * layout or an earlier call left them.
     */
    public void fitForSpotCream() {
        isSpotRx = true;
        rxType = "spot-rx";
        rxProductId = AppConfigHelper.getSpotRxProductId();
        setTreatmentTitle("Spot Removal Treatment");

        String totalPrice = AppConfigHelper.getSpotCreamPrice();
        // 60 is the fallback used only when the spot cream price is not an integer. With it and a
        // fee of 20 the sum reads "$80".
        int priceInt = 60;
        try {
            priceInt = Integer.parseInt(totalPrice);
        } catch (NumberFormatException e) {
            // nothing
        }
        // The spot sum adds the same face doctor visit fee used for the skin treatment.
        String sumPrice = (priceInt + AppConfigHelper.getFaceRxDoctorVisitFee()) + "";

        if (!TextUtils.isEmpty(totalPrice)) {
            priceTextView.setText(String.format("$%s for 2 months", totalPrice));
        } else {
            priceTextView.setText("");
        }
        comparisonPriceView.setText("$" + totalPrice);
        comparisonSumPriceView.setText("$" + sumPrice);
        comparisonProductImageView.setImageResource(R.drawable.spot_cream_product);
        wComparisonPriceView.setText("$155");
        wComparisonSumPriceView.setText("$325+");

        medicationBgImageView.setImageResource(R.drawable.my_personal_medication_image_spot);

        userResultsSkinLayout.setVisibility(View.GONE);
        userResultsSpotLayout.setVisibility(View.VISIBLE);
        userResultsNeckLayout.setVisibility(View.GONE);
        userResultsMonthView.setText("User results after 1 month");
        // The month text is set but hidden, so it only appears if something makes the view visible
        // again.
        userResultsMonthView.setVisibility(View.GONE);

        medicationButton.setOnClickListener(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), SpotCreamProductDetailFragment.class, null, 0);
        });
        pharmacistButton.setOnClickListener(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), SpotFormulaFragment.class, null, 0);
        });

        getReviews();
        realUserReviewsHolder.faceRxResultsVH.fitForSpotRx();
    }

    /**
     * Sets up the neck treatment. It leaves the comparison views and COVID views unchanged, hides
     * the pharmacist button after wiring it, and shows how-it-works, so only the medication and
     * how-it-works buttons open neck pages.
     */
    public void fitForNeckCream() {
        isSpotRx = false;
        rxType = "neck-rx";
        rxProductId = AppConfigHelper.getNeckRxProductId();
        setTreatmentTitle("Neck & Chest Treatment");

        userResultsSkinLayout.setVisibility(View.GONE);
        userResultsSpotLayout.setVisibility(View.GONE);
        userResultsNeckLayout.setVisibility(View.VISIBLE);

        String totalPrice = AppConfigHelper.getNeckCreamPrice();
        try {
            Integer.parseInt(totalPrice);
        } catch (NumberFormatException e) {
            // nothing
        }

        if (!TextUtils.isEmpty(totalPrice)) {
            priceTextView.setText(String.format("$%s for 2 months", totalPrice));
        } else {
            priceTextView.setText("");
        }
        medicationBgImageView.setImageResource(R.drawable.my_personal_medication_image_neck);

        userResultsMonthView.setVisibility(View.GONE);
        medicationButton.setOnClickListener(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), NeckCreamProductDetailFragment.class, null, 0);
        });
        pharmacistButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("neck", true);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), SpotFormulaFragment.class, bundle, 0);
        });
        pharmacistButton.setVisibility(View.GONE);

        // This is the only method that makes how-it-works visible; the skin and spot setups leave
        // its visibility as the layout set it.
        howItWorksButton.setVisibility(View.VISIBLE);
        howItWorksButton.setOnClickListener(v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), HowItWorksFragment.class, null, 0);
        });

        getReviews();
        realUserReviewsHolder.faceRxResultsVH.fitForNeck();
        guarantee60daysView.setVisibility(View.GONE);
    }

    /**
     * Picks two fixed tip ids depending on whether the request environment header is "d", then
     * fetches each tip separately. A success carrying a MessageData fills the matching
     * before-and-after card at position 0; any other result is ignored. The requests are
     * independent, so either card can fill without the other.
     */
    private void getFaceRxBeforeAfterTips() {
        boolean debugMode = "d".equals(BuildEnvironmentManager.getInstance().getTeapotHeaderEnvironment());
        long tipId1 = debugMode ? 30496560L : 30691719L;
        long tipId2 = debugMode ? 30496559L : 30691718L;

        // The activity is looked up once and handed to both callbacks.
        final Activity activity = TrusperUtils.getActivityFromView(rootView);
        ApiFactory.getTeapotApi(TipsApiService.class).getTipDetail(tipId1, Collections.emptyMap()).enqueue(new BasicHttpResultResponseCallback(activity) {

            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof MessageData) {
                    MessageData messageData = (MessageData) obj;
                    baFace1VH.setData(messageData, 0);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {

            }
        });
        ApiFactory.getTeapotApi(TipsApiService.class).getTipDetail(tipId2, Collections.emptyMap()).enqueue(new BasicHttpResultResponseCallback(activity) {

            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof MessageData) {
                    MessageData messageData = (MessageData) obj;
                    baFace2VH.setData(messageData, 0);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {

            }
        });
    }

    /**
     * A null argument leaves the score layout and reviews block unchanged. %.1f rounds in the
     * default locale, so a score of 4.25 shows "4.3" and the stars show 4.25.
     */
    public void setRating(Comments comments) {
        if (comments != null) {
            scoreLabel.setText(String.format("%.1f", comments.getScore()));
            ratingBar.setRating((float) comments.getScore());
            reviewsLabel.setText(String.format("(%s)", TrusperUtils.formatNumber(comments.getCount())));
            scoreLayout.setVisibility(View.VISIBLE);
            realUserReviewsHolder.setData(comments);
        }
    }

    /**
     * Requests the product's reviews sorted by helpfulness. Only a Comments result reaches
     * setRating, after super.onSucceed has run the base callback's handling.
     */
    public void getReviews() {
        if (TextUtils.isEmpty(rxProductId)) return;
        Map<String, String> params = new HashMap<>();
        params.put("sortBy", "helpfulness");
        ApiFactory.getTeashopApi(ProductApiService.class).getProductReviews(rxProductId, params).enqueue(new BasicHttpResultResponseCallback(TrusperUtils.getActivityFromView(rootView)) {

            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                super.onSucceed(result, obj);
                if (obj instanceof Comments) {
                    Comments comments = (Comments) obj;
                    RxTreatmentComponentsViewHolder.this.setRating(comments);
                }
            }
        });
    }

    /**
     * Shows a progress indicator, fetches the product for rxProductId and, on a Product result,
     * opens its reviews page with two flags in the bundle. A failure shows a network error dialog,
     * and onFinish dismisses the progress shown at the start.
     */
    public void go2AllReviewsPage() {
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(ProductApiService.class).getProductDetail(rxProductId, null).enqueue(new BasicHttpResultResponseCallback(TrusperUtils.getActivityFromView(rootView)) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof Product) {
                    Product product = (Product) obj;

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("firstName", true);
                    bundle.putBoolean("disableReview", true);
                    IntentManager.Page.viewProductReviews(RxTreatmentComponentsViewHolder.this.getContext(), product, bundle, 0);
                }
            }

            @Override
            public void onFailed(HttpResponseResult errorResult, Object obj) {
                super.onFailed(errorResult, obj);
                TrusperUtils.showApiFailedDialog(RxTreatmentComponentsViewHolder.this.getContext(), "Please check your network.", errorResult);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                TrusperUtils.dismissProgress();
            }
        });
    }
}
