/*
 * Shows the photos of one product review at a time in a swipeable pager above that review's text,
 * with arrows that step through the photos and then on into the neighbouring reviews named in a
 * review-ID list from the arguments. Control runs from initData to updateData, either directly or
 * after a fetch, and then to updateImage. When the arrows push position past either end of the
 * photo list, updateImage hands off to showNextReview, which loads the neighbouring review and
 * re-enters updateData. Reviews are cached in memory by ID, so revisiting one skips the network.
 * Tapping a photo opens a full-screen browser.
 */
package com.syvemex.truspertips.fragment.mp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxReviewVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.ImageReview;
import com.syvemex.truspertips.model.marketplace.OrderItemComment;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.photoview.HackyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceRxProductPhotoReviewDetailsFragment extends BasicFragment {

    /**
     * Arrow views whose visibility updateArrows keeps in step with whether a previous or next
     * photo or review exists.
     */
    protected View left, right;
    /**
     * Wider tap targets that forward a click to their arrow only while that arrow is visible.
     */
    protected View leftArea, rightArea;
    protected HackyViewPager photoViewPager;
    protected PagerAdapter photoAdapter;

    protected FaceRxReviewVHD.FaceRxReviewViewHolder reviewVH;

    protected ImageReview imageReview;
    protected OrderItemComment myReview;
    /**
     * Review cache keyed by review ID. updateData fills it and getProductReviewDetails reads it.
     * Entries are never removed while the fragment lives.
     */
    protected HashMap<String, OrderItemComment> reviews = new HashMap<>();
    /**
     * Photos of the review currently shown. While it is null the adapter reports zero pages.
     */
    private List<ImageReview> imageList;
    /**
     * Index into imageList. It may briefly be -1 or equal to the list size, which means "move to
     * the previous or next review"; updateImage and updateData resolve this.
     */
    protected int position = 0;

    /**
     * Consumed once: updateData moves to the photo with this URL and then clears the field, so
     * later reviews are not searched for it.
     */
    private String initImageUrl;
    private List<String> reviewIds;
    /**
     * Index of the current review in reviewIds. It is recomputed from the review's ID in
     * updateImage, and indexOf gives -1 when the ID is absent.
     */
    protected int reviewIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_product_photo_review_details, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        // The review holder has its detail link disabled and shows the full text, because this
        // screen is already the detail view.
        reviewVH = new FaceRxReviewVHD.FaceRxReviewViewHolder(findViewById(R.id.review_layout));
        reviewVH.setDisableDetail(true);
        reviewVH.showReviewAll = true;

        photoViewPager = (HackyViewPager) findViewById(R.id.image_view_pager);
        left = findViewById(R.id.left);
        right = findViewById(R.id.right);
        leftArea = findViewById(R.id.left_area);
        rightArea = findViewById(R.id.right_area);

        // Each page is a new full-size ImageView that loads its photo from imageList and opens the
        // browser on tap.
        photoAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                if (imageList != null)
                    return imageList.size();
                return 0;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(mLayoutParams);
                imageView.setOnClickListener(v -> clickPhoto());

                // The bounds check leaves the page blank if imageList changed size before the
                // pager asked for this position.
                if (imageList != null && position >= 0 && position < imageList.size()) {
                    ImageReview imageReview = imageList.get(position);
                    if(null != imageReview){
                        TaImageLoader.load2(getContext(), imageReview.getImage(), imageView);
                    }
                }
                // The same view must be added and returned, because isViewFromObject matches pages
                // by identity.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

        };
        photoViewPager.setAdapter(photoAdapter);
    }

    @Override
    protected void initData() {
        setTitle("Photos");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Either myReview or imageReview must be present. reviewIds and initImageUrl are
            // optional.
            myReview = (OrderItemComment) bundle.getSerializable("myReview");
            imageReview = (ImageReview) bundle.getSerializable("imageReview");
            reviewIds = (ArrayList<String>) bundle.getSerializable("reviewIds");
            initImageUrl = bundle.getString("initImageUrl");
        }

        // With neither a review nor an image entry there is nothing to load, so the screen closes.
        if (myReview == null && imageReview == null) {
            finishInstantly();
            return;
        }

        // A full review is shown at once. Otherwise the review is loaded by the ID that the image
        // entry carries.
        if (myReview != null) {
            updateData();
        } else {
            getProductReviewDetails(imageReview.getReviewId());
        }
    }

    protected void updateData() {
        if (myReview != null) {
            // Caching here also covers reviews that came from the arguments or from the network.
            addReviewToCache(this.myReview.getId(), myReview);

            reviewVH.setData(myReview);
            // The review's own thumbnail strip is hidden because the pager above already shows
            // those photos.
            reviewVH.imagesLayout.setVisibility(View.GONE);
            imageList = myReview.getImageList();
            // Setting the adapter again makes the pager re-read the page count after imageList has
            // been replaced.
            photoViewPager.setAdapter(photoAdapter);

            // Without a target URL, position -1 (set when moving back) becomes the last photo. For
            // example, with 4 photos it becomes 3, and with none it becomes 0.
            if (TextUtils.isEmpty(initImageUrl)) {
                if (position < 0) {
                    if (imageList == null || imageList.isEmpty()) {
                        position = 0;
                    } else {
                        position = imageList.size() - 1;
                    }
                }
            } else {
                // The match ignores case. If no photo matches, position and initImageUrl stay
                // unchanged.
                if (imageList != null) {
                    for (int i = 0; i < imageList.size(); i++) {
                        if (initImageUrl.equalsIgnoreCase(imageList.get(i).getImage())) {
                            this.position = i;
                            initImageUrl = "";
                            break;
                        }
                    }
                }
            }

            this.updateImage();
        }
    }

    protected void updateImage() {
        if (imageList == null || imageList.isEmpty())
            return;

		// reviewIndex must be current before updateArrows uses it.
		if (reviewIds != null && myReview != null) {
			String id = myReview.getId();
			reviewIndex = reviewIds.indexOf(id);
		}

        updateArrows();

        // Example: with 3 photos at index 2, pressing right makes position 3, which is beyond the
        // last index, so the next review is requested.
        if (position >= 0 && position < imageList.size()) {
            photoViewPager.setCurrentItem(position);
        } else if (position < 0) {
            showNextReview(false);
        } else if (position >= imageList.size()) {
            showNextReview(true);
        }
    }

    protected void updateArrows() {
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        // The left arrow is hidden only on the first photo of the first listed review. The right
        // arrow is hidden only on the last photo when no later review exists, for instance
        // position 2 of 3 with reviewIndex 4 of 5 IDs.
        if (position <= 0 && reviewIndex <= 0) {
            left.setVisibility(View.GONE);
        } else {
            left.setVisibility(View.VISIBLE);
        }
        if (position >= imageList.size() - 1 && (reviewIds == null || reviewIndex >= reviewIds.size() - 1)) {
            right.setVisibility(View.GONE);
        } else {
            right.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Moves reviewIndex one step and sets position for the review to come: 0 when going forward,
	 * -1 when going back. The fetch happens only while the new index stays within the list.
	 */
	protected void showNextReview(boolean isAdd) {
        if (reviewIds == null || reviewIds.isEmpty()) {
            return;
        }

        if (isAdd) {
            reviewIndex++;
            position = 0;
        } else {
            reviewIndex--;
            // -1 makes updateData jump to the last image of the previous review
            position = -1;
        }
        if (reviewIndex >= 0 && reviewIndex < reviewIds.size()) {
            String id = reviewIds.get(reviewIndex);
            getProductReviewDetails(id);
        }
    }

    @Override
    protected void setEvent() {
        // The arrows only shift position by one and leave it to updateImage to decide between
        // turning the page and changing the review.
        left.setOnClickListener(v -> {
            position--;
            updateImage();
        });
        right.setOnClickListener(v -> {
            position++;
            updateImage();
        });

        leftArea.setOnClickListener(v -> {
            if (left.getVisibility() == View.VISIBLE) {
                left.performClick();
            }
        });
        rightArea.setOnClickListener(v -> {
            if (right.getVisibility() == View.VISIBLE)
                right.performClick();
        });
        // Swipes update position and the arrows but never call updateImage, so swiping alone stays
        // within the current review.
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                FaceRxProductPhotoReviewDetailsFragment.this.position = position;
                updateArrows();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    protected void getProductReviewDetails(String reviewId) {
        // On a cache hit the review is shown synchronously, with no progress indicator and no
        // request.
        OrderItemComment review = getCacheReview(reviewId);
        if (null != review) {
            myReview = review;
            updateData();
            return;
        }

        TrusperUtils.showEmptyProgress(getContext());
        HashMap<String, String> params = new HashMap<String, String>();
        ProductApiService api = ApiFactory.getTeashopApi(ProductApiService.class);

        BasicHttpResultResponseCallback callback = new BasicHttpResultResponseCallback(getFragment()) {

            @Override
            public void onSucceed(HttpResponseResult result, Object model) {
                super.onSucceed(result, model);
                // Any other model type is ignored, and the current review stays on screen.
                if (model instanceof OrderItemComment) {
                    myReview = (OrderItemComment) model;
                    updateData();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object model) {
                super.onFailed(result, model);
                TrusperUtils.showToast("Can not open details.");
            }

            @Override
            public void onFinish(HttpResponseResult result, Object model) {
                // The progress indicator is dismissed here so that success and failure both clear
                // it.
                TrusperUtils.dismissProgress();
            }

        };
        api.getProductReviewDetails(reviewId, params).enqueue(callback);
    }

    /**
     * Passes every photo URL of the current review, plus the current index, to the browser.
     */
    protected void clickPhoto() {
        if (imageList == null || imageList.isEmpty()) {
            return;
        }

        Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
        ArrayList<String> list = new ArrayList<>();
        for (ImageReview imageReview : imageList) {
            list.add(imageReview.getImage());
        }
        String[] images = list.toArray(new String[0]);
        intent.putExtra("images", images);
        intent.putExtra("position", position);
        getContext().startActivity(intent);
    }

    protected void addReviewToCache(String id, OrderItemComment review) {
        // Empty IDs and null reviews are skipped, so the cache never holds a blank key.
        if (!TextUtils.isEmpty(id) && null != review) {
            reviews.put(id, review);
        }
    }

    protected OrderItemComment getCacheReview(String id) {
        OrderItemComment review = null;
        if (!TextUtils.isEmpty(id)) {
            review = reviews.get(id);
        }
        return review;
    }
}
