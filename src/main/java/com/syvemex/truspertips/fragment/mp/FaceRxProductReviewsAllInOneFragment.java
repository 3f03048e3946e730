/*
 * Shows the reviews for one FaceRx prescription product, with a horizontal row of product tags for
 * switching to another product. initData works out a product id from the arguments, builds the
 * tags in the background, and calls refresh. refresh loads the product details, the first page of
 * reviews and, unless the product is a private cream, a strip of photo reviews. Tag taps, the
 * spot-cream link and a submitted review change productId and call refresh again, while sort
 * changes and "see more" reload or extend only the reviews. Writing a first review on a
 * prescription product is checked against the user's prescriptions, which are loaded once and then
 * kept.
 */
package com.syvemex.truspertips.fragment.mp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxReviewVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.feed5.FaceRxCartInFeedBottomSection;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.model.marketplace.ImageReview;
import com.syvemex.truspertips.model.marketplace.OrderItemComment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ProductImageReviews;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.RxRatingReviewLineViewHolder;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.NoPrescriptionPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceRxProductReviewsAllInOneFragment extends BasicFragment {
    protected Handler mHandler = new Handler();
    protected String productId;
    protected String rxType;
    /**
     * Holds one ProductTagVH per product returned by getAllRxProducts. It is cleared and rebuilt
     * whenever that list arrives, and the selected tag is the one whose CheckBox is checked.
     */
    protected ViewHolderContainerWrapper<ProductTagVH> tagsContainer;
    protected HorizontalScrollView productTagsScroller;
    /**
     * Zero-based page index of the reviews. refreshComments resets it to 0, "see more" increments
     * it, and a failed later page decrements it; at 0 the request leaves out the page parameter.
     */
    protected int page = 0;
    /**
     * Incremented by refreshComments so that review responses for an earlier product or sort
     * order are ignored.
     */
    protected int reviewsGeneration = 0;
    protected ProductVH productVH;
    protected FaceRxProductReviewListFragment.PhotosVH photosVH;
    protected FaceRxProductReviewListFragment.ReviewsHeaderVH reviewsHeaderVH;
    protected TextView filterReviewButton;
    protected TextView reviewsLabel;
    protected ViewHolderContainerWrapper<FaceRxReviewVHD.FaceRxReviewViewHolder> reviewContainer;
    protected TextView seeMoreReviewsButton;
    protected FaceRxProductReviewListFragment.RecommendSpotCreamReviewVH recommendSpotCreamVH;
    protected BottomMenuBasicPopupWindow filterPopup;
    /**
     * Always one of the two SORT_BY constants and sent as the sortBy parameter; the filter popup
     * changes it.
     */
    protected String sortBy = SORT_BY_HELPFULNESS;
    protected RxRatingReviewLineViewHolder ratingVH;
    /**
     * True for private-cream products. refresh sets it from the product id and updateProduct sets
     * it again from the rx type; the photo-review callback reads it when the response arrives.
     */
    protected boolean noPhotosMode;
    /**
     * Null until checkHaveBoughtRx stores a result, then reused by every later checkCanReview
     * call; refresh does not clear it.
     */
    protected List<Prescription> prescriptions;

    @Override
    protected void initView() {
        productTagsScroller = findViewById(R.id.product_tags_scroller);
        tagsContainer = new ViewHolderContainerWrapper<>(findViewById(R.id.product_tags));
        productVH = new ProductVH(findViewById(R.id.product_layout));
        // The holder only runs the prescription check, the activity-result callback and the
        // post-submit refresh when obj is this fragment, so this assignment must stay.
        productVH.obj = this;
        photosVH = new FaceRxProductReviewListFragment.PhotosVH(findViewById(R.id.photo_layout));
        photosVH.seeAllPhotosButton.getPaint().setUnderlineText(true);// 下划线

        reviewsHeaderVH = new FaceRxProductReviewListFragment.ReviewsHeaderVH(findViewById(R.id.reviews_header_layout));
        filterReviewButton = reviewsHeaderVH.filter;
        reviewsLabel = reviewsHeaderVH.reviewsLabel;
        ratingVH = new RxRatingReviewLineViewHolder(findViewById(R.id.score_layout));

        reviewContainer = new ViewHolderContainerWrapper<>(findViewById(R.id.reviews_container));
        seeMoreReviewsButton = findViewById(R.id.see_more_reviews);
        recommendSpotCreamVH = new FaceRxProductReviewListFragment.RecommendSpotCreamReviewVH(findViewById(R.id.see_spot_cream_review_layout));
        // The menu labels pair by index with the sort values; the listener in setEvent copies the
        // clicked view's text to the filter button and uses its String tag as the new sortBy.
        filterPopup = new BottomMenuBasicPopupWindow(getContext());
        filterPopup.setTitleVisible(false);
        filterPopup.setButtonTextColor(0xFF0082FA);
        filterPopup.setMenuItemsAndValues(new String[]{"Most Helpful", "Most Recent"}, new String[]{SORT_BY_HELPFULNESS, SORT_BY_CREATETIME});
    }

    @Override
    protected void initData() {
        // Placeholder title; updateProduct replaces it with the product name once details load.
        setTitle("FaceRx Treatment Reviews");
        Bundle data = getArguments();
        Product product = null;
        if (data != null) {
            productId = data.getString(Constants.INTENT_PRODUCT_ID);
            rxType = data.getString(Constants.TYPE);
            product = TrusperUtils.unpackProduct(data, null);
        }

        // 依次使用rxType,pid都没有，就close
        if (TextUtils.isEmpty(productId) && product != null) {
            // A packed Product in the arguments is used only when no explicit id was passed.
            productId = product.getId();
        }

        // Only rxType given, e.g. "spot-rx": productId comes from RxHelper. Only productId given:
        // rxType is derived from it. Both given: both are kept as they are.
        if (TextUtils.isEmpty(productId) && !TextUtils.isEmpty(rxType)) {
            productId = RxHelper.getRxProductId(rxType);
        } else if (!TextUtils.isEmpty(productId) && TextUtils.isEmpty(rxType)) {
            rxType = MuselyHelper.getRxTypeByProduct(productId, null);
        }

        // With no id from any source the screen closes, and the return stops the tag and review
        // requests from running without a product.
        if (TextUtils.isEmpty(productId)) {
            finishInstantly();
            return;
        }

        // The tags load asynchronously; refresh runs straight away for the current id without
        // waiting for them.
        initProductTags();

        refresh();
    }

    /**
     * Builds the tag row from the supported family codes, leaving out "body-cream" when that
     * feature is off; the removal affects only this local list.
     */
    protected void initProductTags() {
        List<String> categoryCodes = new ArrayList<>();
        categoryCodes.addAll(FaceRxProductConfig.getSupportedFamilyCodes());
        if (!AppConfigHelper.isBodyCreamEnabled()) {
            categoryCodes.remove("body-cream");
        }

        getAllRxProducts(categoryCodes, new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                if (obj instanceof List) {
                    List<Product> products = (List<Product>) obj;
                    // An empty result keeps any existing tags and leaves the scroller's visibility
                    // unchanged.
                    if (products == null || products.isEmpty()) return;

                    tagsContainer.clear();
                    for (int i = 0; i < products.size(); i++) {
                        Product product = products.get(i);
                        ProductTagVH productTagVH = new ProductTagVH(FaceRxProductReviewsAllInOneFragment.this.getContext());
                        productTagVH.setData(product, i);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Each tag gets a 20dp left margin, and the last one also gets the same
                        // right margin, so the row ends with the same gap it starts with.
                        layoutParams.leftMargin = TrusperUtils.dip2px(FaceRxProductReviewsAllInOneFragment.this.getContext(), 20);
                        if (i == products.size() - 1) {
                            layoutParams.rightMargin = layoutParams.leftMargin;
                        }
                        productTagVH.itemView.setLayoutParams(layoutParams);
                        productTagVH.itemView.setOnClickListener((v) -> selectProductTag(productTagVH));
                        tagsContainer.add(productTagVH);

                        // The scroller is shown as soon as at least one tag has been added.
                        productTagsScroller.setVisibility(View.VISIBLE);
                    }

                    // Highlights the tag for the current product. Because its id already equals
                    // productId, selectProductTag does not refresh a second time. If no tag
                    // matches, nothing is checked.
                    selectProductTag(getProductTagByProductId(productId));
                }
            }
        });
    }

    // 根据productId获取产品标签
    protected ProductTagVH getProductTagByProductId(String pid) {
        // An empty id yields null, which selectProductTag ignores.
        if (TextUtils.isEmpty(pid)) {
            return null;
        }

        // Returns the first tag with an equal id. Tags without data report "", so they never match
        // a non-empty id.
        for (ProductTagVH productTagVH : tagsContainer) {
            String id = productTagVH.getProductId();
            if (pid.equals(id)) {
                return productTagVH;
            }
        }

        return null;
    }

    // 产品标签被点击后的处理
    protected void selectProductTag(ProductTagVH currentProductTagVH) {
        if (currentProductTagVH == null) {
            return;
        }
        // Unchecks every other tag and re-checks the tapped one, so tapping the already-selected
        // tag, which toggles its box off, leaves it checked.
        for (ProductTagVH productTagVH : tagsContainer) {
            productTagVH.checkBox.setChecked(productTagVH == currentProductTagVH);
        }

        // Posted so that the layout positions exist; a width of 0 means the tag is not laid out
        // yet, and then no scroll happens. Example: with screen width 1080, left 1500 and width
        // 300, the scroller goes to 1500 - 390 = 1110, which centres the tag. With left 400 it
        // goes to 400, putting the tag's left edge at the start.
        currentProductTagVH.itemView.post(() -> {
            int left = currentProductTagVH.itemView.getLeft();
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            if (currentProductTagVH.itemView.getWidth() > 0) {
                if (left > screenWidth) {
                    productTagsScroller.smoothScrollTo(left - (screenWidth - currentProductTagVH.itemView.getWidth()) / 2, 0);
                } else {
                    productTagsScroller.smoothScrollTo(left, 0);
                }
            }
        });

        String productId = currentProductTagVH.getProductId();

        // Only a different, non-empty id triggers refresh, so re-tapping the current tag or the
        // initial highlight loads nothing.
        if (!TextUtils.isEmpty(productId) && !productId.equals(this.productId)) {
            this.productId = productId;
            refresh();
        }
    }

    // 获取所有RX products
    public void getAllRxProducts(List<String> supportedFamilyCodes, LoginRunnable runnable) {
        MuselyHelper.getAllRxProducts(getActivity(), true, new LoginRunnable() {
            @Override
            public void run() {
                // A detached fragment drops the result, and runnable is not called.
                if (FaceRxProductReviewsAllInOneFragment.this.getContext() == null) return;

                if (obj instanceof List) {
                    List<Product> allProducts = (List<Product>) obj;
                    // With no products at all, runnable is not called; a non-empty list with no
                    // matches still reaches it as an empty list.
                    if (allProducts.isEmpty()) {
                        return;
                    }
                    List<Product> products = new ArrayList<>();
                    if (supportedFamilyCodes != null) {
                        for (String rxType : supportedFamilyCodes) {
                            for (Product product : allProducts) {
                                if (MuselyHelper.isSameRxType(rxType, product.getRxType())) {
                                    products.add(product);
                                    break;
                                }
                            }
                        }
                    } else {
                        products.addAll(allProducts);
                    }

                    if (runnable != null) {
                        runnable.setObj(products);
                        runnable.run();
                    }
                }
            }
        }.setFailedRunnable(new LoginRunnable() {
            @Override
            public void run() {
                // Runs when loading the products fails and shows a network error dialog instead of
                // building tags.
                super.run();
                TrusperUtils.showApiFailedDialog(FaceRxProductReviewsAllInOneFragment.this.getContext(), "Please check your network.", null);
            }
        }));
    }

    /**
     * Reloads everything for productId. rxType is recomputed first because the review callback
     * uses it to decide on the spot-cream link. The progress shown here is dismissed in the review
     * request's onFinish. The rating line stays hidden until setRating fills it.
     */
    protected void refresh() {
        rxType = MuselyHelper.getRxTypeByProduct(productId, null);
        TrusperUtils.showEmptyProgress(getContext());
        ratingVH.setVisibility(View.GONE);
        getProductDetails();

        refreshComments();

        // Private cream is decided from the id before details arrive, so the photo request is
        // skipped entirely for such products.
        noPhotosMode = MuselyHelper.isPrivateCream(productId, null);
        if (!noPhotosMode) {
            getProductImageReviews();
        } else {
            photosVH.setVisibility(View.GONE);
        }
    }

    /**
     * Bumping the generation makes any review response still in flight ignored. Clearing the
     * container makes page 0 replace the list instead of being appended to it.
     */
    protected void refreshComments() {
        page = 0;
        reviewsGeneration++;
        reviewContainer.clear();
        getProductReviews();
    }

    @Override
    protected void setEvent() {
        // Long-pressing the title through the debug hook opens FaceRxProductReviewListFragment for
        // the current product.
        setDebugTitleBarLongClick((v) -> {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.INTENT_PRODUCT_ID, productId);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxProductReviewListFragment.class, bundle, 0);
            return true;
        }, "Old version");
        // Requests the next page. Its results are appended to the reviews already shown; a failed
        // request rolls the page back, so the next tap retries it.
        seeMoreReviewsButton.setOnClickListener((v) -> {
            // Incremented before the request, so getProductReviews captures the new page as
            // requestPage for its rollback check.
            page++;
            TrusperUtils.showEmptyProgress(getContext());
            getProductReviews();
        });

        recommendSpotCreamVH.seeSpotCreamReview.setOnClickListener((v) -> {
            // productId is set before selectProductTag, so that call only moves the highlight and
            // the explicit refresh does the loading; if no spot tag exists, the data still
            // reloads.
            productId = RxHelper.getRxProductId("spot-rx");
            selectProductTag(getProductTagByProductId(productId));
            refresh();
        });

        filterReviewButton.setOnClickListener((v) -> {
            if (filterPopup != null) {
                filterPopup.showDialog(v);
            }
        });
        // Only TextView items are handled. The label is copied even when the tag is not a String,
        // but only a String tag changes sortBy and reloads the reviews; the product and photos are
        // not reloaded.
        filterPopup.setMenuClickListener((v) -> {
            if (v instanceof TextView) {
                filterPopup.dismiss();
                CharSequence title = ((TextView) v).getText();
                filterReviewButton.setText(title);
                if (v.getTag() instanceof String) {
                    sortBy = (String) v.getTag();
                    TrusperUtils.showEmptyProgress(getContext());
                    refreshComments();
                }
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_face_rx_product_reviews_all_in_one;
    }

    /**
     * A tag whose whole item view is the CheckBox, labelled with the product name.
     */
    private static class ProductTagVH extends BasicViewHolder<Product> {
        public CheckBox checkBox;

        public ProductTagVH(Context context) {
            super(context, R.layout.layout_face_rx_product_reviews_all_in_one_tag);
        }

        @Override
        public void initView(View view) {
            // Assumes the tag layout's root view is a CheckBox.
            checkBox = (CheckBox) view;
        }

        @Override
        public void setData(Product data) {
            super.setData(data);
            if (data != null) {
                checkBox.setText(data.getName());
            }
        }

        /**
         * Returns "" without data, so comparisons fail and selectProductTag treats it as no
         * product.
         */
        public String getProductId() {
            if (mData != null) {
                return mData.getId();
            }
            return "";
        }
    }

    /**
     * Header for the current product. The product's myReview decides the button labels, which
     * buttons are shown, and whether the editor opens in edit mode.
     */
    private static class ProductVH extends BasicViewHolder<Product> {
        public ImageView imageView;
        public TextView nameView;
        public TextView detailView;
        public TextView seeDetailsView;
        public TextView writeReviewButton;
        public TextView seeMyReviewButton;
        protected OrderItemComment myReview;

        public ProductVH(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            imageView = findViewById(R.id.image);
            nameView = findViewById(R.id.name);
            detailView = findViewById(R.id.detail);
            seeDetailsView = findViewById(R.id.see_details);
            seeDetailsView.getPaint().setUnderlineText(true);// 下划线
            writeReviewButton = findViewById(R.id.write_review);
            seeMyReviewButton = findViewById(R.id.see_my_review);

            if (DebugTools.shouldShowDebugTool()) {
                // The debug hook opens the review editor without the login or prescription checks.
                DebugTools.setViewDebug(writeReviewButton, (v) -> go2AddEditReview(), "Review without check");
                DebugTools.setViewDebug(nameView, (v) -> {
                    // Flips a static flag on FaceRxReviewViewHolder, so the change is shared by
                    // all of its instances.
                    FaceRxReviewVHD.FaceRxReviewViewHolder.noPhotosForPrivate = !FaceRxReviewVHD.FaceRxReviewViewHolder.noPhotosForPrivate;
                    TrusperUtils.showDebugToast((!FaceRxReviewVHD.FaceRxReviewViewHolder.noPhotosForPrivate ? "Show" : "No") + " Private photos");
                }, "Toggle show private photos");
            }

            seeDetailsView.setOnClickListener((v) -> {
                if (mData != null) {
                    MuselyHelper.openRxProductFeed(getContext(), mData.getId(), null);
                }
            });

            writeReviewButton.setOnClickListener((v) -> {
                if (MuselyHelper.loginIntercept(getContext(), v)) return;
                if (mData != null) {
                    // The prescription check applies only to a first review on a prescription
                    // product. Editing an existing review, or reviewing a non-prescription
                    // product, opens the editor directly after the login check.
                    if (myReview == null && mData.isPrescriptionType() && obj instanceof FaceRxProductReviewsAllInOneFragment) {
                        ((FaceRxProductReviewsAllInOneFragment) obj).checkCanReview(mData.getId(), () -> go2AddEditReview());
                    } else {
                        go2AddEditReview();
                    }
                }
            });

            seeMyReviewButton.setOnClickListener((v) -> {
                if (MuselyHelper.loginIntercept(getContext(), v)) return;
                // Needs both the product and an existing review; the button is only visible when
                // myReview exists.
                if (mData != null && myReview != null) {
                    IntentManager.FaceRx.viewFaceRxProductReviewDetails(getContext(), myReview, mData, null, 0);
                }
            });
        }

        /**
         * Before launching the editor, registers a callback for request code 1000 on the host
         * BasicActivity and launches from that activity, so the result reaches it. On RESULT_OK it
         * shows the "message" extra, or "Review submitted." if that is empty, and then refreshes
         * so the header picks up the new review. If the host is not a BasicActivity, the editor
         * opens with the holder's context and no callback is registered.
         */
        protected void go2AddEditReview() {
            Bundle bundle = new Bundle();

            // 由activity监听result code
            Context context = getContext();
            if (obj instanceof BasicFragment) {
                BasicFragment basicFragment = (BasicFragment) obj;
                FragmentActivity activity = basicFragment.getActivity();
                if (activity instanceof BasicActivity) {
                    BasicActivity basicActivity = (BasicActivity) activity;
                    basicActivity.addOnActivityResultCallback(1000, (requestCode, resultCode, data) -> {
                        if (resultCode == FragmentActivity.RESULT_OK) {
                            String message = "Review submitted.";

                            if (data != null) {
                                String newMessage = data.getStringExtra("message");
                                if (!TextUtils.isEmpty(newMessage)) {
                                    message = newMessage;
                                }
                            }

                            TrusperUtils.showAlertDialog(getContext(), "", message, "OK", (dialog) -> {
                                if (obj instanceof FaceRxProductReviewsAllInOneFragment) {
                                    TrusperUtils.showEmptyProgress(getContext());
                                    ((FaceRxProductReviewsAllInOneFragment) obj).refresh();
                                }
                            });

                        }
                    });

                    context = activity;
                }
            }
            // The request code must match the 1000 registered above, or the callback never fires.
            IntentManager.FaceRx.addEditFaceRxProductReview(context, myReview, mData, bundle, 1000);
        }

        @Override
        public void setData(Product data) {
            super.setData(data);
            // Both buttons are hidden first, so state from a previous product does not linger. A
            // reviewable product without a review shows only "Write A Review"; a product with a
            // review shows "Edit My Review" and "see my review" whether or not it is reviewable.
            writeReviewButton.setVisibility(View.GONE);
            seeMyReviewButton.setVisibility(View.GONE);

            if (data != null) {
                nameView.setText(data.getName());
                detailView.setText(FaceRxCartInFeedBottomSection.getProductDesc(data.getRxType()));
                TaImageLoader.load2(getContext(), data.getImg(), imageView);

                myReview = data.getMyReview();
                if (data.isReviewable() || myReview != null) {
                    writeReviewButton.setVisibility(View.VISIBLE);
                    if (myReview != null) {
                        writeReviewButton.setText("Edit My Review");
                    } else {
                        writeReviewButton.setText("Write A Review");
                    }
                }

                seeMyReviewButton.setVisibility(myReview != null ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void setWrapperData(Object data, int position) {
            if (data instanceof ItemData) {
                ItemData productItemData = (ItemData) data;
                if (productItemData.data instanceof Product) {
                    setData((Product) productItemData.data, position);
                    return;
                }
            }
            super.setWrapperData(data, position);
        }
    }

    /**
     * Values sent as the sortBy parameter; the photo request always uses helpfulness.
     */
    private static final String SORT_BY_HELPFULNESS = "helpfulness";
    private static final String SORT_BY_CREATETIME = "createTime";

    /**
     * Drops details for any product other than the current productId, such as a response that
     * arrives after the user has switched tags. ratingVH, hidden by refresh, is filled here from
     * the product, and getProductReviews also passes the Comments to it.
     */
    protected void updateProduct(Product product) {
        if (product != null) {
            if (!product.getId().equals(productId)) {
                return;
            }

            productVH.setData(product);

            noPhotosMode = MuselyHelper.isPrivateCreamType(product.getRxType());

            setTitle(product.getName() + " Reviews");

            ratingVH.setRating(product);
        }
    }

    /**
     * 获取产品详情
     */
    protected void getProductDetails() {
        ProductApiService productService = ApiFactory.getTeashopApi(ProductApiService.class);
        productService.getProductDetail(productId, null).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof Product) {
                    Product product = (Product) obj;
                    updateProduct(product);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                super.onFailed(result, obj);

                // A failed details request shows a "Product not exist." dialog.
                TrusperUtils.showApiFailedDialog(FaceRxProductReviewsAllInOneFragment.this.getContext(), "Product not exist.", result);
            }
        });
    }

    /**
     * 获取留言
     */
    protected void getProductReviews() {
        // Page 0 omits "page", so the server's default applies; the second tap on see more sends
        // "page"="2". size is pageSize and sortBy is the current sort.
        Map<String, String> params = new HashMap<>();
        if (page > 0) {
            params.put("page", String.valueOf(page));
        }
        params.put("size", String.valueOf(pageSize));

        if (!TextUtils.isEmpty(sortBy)) {
            params.put("sortBy", sortBy);
        }

        // Generation and page are captured at send time so the callbacks can tell whether this
        // request is still current.
        final int generation = reviewsGeneration;
        final int requestPage = page;
        ProductApiService productService = ApiFactory.getTeashopApi(ProductApiService.class);
        productService.getProductReviews(productId, params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                super.onSucceed(result, obj);
                // A response for an earlier product or sort is ignored, though onFinish still
                // dismisses the progress.
                if (generation != reviewsGeneration) {
                    return;
                }

                if (obj instanceof Comments) {
                    Comments comments = (Comments) obj;
                    List<OrderItemComment> myComments = comments.getData();
                    if (myComments != null && !myComments.isEmpty()) {
                        // Each comment gets a new holder that is appended, so earlier pages stay
                        // on screen.
                        for (OrderItemComment comment : myComments) {
                            FaceRxReviewVHD.FaceRxReviewViewHolder reviewVHD = new FaceRxReviewVHD.FaceRxReviewViewHolder(FaceRxProductReviewsAllInOneFragment.this.getContext());
                            reviewVHD.setData(comment);
                            reviewContainer.add(reviewVHD);
                        }
                    }

                    recommendSpotCreamVH.setVisibility(View.GONE);
                    // A full page means more may exist, so the button is shown. With pageSize n, a
                    // response of exactly n shows it even when nothing more exists; the next tap
                    // then gets an empty page and hides it. A short page hides the button, and for
                    // spot-peel or private-cream types shows the spot-cream link.
                    if (myComments != null && myComments.size() >= pageSize) {
                        seeMoreReviewsButton.setVisibility(View.VISIBLE);
                    } else {
                        seeMoreReviewsButton.setVisibility(View.GONE);
                        if (MuselyHelper.isSpotPeelType(rxType) || MuselyHelper.isPrivateCreamType(rxType)) {
                            recommendSpotCreamVH.setVisibility(View.VISIBLE);
                        }
                    }

                    ratingVH.setRating(comments);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                super.onFailed(result, obj);
                // Rolls back only if the request is current, was for a later page, and page has
                // not moved since. Example: page 2 fails while page is still 2, so it goes back to
                // 1. If refreshComments ran meanwhile, the generation differs and page stays 0.
                if (generation == reviewsGeneration && requestPage > 0 && page == requestPage) {
                    page--;
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                // Dismisses the progress shown by refresh, the filter or see more.
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * 获取图片留言
     */
    private void getProductImageReviews() {
        Map<String, String> params = new HashMap<>();
        params.put("size", String.valueOf(4));
        params.put("sortBy", SORT_BY_HELPFULNESS);

        ProductApiService productService = ApiFactory.getTeashopApi(ProductApiService.class);
        productService.getProductImageReviews(productId, params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                super.onSucceed(result, obj);

                if (obj instanceof ProductImageReviews) {
                    ProductImageReviews productImageReviews = (ProductImageReviews) obj;
                    // noPhotosMode is read when the response arrives, so if updateProduct has
                    // meanwhile found a private cream, the strip stays hidden.
                    if (!noPhotosMode) {
                        List<ImageReview> imageReviews = productImageReviews.getImageList();
                        boolean hasImageReviews = imageReviews != null && !imageReviews.isEmpty();
                        photosVH.setData(productImageReviews);
                        photosVH.setVisibility(hasImageReviews ? View.VISIBLE : View.GONE);
                    } else {
                        photosVH.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Loads the user's latest prescription per product, stores the list, then runs runnable. A
     * result that is not a List leaves prescriptions null and skips runnable.
     */
    protected void checkHaveBoughtRx(Runnable runnable) {
        TrusperUtils.showEmptyProgress(getContext(), true);
        MuselyHelper.getLatestPrescriptionsPerProduct(getActivity(), new LoginRunnable() {
            @Override
            public void run() {
                super.run();

                if (obj instanceof List) {
                    prescriptions = (List<Prescription>) obj;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        });
    }

    /**
     * Loads the prescriptions first if needed, then re-enters with the list in place; if loading
     * yields no list, runnable never runs. The first prescription for this product decides the
     * outcome: none, or abnormally terminated, shows the no-prescription popup; present but not
     * yet reviewable shows the shipping message; otherwise runnable runs.
     */
    protected void checkCanReview(String productId, Runnable runnable) {
        if (TextUtils.isEmpty(productId)) return;

        if (prescriptions == null) {
            checkHaveBoughtRx(() -> checkCanReview(productId, runnable));
        } else {
            Prescription currentPrescription = null;
            for (Prescription prescription : prescriptions) {
                if (prescription.getProductId().equals(productId)) {
                    currentPrescription = prescription;
                    break;
                }
            }

            if (currentPrescription != null && !currentPrescription.isAbnormalTerminated()) {
                if (currentPrescription.canReviewOrView()) {
                    if (runnable != null) {
                        runnable.run();
                    }
                } else {
                    showNeedProductShippedPopup();
                }
            } else {
                showNoPrescriptionPopup();
            }
        }
    }

    /**
     * Returns when the fragment is detached; otherwise shows the popup for the current rxType,
     * anchored at rootView.
     */
    public void showNoPrescriptionPopup() {
        if (getContext() == null) {
            return;
        }

        NoPrescriptionPopup popupWindow = new NoPrescriptionPopup(getContext());
        popupWindow.setRxType(rxType);
        popupWindow.show(rootView);
    }

    public void showNeedProductShippedPopup() {
        // Shown when a prescription exists but canReviewOrView is still false.
        TrusperUtils.showAlertDialog("Thanks for ordering FaceRx! You can review the product once your order has shipped.", getContext());
    }

}
