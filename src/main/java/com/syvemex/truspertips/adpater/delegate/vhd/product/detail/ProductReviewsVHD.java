/*
 * Shows a product's review summary as a tappable section. The holder writes a line built from the
 * product's rating and review count into the title view. Both the whole row and its see-all link
 * send taps to the holder's onClick, which opens the reviews page for the bound product.
 */
package com.syvemex.truspertips.adpater.delegate.vhd.product.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * The product's review summary (rating and count); a tap opens the product's reviews.
 */
public class ProductReviewsVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ProductReviewsViewHolder(getItemView(parent));
    }

    public static class ProductReviewsViewHolder extends BasicViewHolder<Product> {
        protected TextView titleView;
        protected TextView seeMoreView;

        public ProductReviewsViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            titleView = findViewById(R.id.title);
            seeMoreView = findViewById(R.id.see_more);
            seeMoreView.setText(R.string.vhd_see_all_reviews);
            seeMoreView.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
            seeMoreView.setOnClickListener(this);
        }

        @Override
        public void setData(Product product) {
            super.setData(product);
            if (product != null) {
                // The rating is formatted with one decimal place before it goes into the summary
                // string; for example, 4.66 shows as "4.7", using the default locale's decimal
                // separator.
                titleView.setText(mContext.getString(R.string.vhd_reviews_summary,
                        String.format("%.1f", product.getRating()), product.getReviewsCount()));
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // With no product bound, a tap opens nothing.
            if (mData != null) {
                IntentManager.Page.viewProductReviews(mContext, mData, null, 0);
            }
        }
    }
}
