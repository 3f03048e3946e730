/*
 * Shows one review together with the product it belongs to. The arguments may carry a product, a
 * review, a product ID or a review ID, and each is used to fill in the IDs the others lack.
 * Whatever is already present is displayed at once. Next, the review is reloaded whenever a review
 * ID is known. The product is loaded when only its ID is known, or after the review response
 * reveals its product ID. Both requests share one progress indicator, shown before they start and
 * dismissed as each one finishes.
 */
package com.syvemex.truspertips.fragment.mp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxReviewVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.OrderItemComment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vh.FaceRxProductReviewProductViewHolder;

import java.util.HashMap;

public class FaceRxProductReviewDetailsFragment extends BasicFragment {

    protected FaceRxProductReviewProductViewHolder productVH;
    protected FaceRxReviewVHD.FaceRxReviewViewHolder reviewVH;

    /**
     * The review ID is overwritten by the ID of any review object that is available, so the review
     * object takes precedence over the argument.
     */
    protected String reviewId;
    protected OrderItemComment myReview;
    protected String productId;
    protected Product product;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_product_review_details, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        productVH = new FaceRxProductReviewProductViewHolder(findViewById(R.id.product_layout));
        reviewVH = new FaceRxReviewVHD.FaceRxReviewViewHolder(findViewById(R.id.review_layout));
        reviewVH.setDisableDetail(true);
        reviewVH.showReviewAll = true;
    }

    @Override
    protected void initData() {
        setTitle("Review");

        Bundle bundle = getArguments();
        if (bundle != null) {
            productId = bundle.getString(Constants.INTENT_PRODUCT_ID);
            product = TrusperUtils.unpackProduct(bundle, null);
            myReview = (OrderItemComment) bundle.getSerializable("myReview");
            reviewId = bundle.getString("reviewId");
        }

        // The product is read first, so an ID or review carried by the product is used only when
        // the arguments did not already supply one.
        if (product != null) {
            if (TextUtils.isEmpty(productId)) {
                productId = product.getId();
            }

            if (myReview == null) {
                myReview = product.getMyReview();
            }

            productVH.setData(product);
            reviewVH.setProduct(product);
        }

        if (myReview != null) {
            reviewId = myReview.getId();
            if (TextUtils.isEmpty(productId)) {
                productId = myReview.getProductId();
            }

            reviewVH.setData(myReview);
        }

        // Without a product ID or a review ID nothing can be loaded, so the screen closes.
        if (TextUtils.isEmpty(productId) && TextUtils.isEmpty(reviewId)) {
            finishInstantly();
            return;
        }
		// A single indicator covers both requests, and each request dismisses it in onFinish.
		TrusperUtils.showEmptyProgress(getContext());
        getProductReviewDetails();

        // The product is requested here only when it was not passed in. A missing product ID is
        // instead handled once the review has loaded.
        if (product == null && !TextUtils.isEmpty(productId)) {
			getProductDetails();
        }
    }

    protected void getProductDetails() {
        ProductApiService api = ApiFactory.getTeashopApi(ProductApiService.class);
        BasicHttpResultResponseCallback callback = new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object model) {
                // On success the product view is filled and made visible, since a previous failure
                // may have hidden it.
                if (model instanceof Product) {
                    product = (Product) model;
                    productVH.setData(product);
					reviewVH.setProduct(product);
					productVH.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object model) {
                super.onFailed(result, model);
                TrusperUtils.showApiFailedDialog(getContext(), "Please check your network and try again later.", result);
                // If a product is already displayed, it stays visible after a failed refresh.
                if (product == null) {
					productVH.setVisibility(View.GONE);
				}
            }

            @Override
            public void onFinish(HttpResponseResult result, Object model) {
                super.onFinish(result, model);
                TrusperUtils.dismissProgress();
            }
        };
        api.getProductDetail(productId, null).enqueue(callback);
    }

    protected void getProductReviewDetails() {
        // With no review ID there is no request to dismiss the progress indicator, so it is
        // dismissed here.
        if (TextUtils.isEmpty(reviewId)) {
            TrusperUtils.dismissProgress();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        ProductApiService api = ApiFactory.getTeashopApi(ProductApiService.class);

        BasicHttpResultResponseCallback callback = new BasicHttpResultResponseCallback(getFragment()) {

            @Override
            public void onSucceed(HttpResponseResult result, Object model) {
                super.onSucceed(result, model);
                if (model instanceof OrderItemComment) {
                    myReview = (OrderItemComment) model;
                    reviewVH.setData(myReview);
                    // This path loads the product when only a review ID was given. For example,
                    // the arguments hold just reviewId, the response carries the product ID, and
                    // getProductDetails runs next.
                    if (TextUtils.isEmpty(productId)) {
                        productId = myReview.getProductId();
						getProductDetails();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object model) {
                super.onFailed(result, model);
                TrusperUtils.showToast("Can not open details.");
            }

            @Override
            public void onFinish(HttpResponseResult result, Object model) {
                TrusperUtils.dismissProgress();
            }

        };
        api.getProductReviewDetails(reviewId, params).enqueue(callback);
    }

    /**
     * No listeners are registered, and the screen only displays data.
     */
    @Override
    protected void setEvent() {

    }
}
