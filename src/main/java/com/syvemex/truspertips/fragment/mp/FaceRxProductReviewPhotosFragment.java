/*
 * Shows a product's review photos in a three-column grid that pages in 20 photos at a time, with
 * pull-to-refresh and load-more, and opens a photo detail screen when a photo is tapped. The root
 * view is built in code; initView creates the adapter and grid, initData resolves the product id
 * and starts the first request, and setEvent attaches the click and paging listeners, which relies
 * on the adapter already existing. The shared data list backs the grid, each response appends to
 * it, and page records the last page requested. Each cell is a square, rounded image view supplied
 * by the nested delegate.
 */
package com.syvemex.truspertips.fragment.mp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.ImageReview;
import com.syvemex.truspertips.model.marketplace.ProductImageReviews;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.AspectRatioRoundImageView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceRxProductReviewPhotosFragment extends BasicFragment {
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    protected BasicCommonAdapter adapter;
    /**
     * Passed to the adapter in initView; every change to it is followed by a matching notify call
     * so the grid stays in step.
     */
    protected List data = new ArrayList();

    protected String productId;
    protected ProductImageReviews productImageReviews;

    /**
     * Zero means the first page. Load-more increments it, refresh resets it, and a failed
     * load-more rolls it back.
     */
    protected int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the container's context, so this assumes a non-null container.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(container.getContext());
        pullLoadMoreRecyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = pullLoadMoreRecyclerView;
        rootView.setBackgroundColor(getContext().getResources().getColor(R.color.page_background_color));
        int padding = TrusperUtils.dip2px(container.getContext(), 20);
        rootView.setPadding(padding, padding, padding, padding);
        return rootView;
    }

    @Override
    protected void initView() {
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        adapter = new BasicCommonAdapter(getContext(), data);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 10)));
        pullLoadMoreRecyclerView.setFooterViewText("Load more photos");
        pullLoadMoreRecyclerView.setNoResultsText("No photos yet.");

        // Registers the photo delegate so ImageReview items in data are drawn as photo cells.
        SimpleVHDelegate vhDelegate = new ReviewPhotoVHD("Photos");
        adapter.register(ImageReview.class, vhDelegate);
    }

    @Override
    protected void initData() {
        setTitle("All photos");
        Bundle arguments = getArguments();
        if (arguments != null) {
            productId = arguments.getString(Constants.INTENT_PRODUCT_ID);
            productImageReviews = (ProductImageReviews) arguments.getSerializable("productImageReviews");
        }
        // An id passed in the arguments wins; the serialized reviews object supplies the id only
        // when the argument is missing or empty.
        if (productImageReviews != null && TextUtils.isEmpty(productId)) {
            productId = productImageReviews.getProductId();
        }
        // With no product id there is nothing to request, so the screen closes at once.
        if (TextUtils.isEmpty(productId)) {
            finishInstantly();
            return;
        }
        // This progress indicator is dismissed in the request's onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        getProductImageReviews();
    }

    @Override
    protected void setEvent() {
        adapter.setOnItemClickLitener((view, position) -> {
            // Guards against stale positions from a click that arrives after the list has changed.
            if (position < 0 || position >= data.size()) {
                return;
            }
            Object o = adapter.getItemData(position);
            if (o instanceof ImageReview) {
                Bundle bundle = new Bundle();
                ImageReview imageReview = (ImageReview) o;
                bundle.putSerializable("imageReview", imageReview);
                // Collects review ids from all loaded photos in order, skipping empty ids and
                // duplicates. For example, photos from reviews A, A and B give [A, B], because a
                // review with several photos contributes its id only once.
                ArrayList<String> reviewIds = new ArrayList<>();
                for (Object od : data) {
                    if (od instanceof ImageReview) {
                        String reviewId = ((ImageReview) od).getReviewId();
                        if (!TextUtils.isEmpty(reviewId) && !reviewIds.contains(reviewId)) {
                            reviewIds.add(reviewId);
                        }
                    }
                }
                bundle.putSerializable("reviewIds", reviewIds);
                bundle.putString("initImageUrl", imageReview.getImage());
                // The tapped review, the id list and the tapped photo's URL all travel in the
                // bundle, with request code 0.
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxProductPhotoReviewDetailsFragment.class, bundle, 0);
            }
        });
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request and is rolled back if the
                // request fails.
                page++;
                getProductImageReviews();
            }
        });
    }

    /**
     * Resetting page and clearing the list before requesting makes the first page replace the old
     * contents instead of appending to them.
     */
    protected void refresh() {
        page = 0;
        data.clear();
        adapter.notifyDataSetChanged();
        getProductImageReviews();
    }

    private void getProductImageReviews() {
        Map<String, String> params = new HashMap<>();
        // Page 0 sends no page parameter; later pages send their number.
        if (page > 0) {
            params.put("page", String.valueOf(page));
        }
        // The page size of 20 must match the threshold in onSucceed that decides whether more
        // pages exist.
        params.put("size", String.valueOf(20));
        params.put("sortBy", "helpfulness");
        // Captures the page this request is for, so that onFinish can tell whether a refresh or
        // another load-more has since changed page.
        final int requestPage = page;
        ApiFactory.getTeashopApi(ProductApiService.class).getProductImageReviews(productId, params)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            // Set only in onSucceed; onFinish reads it to decide whether to roll back page.
            private boolean succeeded;

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                super.onSucceed(result, data);
                succeeded = true;
                if (data instanceof ProductImageReviews) {
                    ProductImageReviews productImageReviews = (ProductImageReviews) data;
                    List<ImageReview> imageList = productImageReviews.getImageList();
                    if (imageList != null && !imageList.isEmpty()) {
                        // The start index is taken before addAll so the insert notification covers
                        // exactly the new items. For example, with 20 loaded and 20 new, rows 20
                        // to 39 are inserted.
                        int startIndex = FaceRxProductReviewPhotosFragment.this.data.size();
                        FaceRxProductReviewPhotosFragment.this.data.addAll(imageList);
                        FaceRxProductReviewPhotosFragment.this.adapter.notifyItemRangeInserted(startIndex, imageList.size());
                    }
                    // A short or missing page marks the end. A full page of 20 keeps load-more
                    // enabled even if the next page turns out to be empty.
                    if (imageList == null || imageList.size() < 20) {
                        FaceRxProductReviewPhotosFragment.this.pullLoadMoreRecyclerView.setHasMore(false);
                    } else {
                        FaceRxProductReviewPhotosFragment.this.pullLoadMoreRecyclerView.setHasMore(true);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                super.onFinish(result, data);
                // Only a failed load-more is undone, and only while page still equals the page it
                // requested. For example, if page 2 fails, page returns to 1; if a refresh has
                // meanwhile reset page to 0, it is left alone. A failed first page is never
                // decremented.
                if (!succeeded && requestPage > 0 && page == requestPage) {
                    page--;
                }
                TrusperUtils.dismissProgress();
                FaceRxProductReviewPhotosFragment.this.pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                // After every response the no-results view is shown exactly when nothing has been
                // loaded.
                FaceRxProductReviewPhotosFragment.this.pullLoadMoreRecyclerView.getNoResultsView().setVisibility(FaceRxProductReviewPhotosFragment.this.data.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Creates the grid cells for ImageReview items; each cell's view is the image view itself,
     * with no wrapping layout.
     */
    private static class ReviewPhotoVHD extends SimpleVHDelegate {
        public ReviewPhotoVHD(String viewType) {
            super(viewType);
        }

        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            return new ReviewPhotoVH(parent.getContext());
        }

        public static class ReviewPhotoVH extends BasicViewHolder<ImageReview> {
            public AspectRatioRoundImageView imageView;

            public ReviewPhotoVH(View view) {
                super(view);
            }

            public ReviewPhotoVH(Context context) {
                this(new AspectRatioRoundImageView(context));
            }

            @Override
            public void initView(View v) {
                imageView = (AspectRatioRoundImageView) v;
                // An aspect ratio of 1 keeps each cell square at whatever width the grid column
                // gives it.
                imageView.setAspectRadio(1f);
                int radius = TrusperUtils.dip2px(getContext(), 5);
                imageView.setRound(radius, radius);
                imageView.setRoundAll(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(lp);
                forceUpdateData = false;
            }

            @Override
            public void setData(ImageReview item) {
                super.setData(item);
                if (item != null) {
                    // Loads the photo's image URL into this cell's image view.
                    TaImageLoader.load2(getContext(), item.getImage(), imageView);
                }
            }
        }
    }
}
