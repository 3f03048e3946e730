/*
 * Shows a product's reviews as one scrolling list: a product card, a strip of photo reviews, a
 * reviews header with a sort button, pages of written reviews and, for some Rx types, a link to
 * another product's reviews. The fixed sections are views from the fragment layout that are
 * detached and given to the adapter as ItemData rows, while reviews are OrderItemComment objects.
 * Three requests (product details, a review page and image reviews) run in parallel and each
 * merges its rows into the shared data list, which getPriority's comparator keeps in section order
 * whatever order the responses arrive in. refresh resets the list, page and generation, load-more
 * advances the page, and the product card's write button asks the host fragment to check the
 * user's purchase before opening the review editor.
 */
package com.syvemex.truspertips.fragment.mp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxReviewVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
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
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.NoPrescriptionPopup;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment hosting the review list; initView must run before initData and setEvent, because both
 * use the holders, adapter and popup it creates.
 */
public class FaceRxProductReviewListFragment extends BasicFragment {

    protected BasicCommonAdapter adapter;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    /**
     * These holders wrap views inflated with the fragment layout rather than by the adapter, so
     * each holder keeps one view and it is reused as that section's row.
     */
    protected ProductVH productVH;
    protected PhotosVH photosVH;
    protected ReviewsHeaderVH reviewsHeaderVH;
    protected TextView reviewsLabel;

    /**
     * Marker rows whose tag picks the delegate registered in initView; getPriority, the item
     * decoration and addItem/removeItem compare against these exact instances.
     */
    protected ItemData productItemData = new ItemData("Products");
    protected ItemData photosItemData = new ItemData("Photos");
    protected ItemData reviewsHeaderItemData = new ItemData("Reviews");
    /**
     * Added only after the last review page has arrived and only for spot peel or private cream Rx
     * types.
     */
    protected ItemData recommendSpotCreamReviewItemData = new ItemData("See Spot");

    /**
     * Derived from productId in initData; it decides whether the spot-cream row is shown and is
     * passed to the purchase check and the no-prescription popup.
     */
    protected String rxType;
    protected String productId;
    protected Product product;

    protected TextView filterReviewButton;
    protected BottomMenuBasicPopupWindow filterPopup;

    /**
     * Mixed list of ItemData markers and OrderItemComment reviews; the adapter is built on this
     * same list, so each change here is followed by a notify call.
     */
    protected List data = new ArrayList<>();

    /**
     * Recomputed in updateProduct from the product's Rx type; when true the photos row is removed
     * and refresh skips the image review request.
     */
    protected boolean noPhotosMode;
    protected Handler mHandler = new Handler();

    private static final String SORT_BY_HELPFULNESS = "helpfulness";
    private static final String SORT_BY_CREATETIME = "createTime";
    /**
     * Zero-based review page; page 0 is requested without a "page" parameter.
     */
    protected int page = 0;
    // Incremented by refresh so that review responses for an earlier sort order are ignored.
    protected int reviewsGeneration = 0;
    /**
     * Value sent as "sortBy"; the filter menu replaces it with the tapped item's tag and triggers
     * a refresh.
     */
    protected String sortBy = SORT_BY_HELPFULNESS;

