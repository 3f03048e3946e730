/*
 * Shows stars, a one-decimal score and a review count for a product. The overloads for comments,
 * products and product configs all pass into setRating(double, int), which also decides
 * visibility. A null source is ignored, so the line keeps its previous values and visibility.
 */
package com.syvemex.truspertips.vh;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * One line of stars, score and review count for an Rx product; hidden while there is no review.
 */
public class RxRatingReviewLineViewHolder extends CustomBaseViewHolder {

    public View scoreLayout;
    public RatingBar ratingBar;
    public TextView scoreView;
    public TextView reviewsView;

    public RxRatingReviewLineViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        BasicSectionViewHolder.fillIfEmpty(rootView, R.layout.layout_rx_rating_review_line);
        // The score layout is the root itself, so it is shown and hidden together with the line.
        scoreLayout = rootView;
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        scoreView = (TextView) findViewById(R.id.score);
        reviewsView = (TextView) findViewById(R.id.reviews);
    }

    public void setRating(Comments comments) {
        if (comments != null) {
            setRating(comments.getScore(), comments.getCount());
        }
    }

    public void setRating(Product product) {
        if (product != null) {
            setRating(product.getRating(), product.getReviewsCount());
        }
    }

    public void setRating(FaceRxProductConfig config) {
        if (config != null) {
            setRating(config.getRating(), config.getReviewsCount());
        }
    }

    /**
     * Every view is optional, and any view missing from the layout is skipped.
     */
    public void setRating(double score, int count) {
        if (ratingBar != null) {
            ratingBar.setRating((float) score);
        }
        if (scoreView != null) {
            // Rounds to one decimal in the default locale, e.g. 4.25 shows as 4.3.
            scoreView.setText(String.format("%.1f", score));
        }
        if (reviewsView != null) {
            // Uses the singular only for exactly one: 1 gives "(1 review)", while 0 or 2 give "(0
            // reviews)" or "(2 reviews)". The count is formatted by formatNumber.
            reviewsView.setText(String.format(count == 1 ? "(%s review)" : "(%s reviews)", TrusperUtils.formatNumber(count)));
        }
        // A count of 0 or less hides the whole line, even when a score is given.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public int getVisibility() {
        return itemView.getVisibility();
    }
}
