/*
 * Reads and writes shop-server reviews through ServiceRequest.shop, building each path with
 * ServiceRequest.teashop and appending caller query strings with ServiceRequest.query. Reading a
 * product's reviews and creating one share the path review/product/{id}, GET against POST. Ids are
 * typed Object and joined by string concatenation, so 42 gives review/product/42 and a null id
 * gives review/product/null.
 */
package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.model.marketplace.ProductReview;

/**
 * Product and shop reviews on the shop server: a page of reviews arrives as Comments, the
 * purchased items to review as ProductReview rows.
 */
public class ReviewService {

    private static ReviewService instance;

    public static ReviewService getInstance() {
        synchronized (ReviewService.class) {
            if (instance == null) {
                instance = new ReviewService();
            }
        }
        return instance;
    }

    public void getProductReviews(Object productId, String urlParams, HttpResponseHandler handler) {
        String url = ServiceRequest.query(ServiceRequest.teashop("review/product/" + productId), urlParams);
        ServiceRequest.shop("GET", url, null, Comments.class, false, handler);
    }

    public void getShopReviews(Object shopId, String urlParams, HttpResponseHandler handler) {
        String url = ServiceRequest.query(ServiceRequest.teashop("review/shop/" + shopId), urlParams);
        ServiceRequest.shop("GET", url, null, Comments.class, false, handler);
    }

    /**
     * The purchased items the user can review, with their reviews.
     */
    public void getProductReviewsFromOrderItem(String urlParams, HttpResponseHandler handler) {
        String url = ServiceRequest.query(ServiceRequest.teashop("review/orderItem/list"), urlParams);
        // Passes true here, where the page reads pass false and get a single Comments object.
        ServiceRequest.shop("GET", url, null, ProductReview.class, true, handler);
    }

    public void createReviewProductFromOrderItem(Object productId, String reviewJson, HttpResponseHandler handler) {
        // Shares the read path of getProductReviews but posts reviewJson and passes no bean class.
        ServiceRequest.shop("POST", ServiceRequest.teashop("review/product/" + productId), reviewJson, null, false, handler);
    }

    public void modifyReview(Object reviewId, String reviewJson, HttpResponseHandler handler) {
        // Updates by review id at review/{id}, not by product.
        ServiceRequest.shop("PUT", ServiceRequest.teashop("review/" + reviewId), reviewJson, null, false, handler);
    }
}