    /**
     * The inflated view is kept in rootView, where the findViewById calls in initView look for the
     * section layouts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_product_review_list, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        // The pull/load-more wrapper owns the RecyclerView, so the layout manager and decoration
        // go on the inner view.
        pullLoadMoreRecyclerView = findViewById(R.id.recycler);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        adapter = new BasicCommonAdapter(getContext(), data);

        pullLoadMoreRecyclerView.setFooterViewText("Load more reviews");
        pullLoadMoreRecyclerView.setItemAnimator(null);
        pullLoadMoreRecyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        productVH = new ProductVH(findViewById(R.id.product_layout));
        // Gives the product card a back-reference to this fragment, which its write button uses
        // for the purchase state, the popups and refresh.
        productVH.obj = this;
        photosVH = new PhotosVH(findViewById(R.id.photo_layout));
        reviewsHeaderVH = new ReviewsHeaderVH(findViewById(R.id.reviews_header_layout));
        // Kept as fragment fields because updateProduct and the sort menu update these header
        // views directly rather than through the adapter.
        filterReviewButton = reviewsHeaderVH.filter;
        reviewsLabel = reviewsHeaderVH.reviewsLabel;

        RecommendSpotCreamReviewVH recommendSpotCreamReviewVH = new RecommendSpotCreamReviewVH(
                findViewById(R.id.see_spot_cream_review_layout));

        // Section rows are matched by tag string and review rows by class, so any OrderItemComment
        // added to data is bound by FaceRxReviewVHD.
        adapter.register(productItemData.tag, new SimpleVHDelegate(productItemData.tag, productVH))
                .register(photosItemData.tag, new SimpleVHDelegate(photosItemData.tag, photosVH))
                .register(reviewsHeaderItemData.tag, new SimpleVHDelegate(reviewsHeaderItemData.tag, reviewsHeaderVH))
                .register(recommendSpotCreamReviewItemData.tag, new SimpleVHDelegate(
                        "Spot Reviews", recommendSpotCreamReviewVH))
                .register(OrderItemComment.class, new FaceRxReviewVHD());

        // A view that still has a parent cannot be added to another ViewGroup, so each section
        // view is taken out of the layout before the RecyclerView can show it as a row.
        detachFromRoot(productVH);
        detachFromRoot(photosVH);
        detachFromRoot(reviewsHeaderVH);
        detachFromRoot(recommendSpotCreamReviewVH);

        // Product and photo rows get a 20dp bottom gap, the header none and the spot-cream row
        // none above or below; review rows fall through to the base decoration.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(3) {
            @Override
            protected boolean handlePre(Rect outRect, int itemPosition, RecyclerView parent) {
                Object item = adapter.getItemData(itemPosition);
                if (item == productItemData || item == photosItemData) {
                    outRect.bottom = TrusperUtils.dip2px(getContext(), 20);
                    return true;
                } else if (item == reviewsHeaderItemData) {
                    outRect.bottom = 0;
                    return true;
                } else if (item == recommendSpotCreamReviewItemData) {
                    outRect.bottom = 0;
                    outRect.top = 0;
                    return true;
                }

                return super.handlePre(outRect, itemPosition, parent);
            }
        }.setHideBoundarySpace(true));

        filterPopup = new BottomMenuBasicPopupWindow(getContext());
        filterPopup.setTitleVisible(false);
        filterPopup.setButtonTextColor(0xFF0082FA);
        // The two arrays pair each label with its sort value; the menu click handler in setEvent
        // reads the value back from the tapped view's tag.
        filterPopup.setMenuItemsAndValues(new String[]{"Most Helpful", "Most Recent"},
                new String[]{SORT_BY_HELPFULNESS, SORT_BY_CREATETIME});
    }

    /**
     * Null-safe; a view already parented by a RecyclerView is left alone so a holder that is
     * already showing as a row is not pulled out of the list.
     */
    protected void detachFromRoot(BasicViewHolder vh) {
        if (vh != null) {
            View view = vh.itemView;
            ViewParent parent = view.getParent();
            if (parent != null && !(parent instanceof RecyclerView)) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * Ascending priority; Collections.sort is stable, so reviews, which all have priority 4, keep
     * the order the server returned them in across pages.
     */
    protected Comparator comparator = (o1, o2) -> getPriority(o1) - getPriority(o2);

    /**
     * Resulting order: product 0, photos 1, header 2, reviews 4, spot link 100, anything else -1.
     * The spot row is tested first because it is also an ItemData and indexOf would give it -1,
     * which would sort it to the top.
     */
    protected int getPriority(Object o) {
        if (o == recommendSpotCreamReviewItemData) {
            return 100;
        }

        if (o instanceof ItemData) {
            return Arrays.asList(productItemData, photosItemData, reviewsHeaderItemData).indexOf(o);
        }

        if (o instanceof OrderItemComment) {
            return 4;
        }

        return -1;
    }

    @Override
    protected void initData() {
        setTitle("Reviews");

        Bundle bundle = getArguments();
        if (bundle != null) {
            productId = bundle.getString(Constants.INTENT_PRODUCT_ID);
            product = TrusperUtils.unpackProduct(bundle, null);
        }

        if (product != null) {
            if (TextUtils.isEmpty(productId)) {
                productId = product.getId();
            }

            productVH.setData(product);
            updateProduct();
        }

        if (TextUtils.isEmpty(productId)) {
            finishInstantly();
            return;
        }

        // rxType comes from the product id rather than the product object, so it is known even
        // when no product was passed in the arguments.
        rxType = MuselyHelper.getRxTypeByProduct(productId, null);


        TrusperUtils.showEmptyProgress(getContext());
        refresh();
    }

    /**
     * A new row is appended, the whole list re-sorted and fully redrawn, so callers need not know
     * its position; a row already present is only rebound, which makes repeated calls from several
     * callbacks harmless.
     */
    protected void addItem(ItemData item) {
        if (item != null) {
            if (!data.contains(item)) {
                data.add(item);
                Collections.sort(data, comparator);
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemChanged(item);
            }
        }
    }

    /**
     * The index is read before removal so the adapter is told the position the row had; a row that
     * is not in the list is ignored.
     */
    protected void removeItem(ItemData item) {
        if (item != null) {
            int pos = data.indexOf(item);
            if (pos >= 0 && data.remove(item)) {
                adapter.notifyItemRemoved2(pos);
            }
        }
    }

    /**
     * Incrementing reviewsGeneration makes any review response still in flight from before this
     * call return without touching the cleared list, for example an older sort order arriving
     * after a newer one.
     */
    private void refresh() {
        data.clear();
        page = 0;
        reviewsGeneration++;

        // productItemData keeps its last product, so the card reappears at once while the details
        // request runs.
        addItem(productItemData);
        adapter.notifyDataSetChanged();
        getProductDetails();
        getProductReviews();
        // noPhotosMode here reflects the product known before this refresh.
        if (!noPhotosMode) {
            getProductImageReviews();
        }
    }

    @Override
    protected void setEvent() {
        // Debug-only long press on the title opens the all-in-one reviews screen with the same
        // arguments.
        setDebugTitleBarLongClick(view -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                    FaceRxProductReviewsAllInOneFragment.class, getArguments(), 0);
            return true;
        }, "New version");
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                // The page is incremented before the request and is rolled back if the request
                // fails, so the next pull retries that page.
                page++;
                getProductReviews();
            }
        });

        filterReviewButton.setOnClickListener(v -> {
            if (filterPopup != null) {
                filterPopup.showDialog(v);
            }
        });

        // Only TextView menu items are handled; the button label always takes the item's text, but
        // a refresh happens only when the item carries a String tag.
        filterPopup.setMenuClickListener(view -> {
            if (view instanceof TextView) {
                filterPopup.dismiss();
                TextView textView = (TextView) view;
                String name = textView.getText().toString();
                filterReviewButton.setText(name);
                if (view.getTag() instanceof String) {
                    sortBy = (String) view.getTag();
                    TrusperUtils.showEmptyProgress(getContext());
                    refresh();
                }
            }
        });

        // Only review rows react to clicks; their details screen receives the latest product from
        // getProductDetails.
        adapter.setOnItemClickLitener((v, position) -> {
            Object itemData = adapter.getItemData(position);
            if (itemData instanceof OrderItemComment) {
                IntentManager.FaceRx.viewFaceRxProductReviewDetails(getContext(), (OrderItemComment) itemData,
                        product, null, 0);
            }
        });
    }

    /**
     * Called with the product from the arguments and again when the details response arrives, so
     * each step has to tolerate being repeated, which addItem and removeItem do.
     */
    private void updateProduct() {
        if (product != null) {
            noPhotosMode = MuselyHelper.isPrivateCreamType(product.getRxType());

            setTitle(product.getName() + " Reviews");
            productItemData.data = product;
            addItem(productItemData);

            if (noPhotosMode) {
                removeItem(photosItemData);
            }

            // The label is reset first so a product whose count drops to zero shows plain
            // "Reviews"; with a count of 12 and the config flag on it reads "Reviews (12)".
            reviewsLabel.setText("Reviews");
            int reviewsCount = product.getReviewCommentsCount();
            if (reviewsCount > 0 && AppConfigHelper.needShowProductReviewsNumber()) {
                String reviewFormat = "Reviews (%d)";
                reviewsLabel.setText(String.format(reviewFormat, reviewsCount));
            }
        }
    }

    /**
     * A successful response replaces product and reapplies it to the list; a payload that is not a
     * Product is ignored, and a failure shows an error dialog.
     */
    private void getProductDetails() {
        ApiFactory.getTeashopApi(ProductApiService.class).getProductDetail(productId, null).enqueue(
                new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult responseResult, Object obj) {
                        if (obj instanceof Product) {
                            product = (Product) obj;
                            updateProduct();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult responseResult, Object obj) {
                        super.onFailed(responseResult, obj);
                        TrusperUtils.showApiFailedDialog(getContext(), "Product not exist.", responseResult);
                    }
                });
    }

    /**
     * Requests the review page at page with pageSize entries in the current sort order; the page
     * and generation are copied so the callbacks judge the request they belong to, not the fields
     * as they are later.
     */
    private void getProductReviews() {
        Map<String, String> params = new HashMap<>();
        if (page > 0) {
            params.put("page", String.valueOf(page));
        }
        params.put("size", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(sortBy)) {
            params.put("sortBy", sortBy);
        }

        final int requestPage = page;
        final int generation = reviewsGeneration;
        ApiFactory.getTeashopApi(ProductApiService.class).getProductReviews(productId, params).enqueue(
                new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult responseResult, Object obj) {
                        super.onSucceed(responseResult, obj);
                        // Stale response from before the latest refresh; dropping it avoids mixing
                        // reviews from two sort orders or duplicating page 0.
                        if (generation != reviewsGeneration) {
                            return;
                        }
                        if (obj instanceof Comments) {
                            Comments comments = (Comments) obj;
                            List<OrderItemComment> currentData = comments.getData();
                            // An empty page adds nothing, and the header row only appears once at
                            // least one review has arrived.
                            if (currentData != null && !currentData.isEmpty()) {
                                data.addAll(currentData);

                                Collections.sort(data, comparator);
                                adapter.notifyDataSetChanged();

                                addItem(reviewsHeaderItemData);
                            }

                            // A full page means more may follow: with a pageSize of 10, 10 results
                            // enable load-more and 7 end the list and may add the spot link.
                            if (currentData != null && currentData.size() >= pageSize) {
                                pullLoadMoreRecyclerView.setHasMore(true);
                            } else {
                                pullLoadMoreRecyclerView.setHasMore(false);
                                if (MuselyHelper.isSpotPeelType(rxType) || MuselyHelper.isPrivateCreamType(rxType)) {
                                    addItem(recommendSpotCreamReviewItemData);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult responseResult, Object obj) {
                        super.onFailed(responseResult, obj);
                        // Rolls back a failed load-more: page 2 failing returns page to 1. If a
                        // refresh has meanwhile reset page to 0, the values differ and nothing
                        // changes.
                        if (requestPage > 0 && page == requestPage) {
                            page--;
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult responseResult, Object obj) {
                        // Ends the progress shown by initData, the sort menu or a submitted
                        // review, and stops the pull or load-more indicator.
                        TrusperUtils.dismissProgress();
                        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    /**
     * Asks for four photo reviews, matching PhotosVH.maxCount, always sorted by helpfulness
     * whatever sortBy holds.
     */
    private void getProductImageReviews() {
        Map<String, String> params = new HashMap<>();
        params.put("size", String.valueOf(4));
        params.put("sortBy", SORT_BY_HELPFULNESS);

        ApiFactory.getTeashopApi(ProductApiService.class).getProductImageReviews(productId, params).enqueue(
                new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult responseResult, Object obj) {
                        super.onSucceed(responseResult, obj);
                        if (obj instanceof ProductImageReviews) {
                            ProductImageReviews productImageReviews = (ProductImageReviews) obj;

                            // noPhotosMode may have changed while the request was pending, so it
                            // is checked again here.
                            if (!noPhotosMode) {
                                photosItemData.data = productImageReviews;
                                addItem(photosItemData);
                            } else {
                                photosItemData.data = null;
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult responseResult, Object obj) {
                        super.onFinish(responseResult, obj);

                        // The photos row stays only when it holds a non-empty image list;
                        // otherwise, including after a failed request, it is removed.
                        boolean hasPhotos = false;
                        if (photosItemData.data != null && photosItemData.data instanceof ProductImageReviews) {
                            List<ImageReview> imageList = ((ProductImageReviews) photosItemData.data).getImageList();
                            hasPhotos = imageList != null && !imageList.isEmpty();
                        }

                        if (!hasPhotos) {
                            removeItem(photosItemData);
                        }
                    }
                });
    }

    /**
     * null means the purchase has not been checked yet; true or false caches the result so later
     * taps on the write button skip the network check.
     */
    protected Boolean hasBoughtRxProduct = null;
    protected boolean canReview = true;

    /**
     * runnable runs only when the user may review; the first LoginRunnable receives the user's
     * prescriptions through obj and the second handles the case where no purchase was found.
     */
    protected void checkHaveBoughtRx(Runnable runnable) {
        TrusperUtils.showEmptyProgress(getContext(), true);

        // 检查用户有无买过面诊处方
        MuselyHelper.checkHaveBoughtRxProduct((BasicActivity) getActivity(), rxType, new LoginRunnable() {
            @Override
            public void run() {
                // Prefers the first prescription that is not closed, and otherwise takes the first
                // in the list; with no prescriptions canReview keeps its current value.
                Prescription currentRx = null;
                if (obj instanceof List) {
                    List<Prescription> prescriptionList = (List<Prescription>) obj;
                    for (Prescription rx : prescriptionList) {
                        if (!rx.isClosed()) {
                            currentRx = rx;
                            break;
                        }
                    }

                    if (currentRx == null && !prescriptionList.isEmpty()) {
                        currentRx = prescriptionList.get(0);
                    }
                }

                hasBoughtRxProduct = true;
                boolean canceledOrder = false;
                if (currentRx != null) {
                    canReview = currentRx.canReviewOrView();
                    canceledOrder = currentRx.isAbnormalTerminated();
                }

                if (canReview) {
                    if (runnable != null) {
                        runnable.run();
                    }
                } else {
                    // A prescription that ended abnormally is treated as no purchase, so later
                    // taps show the no-prescription popup straight away.
                    if (canceledOrder) {
                        hasBoughtRxProduct = false;
                        showNoPrescriptionPopup();
                    } else {
                        showNeedProductShippedPopup();
                    }
                }
            }
        }, new LoginRunnable() {
            @Override
            public void run() {
                hasBoughtRxProduct = false;
                showNoPrescriptionPopup();
            }
        });
    }

    /**
     * Does nothing once the fragment has no context; the popup is anchored to the list view.
     */
    public void showNoPrescriptionPopup() {
        if (getContext() == null) {
            return;
        }

        NoPrescriptionPopup noPrescriptionPopup = new NoPrescriptionPopup(getContext());
        noPrescriptionPopup.setRxType(rxType);
        noPrescriptionPopup.show(pullLoadMoreRecyclerView);
    }

    public void showNeedProductShippedPopup() {
        TrusperUtils
                .showAlertDialog("Thanks for ordering FaceRx! You can review the product once your order has shipped.",
                        getContext());
    }

    /**
     * Thumbnail strip for up to maxCount photo reviews; "see all" passes the whole
     * ProductImageReviews to the photos screen.
     */
    public static class PhotosVH extends BasicViewHolder<ProductImageReviews> {
        public LinearLayout photosContainer;
        public TextView seeAllPhotosButton;

        public int maxCount = 4;
        private List<String> images = new ArrayList<>();
        private ArrayList<String> reviewIds = new ArrayList<>();

        public PhotosVH(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            photosContainer = findViewById(R.id.photos);
            seeAllPhotosButton = findViewById(R.id.see_all_photos);

            seeAllPhotosButton.setOnClickListener((v) -> {
                if (mData != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("productImageReviews", (Serializable) mData);
                    bundle.putString(Constants.INTENT_PRODUCT_ID, mData.getProductId());
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                            FaceRxProductReviewPhotosFragment.class, bundle, 0);
                }
            });
        }

        @Override
        public void setData(ProductImageReviews data) {
            super.setData(data);

            // The container is rebuilt on each bind, and the holder hides itself when no thumbnail
            // was added.
            photosContainer.removeAllViews();
            if (data != null) {
                List<ImageReview> imageList = data.getImageList();
                if (imageList != null && !imageList.isEmpty()) {
                    images.clear();
                    reviewIds.clear();
                    // With 6 images and maxCount 4 only the first 4 are shown; reviewIds keeps
                    // each non-empty id once in display order, so ids a, a, b, c give [a, b, c].
                    int count = imageList.size() > maxCount ? maxCount : imageList.size();
                    for (int i = 0; i < count; i++) {
                        ImageReview imageReview = imageList.get(i);
                        images.add(imageReview.getImage());
                        String reviewId = imageReview.getReviewId();
                        if (!TextUtils.isEmpty(reviewId) && !reviewIds.contains(reviewId)) {
                            reviewIds.add(reviewId);
                        }

                        addImageView(imageReview, i);
                    }
                }
            }

            setVisibility(photosContainer.getChildCount() <= 0 ? View.GONE : View.VISIBLE);
        }

        /**
         * Each thumbnail is a square with side (screen width − 80dp) / 4 plus a 10dp right margin;
         * on a 1080px screen where 80dp is 240px the side is 210px.
         */
        protected void addImageView(ImageReview imageReview, int index) {
            int space =
                    (getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(),
                            80)) / 4;
            RoundImageView imageView = new RoundImageView(getContext());
            int radius = TrusperUtils.dip2px(getContext(), 5);
            imageView.setRound(radius, radius);
            imageView.setRoundAll(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(space, space);
            layoutParams.rightMargin = TrusperUtils.dip2px(getContext(), 10);
            photosContainer.addView(imageView, layoutParams);

            TaImageLoader.load2(getContext(), imageReview.getImage(), imageView);
            imageView.setOnClickListener((v) -> {
                clickPhotoView(imageReview, index);
            });
        }

        /**
         * The details screen receives the tapped review, its image URL as the starting image, and
         * the review ids collected by the last setData.
         */
        protected void clickPhotoView(ImageReview imageReview, int position) {
            if (imageReview != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("imageReview", imageReview);
                bundle.putSerializable("reviewIds", reviewIds);
                bundle.putString("initImageUrl", imageReview.getImage());
                IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                        FaceRxProductPhotoReviewDetailsFragment.class, bundle, 0);
            }
        }
    }

    /**
     * Product card with rating, summary and the write/see-my-review buttons; obj holds the host
     * fragment, set in initView.
     */
    private static class ProductVH extends BasicViewHolder<Product> {
        public ImageView imageView;
        public TextView nameView;
        public TextView detailView;
        public TextView detailMoreView;

        public RatingBar ratingBar;
        public TextView scoreLabel;
        public TextView reviewsCountLabel;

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
            detailMoreView = findViewById(R.id.detail_more);

            ratingBar = findViewById(R.id.rating_star);
            scoreLabel = findViewById(R.id.score_label);
            reviewsCountLabel = findViewById(R.id.reviews_label_count);

            writeReviewButton = findViewById(R.id.write_review);
            seeMyReviewButton = findViewById(R.id.see_my_review);

            // for debug mode
            if (DebugTools.shouldShowDebugTool()) {
                // Debug option that opens the editor without the login and purchase checks.
                DebugTools.setViewDebug(writeReviewButton, v -> {
                    go2AddEditReview();
                }, "Review without check");
                DebugTools.setViewDebug(nameView, (v) -> {
                    // Flips a static flag on the review view holder class, so it affects every
                    // review row, not just this screen.
                    FaceRxReviewVHD.FaceRxReviewViewHolder.noPhotosForPrivate ^= true;
                    TrusperUtils.showDebugToast(
                            (FaceRxReviewVHD.FaceRxReviewViewHolder.noPhotosForPrivate ? "No" : "Show")
                                    + " Private photos");
                }, "Toggle show private photos");
            }

            writeReviewButton.setOnClickListener((v) -> {
                if (MuselyHelper.loginIntercept(getContext(), v)) {
                    return;
                }

                // The purchase check applies only to creating a review for a prescription product;
                // editing an existing review goes straight to the editor.
                if (mData != null) {
                    if (myReview == null && mData.isPrescriptionType()
                            && this.obj instanceof FaceRxProductReviewListFragment) {
                        FaceRxProductReviewListFragment fragment = (FaceRxProductReviewListFragment) this.obj;
                        if (fragment.hasBoughtRxProduct == null) {
                            // After the check succeeds the button clicks itself again;
                            // hasBoughtRxProduct is then set, so the second pass reaches the
                            // editor or a popup instead of checking again.
                            fragment.checkHaveBoughtRx(() -> v.performClick());
                            return;
                        } else if (!fragment.hasBoughtRxProduct) {
                            fragment.showNoPrescriptionPopup();
                            return;
                        } else if (!fragment.canReview) {
                            fragment.showNeedProductShippedPopup();
                            return;
                        }
                    }

                    go2AddEditReview();
                }
            });

            seeMyReviewButton.setOnClickListener((v) -> {
                if (MuselyHelper.loginIntercept(getContext(), v)) {
                    return;
                }

                // Requires both a bound product and the user's own review, which setData reads
                // from the product.
                if (mData != null && myReview != null) {
                    IntentManager.FaceRx.viewFaceRxProductReviewDetails(getContext(), myReview, mData, null, 0);
                }
            });
        }

        /**
         * When the host is a BasicActivity, a result callback for request code 1000 is registered
         * and the editor is launched from that activity, so the result comes back to it; on
         * RESULT_OK the returned message, or "Review submitted." when it is absent or empty, is
         * shown and the list refreshes after OK.
         */
        protected void go2AddEditReview() {
            Bundle bundle = new Bundle();
            Context context = getContext();
            if (obj instanceof BasicFragment) {
                FragmentActivity activity = ((BasicFragment) obj).getActivity();
                if (activity instanceof BasicActivity) {
                    BasicActivity basicActivity = (BasicActivity) activity;
                    basicActivity.addOnActivityResultCallback(1000, (requestCode, resultCode, data) -> {
                        if (resultCode == Activity.RESULT_OK) {
                            String message = "Review submitted.";
                            if (data != null) {
                                message = data.getStringExtra("message");
                                if (TextUtils.isEmpty(message)) {
                                    message = "Review submitted.";
                                }
                            }

                            TrusperUtils.showAlertDialog(getContext(), "", message, "OK",
                                    which -> {
                                        if (obj instanceof FaceRxProductReviewListFragment) {
                                            TrusperUtils.showEmptyProgress(getContext());
                                            FaceRxProductReviewListFragment fragment =
                                                    ((FaceRxProductReviewListFragment) obj);
                                            fragment.refresh();
                                        }
                                    });
                        }
                    });
                    context = basicActivity;
                }
            }

            IntentManager.FaceRx.addEditFaceRxProductReview(context, myReview, mData, bundle, 1000);
        }

        @Override
        public void setData(Product data) {
            super.setData(data);

            // Both buttons are hidden first so rebinding a different product cannot leave a
            // previous product's buttons visible.
            writeReviewButton.setVisibility(View.GONE);
            seeMyReviewButton.setVisibility(View.GONE);

            if (data != null) {
                nameView.setText(data.getName());
                detailView.setText(data.getDescription());

                TaImageLoader.load2(getContext(), data.getImg(), imageView);
                setScore(data.getProductScore(), data.getReviewsCount());

                myReview = data.getMyReview();
                // The write button shows when the product is reviewable or the user already has a
                // review, reading "Edit My Review" in the second case.
                if (data.isReviewable() || myReview != null) {
                    writeReviewButton.setVisibility(View.VISIBLE);
                    if (myReview != null) {
                        writeReviewButton.setText("Edit My Review");
                    } else {
                        writeReviewButton.setText("Create A Review");
                    }
                }

                seeMyReviewButton.setVisibility(myReview != null ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Adapter rows hand over the ItemData wrapper; its Product payload is unwrapped so setData
         * gets the product itself.
         */
        @Override
        public void setWrapperData(Object data, int position) {
            if (data instanceof ItemData && ((ItemData) data).data instanceof Product) {
                setData((Product) ((ItemData) data).data, position);
            } else {
                super.setWrapperData(data, position);
            }
        }

        /**
         * %.1f rounds half up in the default locale, so a score of 4.25 reads "4.3 out of 5"; the
         * count is formatted by TrusperUtils.formatNumber.
         */
        public void setScore(double score, int reviewsCount) {
            ratingBar.setRating((float) score);

            String scoreLabelFormat = "%.1f out of 5";
            scoreLabel.setText(String.format(scoreLabelFormat, score));

            String reviewsLabelFormat = "(%s ratings)";
            String reviewsLabel = String.format(reviewsLabelFormat, TrusperUtils.formatNumber(reviewsCount));
            reviewsCountLabel.setText(reviewsLabel);

            ratingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the sort button and reviews label, which the fragment updates directly.
     */
    public static class ReviewsHeaderVH extends BasicViewHolder<Object> {
        public TextView filter;
        public TextView reviewsLabel;

        public ReviewsHeaderVH(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            filter = findViewById(R.id.filter);
            reviewsLabel = findViewById(R.id.reviews_label);
        }
    }


    /**
     * Link row whose tap opens the reviews of the product id from app config, and does nothing
     * when that id is empty.
     */
    public static class RecommendSpotCreamReviewVH extends BasicViewHolder<Object> {
        public TextView seeSpotCreamReview;


        public RecommendSpotCreamReviewVH(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            seeSpotCreamReview = findViewById(R.id.see_spot_cream_review);

            seeSpotCreamReview.setOnClickListener((v) -> {
                String seeSpotReviewId = AppConfigHelper.getSpotRxProductId();
                if (!TextUtils.isEmpty(seeSpotReviewId)) {
                    IntentManager.FaceRx.viewFaceRxProductReviewsByProductId(getContext(), seeSpotReviewId, null, 0);
                }
            });
        }
    }
}
