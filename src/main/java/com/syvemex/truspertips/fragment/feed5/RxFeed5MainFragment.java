/*
 * Main FaceRx feed page. initView builds five treatment-category view holders in a fixed order
 * inside one container and hooks up the other feed sections. initData shows a progress dialog,
 * then starts the Rx product request and a marketplace request for the SPF & Cleanser holder's
 * product ids. The Rx results update cart status and every category holder; the marketplace
 * results rebuild only the SPF holder. Clicks on the category tiles open category pages, and
 * clicks on the holder labels expand one holder at a time, accordion style.
 */
package com.syvemex.truspertips.fragment.feed5;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxResultVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.RxFeedFragment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.vh.RxFeedSpecialConcernsSection;
import com.syvemex.truspertips.vh.RxFrequentlyQuestionsSection;
import com.syvemex.truspertips.vh.RxMuselyWorksSection;
import com.syvemex.truspertips.vh.TreatmentProductSection;
import com.syvemex.truspertips.vm.FeedCartProductStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RxFeed5MainFragment extends RxFeedMainBasicFragment {

    /**
     * Category tiles; each opens the category page whose name matches a holder's setCategory
     * value.
     */
    protected View darkSpotsView, antiAgingView, rosaceaView, hairLossView;

    protected RxFrequentlyQuestionsSection questionsSection;

    protected TextView getItEasyTitleView;
    protected TextView goEnurseButton;
    protected TextView getTreatmentButton;
    protected TextView getTreatment2Button;


    protected LinearLayout treatmentsLayout;
    /**
     * Iteration order over this container, which is the order passed to addAll, is the order used
     * when wiring labels, distributing products and collapsing siblings.
     */
    protected ViewHolderContainerWrapper<TreatmentProductSection.TreatmentCategoryViewHolder> treatmentsContainer;
    protected TreatmentProductSection.TreatmentCategoryViewHolder darkSpotVH, antiAgingVH, rosaceaVH, hairLossVH, spfVH;
    protected ImageView categoryImageView;

    protected RxMuselyWorksSection muselyWorksSection;
    protected RxFeedSpecialConcernsSection specialConcernsSection;

    protected FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder faceRxResultsVH;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rx_feed_5;
    }

    @Override
    protected void initView() {
        super.initView();

        darkSpotsView = findViewById(R.id.dark_spots);
        antiAgingView = findViewById(R.id.anti_aging);
        rosaceaView = findViewById(R.id.rosacea);
        hairLossView = findViewById(R.id.hair_loss);

        specialConcernsSection = new RxFeedSpecialConcernsSection(findViewById(R.id.special_concerns));
        muselyWorksSection = new RxMuselyWorksSection(findViewById(R.id.musely_works));

        categoryImageView = (ImageView) findViewById(R.id.category_image);

        treatmentsLayout = (LinearLayout) findViewById(R.id.treatments);

        treatmentsContainer = new ViewHolderContainerWrapper<>(treatmentsLayout);

        // The container is emptied first, so afterwards it holds exactly the five holders added
        // below.
        treatmentsContainer.clear();

        darkSpotVH = new TreatmentProductSection.TreatmentCategoryViewHolder(getContext());
        darkSpotVH.set(
                "Dark Spots Treatment",
                "Formulated with proven ingredients like hydroquinone that effectively treat hyperpigmentation.",
                "Learn more about dark spots");
        darkSpotVH.setCategory("Dark Spots");

        antiAgingVH = new TreatmentProductSection.TreatmentCategoryViewHolder(getContext());
        antiAgingVH.set(
                "Anti-Aging  Treatments",
                "Formulated with proven ingredients like tretinoin to effectively treat wrinkles, fine lines, droopy skin, and more.",
                "Learn more about anti-aging");
        antiAgingVH.setCategory("Anti Aging");

        rosaceaVH = new TreatmentProductSection.TreatmentCategoryViewHolder(getContext());
        rosaceaVH.set(
                "Rosacea  Treatments",
                "Formulated with powerful ingredients to reduce redness and acne-like bumps in sensitive skin.",
                null);
        rosaceaVH.setCategory("Rosacea");

        hairLossVH = new TreatmentProductSection.TreatmentCategoryViewHolder(getContext());
        hairLossVH.set(
                "Hair Loss  Treatments",
                "Effectively prevents hair loss and encourages hair regrowth for female pattern hair loss in post-menopausal women.",
                null);
        hairLossVH.setCategory("Hair");


        spfVH = new TreatmentProductSection.TreatmentCategoryViewHolder(getContext());
        spfVH.set(
                "SPF & Cleanser",
                "The ultimate skincare duo to keep your skin clean & protected. Our clinically formulated mineral 50 and gentle cleanser are essentials to your FaceRx routine.",
                null);
        spfVH.setCategory("SPF & Cleanser");

        // The order is dark spots, anti-aging, rosacea, hair loss, then SPF & Cleanser.
        treatmentsContainer.addAll(Arrays.asList(darkSpotVH, antiAgingVH, rosaceaVH, hairLossVH, spfVH));

        getItEasyTitleView = (TextView) findViewById(R.id.get_it_easy_title);
        TrusperUtils.setTextViewHtml(getItEasyTitleView,
                "Getting A Prescription Can Be Daunting.\n<small>With FaceRx it\u2019s as easy as:</small>");

        goEnurseButton = (TextView) findViewById(R.id.enurse_detail);
        getTreatmentButton = (TextView) findViewById(R.id.get_treatment);
        getTreatment2Button = (TextView) findViewById(R.id.get_treatment_2);

        faceRxResultsVH = new FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder(findViewById(R.id.face_rx_results));
        faceRxResultsVH.fitForNewMainFeed();
        faceRxResultsVH.itemView.setBackgroundColor(Color.WHITE);

        questionsSection = new RxFrequentlyQuestionsSection(findViewById(R.id.frequently_questions));
        questionsSection.fitForMainFeed();
    }

    @Override
    protected void initData() {
        super.initData();

        // The progress dialog is dismissed only in getMPProducts' onFinish; the Rx products
        // callback does not dismiss it.
        TrusperUtils.showEmptyProgress(getContext());

        muselyWorksSection.fetchData();

        // Both requests start here. spfVH must already exist from initView, or getMPProducts
        // returns without a request.
        getAllRxProducts();
        getMPProducts();
    }

    @Override
    protected void setEvent() {
        super.setEvent();

        // The category strings here match the ones given to setCategory in initView, such as
        // "Hair" for the hair loss holder.
        darkSpotsView.setOnClickListener(v ->
                MuselyHelper.openRxProductCategoryFeedPage(getContext(), "Dark Spots", null, 0));
        antiAgingView.setOnClickListener(v ->
                MuselyHelper.openRxProductCategoryFeedPage(getContext(), "Anti Aging", null, 0));
        rosaceaView.setOnClickListener(v ->
                MuselyHelper.openRxProductCategoryFeedPage(getContext(), "Rosacea", null, 0));
        hairLossView.setOnClickListener(v ->
                MuselyHelper.openRxProductCategoryFeedPage(getContext(), "Hair", null, 0));

        // Only dark spots and anti-aging are given learn-more text, and their learn-more views
        // forward clicks to the matching tile.
        TrusperUtils.delegateClick(darkSpotVH.learnMoreView, darkSpotsView);
        TrusperUtils.delegateClick(antiAgingVH.learnMoreView, antiAgingView);

        // A label click toggles its own holder; toggleCategory collapses the others.
        for (TreatmentProductSection.TreatmentCategoryViewHolder treatmentCategoryVH : treatmentsContainer) {
            treatmentCategoryVH.labelView.setOnClickListener(v -> {
                toggleCategory(treatmentCategoryVH);
            });
        }

        goEnurseButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("from", "FaceRx feed");
            IntentManager.Page.go2ENursePage(getContext(), null, bundle);
        });

        getTreatmentButton.setOnClickListener(v -> {
            // The scroll target is the top of the treatments layout's parent, not of the layout
            // itself.
            scrollView.smoothScrollTo(0, ((ViewGroup) treatmentsLayout.getParent()).getTop());
        });
        // The second treatment button triggers the same scroll.
        TrusperUtils.delegateClick(getTreatment2Button, getTreatmentButton);

        // Debug hook that opens the older RxFeedFragment with this fragment's arguments.
        DebugTools.setViewDebug(getTreatmentButton, v -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), RxFeedFragment.class, getArguments(), 0);
        }, "Old Feed");
    }

    /**
     * Works as an accordion. For example, with dark spots open, tapping rosacea expands rosacea,
     * swaps the header image, and collapses dark spots. Tapping rosacea again only collapses it
     * and leaves the image as it was.
     */
    public void toggleCategory(TreatmentProductSection.TreatmentCategoryViewHolder treatmentCategoryViewHolder) {

        if (treatmentCategoryViewHolder == null) {
            return;
        }

        boolean isExpand = !treatmentCategoryViewHolder.isExpand();

        treatmentCategoryViewHolder.expand(isExpand);

        if (isExpand) {

            // An image resource of zero or less means the holder has no picture, so the current
            // image stays.
            if (treatmentCategoryViewHolder.categoryImageResource > 0) {
                categoryImageView.setImageResource(treatmentCategoryViewHolder.categoryImageResource);
            }

            // 收起其他分类
            for (TreatmentProductSection.TreatmentCategoryViewHolder vh : treatmentsContainer) {

                if (vh == treatmentCategoryViewHolder) {
                    continue;
                }

                if (vh.isExpand()) {
                    vh.expand(false);
                }
            }
        }
    }

    /**
     * 获取所有处方产品的数据，并显示在首页
     */
    public void getAllRxProducts() {

        MuselyHelper.getAllRxProducts(getActivity(), true, new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                // A null context means the fragment is detached, so the views are not touched.
                if (RxFeed5MainFragment.this.getContext() == null) {
                    return;
                }
                // A non-list or empty result leaves every holder unchanged and expands none of
                // them.
                if (obj instanceof List) {
                    List<Product> products = (List<Product>) obj;
                    if (!products.isEmpty()) {
                        // Cart status is refreshed before the holders receive the products, and
                        // once all holders have their data the dark spots holder is expanded.
                        FeedCartProductStatus.updateProductsStatus(products);
                        for (TreatmentProductSection.TreatmentCategoryViewHolder treatmentCategoryViewHolder : treatmentsContainer) {
                            if (treatmentCategoryViewHolder != null) {
                                treatmentCategoryViewHolder.setData(products);
                            }
                        }

                        // 默认展开第一个
                        darkSpotVH.expand(true);
                    }
                }
            }
        });
    }

    public void getMPProducts() {
        // spfVH exists only after initView; before that no request is made.
        if (spfVH == null) {
            return;
        }

        // The ids are joined with commas, so ids 12 and 34 are sent as "12,34".
        List<String> spfIds = spfVH.getProductIdList();

        ApiFactory.getTeashopApi(ProductApiService.class)
                .getMultiProductList(TextUtils.join(",", spfIds), Collections.emptyMap())
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        if (obj instanceof List) {
                            List<Product> mpProducts = (List<Product>) obj;
                            // Only the SPF & Cleanser holder is rebuilt from the marketplace
                            // products.
                            spfVH.reCreate(mpProducts);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object obj) {
                        TrusperUtils.showToast("connect failed.");
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        // Dismisses the progress dialog shown in initData.
                        TrusperUtils.dismissProgress();
                    }
                });
    }
}
