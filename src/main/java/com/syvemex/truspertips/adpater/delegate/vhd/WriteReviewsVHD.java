/*
 * Builds a titled section of bought items, each an OrderItem shown as a row with the product
 * image, the product name and a write-a-review prompt. The delegate gives its click listener to
 * the holder as the see-more listener. The holder caps the rows through getMaxCount and builds
 * each row in createRow.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * Up to MAX_COUNTS bought items (OrderItem) still waiting for a review; a tap opens the product so
 * the user can review it.
 */
public class WriteReviewsVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new WriteReviewsViewHolder(getItemView(parent)).setSeeMoreListener(onClickListener);
    }

    public static class WriteReviewsViewHolder extends BasicSectionViewHolder {
        /**
         * This shared static cap of 3 is returned by getMaxCount. It is not final, so assigning it
         * anywhere changes every holder of this type.
         */
        public static int MAX_COUNTS = 3;

        public WriteReviewsViewHolder(View view) {
            super(view);
        }

        @Override
        protected int getMaxCount() {
            return MAX_COUNTS;
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            if (!(item instanceof OrderItem)) {
                // Items that are not an OrderItem get null instead of a row.
                return null;
            }
            OrderItem orderItem = (OrderItem) item;
            View row = inflateRow(parent, R.layout.layout_vhd_row, orderItem.getProductImg(), orderItem.getProductName(),
                    mContext.getString(R.string.vhd_write_a_review));
            // A tap opens the product's details by its product id, with 0 and null as the other
            // arguments.
            row.setOnClickListener(v -> IntentManager.Product.openProductDetails(mContext, 0, orderItem.getProductId(), null));
            return row;
        }
    }
}
