/*
 * Shared base for treatment category pages. Subclasses supply a layout, a display name and an
 * ordered list of category codes, and this class binds the common sections, fetches all rx
 * products and shows only those matching the codes. initView creates the view holders and attaches
 * the cart section and back button to the activity window. initData starts the fetches, and
 * setEvent wires back navigation and cart shrinking on scroll. Products flow from the fetch
 * callback through the code filter into setProducts, which fills both the per-product list and the
 * grouped section. Fields are protected so subclasses can adjust sections once super.initView()
 * has returned.
 */
package com.syvemex.truspertips.fragment.feed5;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BannersVHD;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.RxFrequentlyQuestionsSection;
import com.syvemex.truspertips.vh.RxMuselyWorksSection;
import com.syvemex.truspertips.vh.TreatmentProductSection;
import com.syvemex.truspertips.vm.FeedCartProductStatus;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class CategoryBaseFragment extends BasicFragment {
    /**
     * Optional in the layout; every use in this class checks it for null first.
     */
    protected CustomNestedScrollView scrollView;

    protected TextView treatmentsLabel;
    protected LinearLayout treatmentsLayout;
    protected LinearLayout treatments2Layout;
    /**
     * Holds one in-category view holder per product, in display order; it is cleared and rebuilt
     * on each setProducts call.
     */
    protected ViewHolderContainerWrapper<TreatmentProductSection.TreatmentProductInCategoryViewHolder> container;
    /**
     * Receives the whole ordered product list at once, and its obj field points back to this
     * fragment.
     */
    protected TreatmentProductSection.TreatmentProductsViewHolder treatments2VH;

    protected TextView label1;

    protected RxMuselyWorksSection muselyWorksSection;
    protected RxFrequentlyQuestionsSection questionsSection;
    /**
     * Built in code rather than found in the layout, and placed in the activity window so it sits
     * over the scrolling content.
     */
    protected FaceRxCartInFeedBottomSection cartSection;
    protected BannersVHD.BannersViewHolder bannersViewHolder;

    protected ImageView topBackButton;

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.scroll);
        if (scrollView != null) {
            scrollView.setEnableQuickScrollToTop(true);
        }

        topBackButton = findViewById(R.id.top_back);

        label1 = findViewById(R.id.label1);

        treatmentsLabel = findViewById(R.id.treatments_label);
        treatmentsLayout = findViewById(R.id.treatments);
        treatments2Layout = findViewById(R.id.treatments_2);
        container = new ViewHolderContainerWrapper<>(treatmentsLayout);

        treatments2VH = new TreatmentProductSection.TreatmentProductsViewHolder(treatments2Layout);
        treatments2VH.obj = this;


        muselyWorksSection = RxMuselyWorksSection.createViewHolder(RxMuselyWorksSection.class, findViewById(R.id.musely_works));
        questionsSection = RxFrequentlyQuestionsSection.createViewHolder(RxFrequentlyQuestionsSection.class, findViewById(R.id.frequently_questions));

        cartSection = new FaceRxCartInFeedBottomSection(getContext());
        cartSection.embedInWindow(getActivity());

        // Gives the scroll view's first child 80dp of bottom padding so the end of the content can
        // scroll out from under the window-level cart section. This needs the layout to give the
        // scroll view at least one child.
        if (scrollView != null) {
            View content = scrollView.getChildAt(0);
            content.setPadding(content.getPaddingLeft(),
                    content.getPaddingTop(),
                    content.getPaddingRight(),
                    TrusperUtils.dip2px(getContext(), 80));
        }

        // Left null when the layout has no announcement view, so later banner steps are skipped.
        bannersViewHolder = BannersVHD.BannersViewHolder.createViewHolder(BannersVHD.BannersViewHolder.class, findViewById(R.id.announcement));
        if (bannersViewHolder != null) {
            bannersViewHolder.eventName = "";
        }

        if (topBackButton != null && topBackButton.getParent() != null) {
            // Pin the back button to the window so it stays above the scrolling content
            ((ViewGroup) topBackButton.getParent()).removeView(topBackButton);
            // The button was detached from its parent just above, because a view can have only one
            // parent. Here it is re-added at the window's top-left corner, 20dp down.
            FrameLayout.LayoutParams topBackPM = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            topBackPM.gravity = Gravity.TOP | Gravity.LEFT;
            topBackPM.topMargin = TrusperUtils.dip2px(getContext(), 20);
            TrusperUtils.embedInWindow(getActivity(), topBackButton, topBackPM);
        }

    }

    @Override
    protected void initData() {
        setTitle(getCategoryName());
        setTitleBarVisible(false);
        TextUtils.isEmpty(getCategoryName());
        if (muselyWorksSection != null) {
            muselyWorksSection.fetchData();
        }
        // Returns early without showing progress when the subclass gives no codes.
        getAllRxProducts();
        if (bannersViewHolder != null) {
            // Banner entries come from the common announcement JSON in app config and are merged
            // onto an empty (null) base list.
            List<BannersVHD.BannerData> banners = BannersVHD.BannerData.mergeList(null,
                    BannersVHD.BannerData.convertFromJSONStr(AppConfigHelper.getCommonAnnouncement()));
            bannersViewHolder.setData(banners);
        }
    }

    @Override
    protected void setEvent() {
        if (topBackButton != null) {
            topBackButton.setOnClickListener(v -> {
                finishInstantly();
            });
        }
        if (scrollView != null) {
            scrollView.setOnScrollChangedListener(new CustomNestedScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(CustomNestedScrollView v, int l, int y, int oldL, int oldT) {
                    // Shrinks the cart section only while it is visible and y minus oldL is over
                    // 100. For example, y = 350 with oldL = 0 gives 350 and shrinks it, while y =
                    // 80 with oldL = 0 does not.
                    if (cartSection != null) {

                        if (cartSection.isVisible()) {
                            if ((y - oldL) > 100) {
                                cartSection.scrollDownToShrink();
                            }
                        }
                    }

                }

                @Override
                public void onScrollStopped(CustomNestedScrollView v) {

                }
            });
        }
    }

    /**
     * Shows a progress overlay and requests every rx product; the callback does nothing once the
     * fragment has no context. The result follows the order of categoryCodes, not the server
     * order: codes [A, B] with products [b1, a1, a2] give [a1, a2, b1]. Codes outside the buyable
     * family set are skipped, and so are body cream codes while body cream is disabled. A product
     * matching two codes, or a repeated code, is added more than once.
     */
    public void getAllRxProducts() {
        List<String> orderedCodes = categoryCodes();
        if (orderedCodes == null || orderedCodes.isEmpty()) {
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        MuselyHelper.getAllRxProducts(getActivity(), true, new LoginRunnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) {
                            return;
                        }
                        if (obj instanceof List) {
                            List<Product> productList = (List<Product>) obj;
                            if (!productList.isEmpty()) {
                                List<Product> orderedProductList = new ArrayList<>();
                                Collection<String> buyableCodes = FaceRxProductConfig.getBuyableFamilyCodes();
                                for (String bestForCode : orderedCodes) {
                                    if (!buyableCodes.contains(bestForCode)) {
                                        continue;
                                    }
                                    if (MuselyHelper.isBodyCreamType(bestForCode) && !AppConfigHelper.isBodyCreamEnabled()) {
                                        continue;
                                    }
                                    for (Product product : productList) {
                                        if (MuselyHelper.isSameRxType(bestForCode, product.getRxType())) {
                                            orderedProductList.add(product);
                                        }
                                    }
                                }

                                // When no product matches, setProducts is not called, so any
                                // previously shown list stays on screen.
                                if (!orderedProductList.isEmpty()) {
                                    setProducts(orderedProductList);
                                }
                                // Cart status is updated with the full unfiltered list, even when
                                // no product matched this category.
                                FeedCartProductStatus.updateProductsStatus(productList);
                            }
                        }
                    }
                }.setFailedRunnable(new LoginRunnable() {
                    @Override
                    public void run() {
                        super.run();
                        TrusperUtils.showApiFailedDialog(getContext(), "Please check your network.", null);
                    }
                })
        );
    }

    /**
     * Null or empty input leaves the current views untouched. Otherwise the per-product holders
     * are rebuilt in list order and their add buttons are hidden while the static
     * FaceRxCartInFeedBottomSection.enabled flag is false.
     */
    protected void setProducts(List<Product> products) {
        if (products == null || products.isEmpty()) {
            return;
        }
        container.clear();
        for (int i = 0; i < products.size(); i++) {
            TreatmentProductSection.TreatmentProductInCategoryViewHolder treatmentSection = new TreatmentProductSection.TreatmentProductInCategoryViewHolder(getContext());
            treatmentSection.obj = this;
            treatmentSection.setData(products.get(i));
            if (!FaceRxCartInFeedBottomSection.enabled) {
                treatmentSection.hideButton(true);
            }
            container.add(treatmentSection);
        }
        treatments2VH.setData(products);
    }

    /**
     * Called with a selection change for one SKU. It logs an analytics event tagged with the
     * product's family code and the page title, then forwards the change to the cart section. With
     * no cart section it neither logs nor forwards.
     */
    public void addSku(String productCode, String skuStr, String optionId, boolean isChecked) {
        if (cartSection != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("From", "Category");
            params.put("Type", MuselyHelper.getFamilyCode(productCode));
            params.put("code", productCode);
            params.put("Name", getTitle());
            GlobalAnalytics.getInstance().log("ADD_PRODUCT_TO_MULTI_SELECTOR", params);
            cartSection.addSku(productCode, skuStr, optionId, isChecked);
        }
    }


    /**
     * Used as the page title; it must not be null.
     */
    protected abstract String getCategoryName();

    /**
     * Decides both which product families appear and in what order; null or empty skips the
     * product fetch entirely.
     */
    protected abstract List<String> categoryCodes();
}
