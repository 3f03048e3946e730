/*
 * Builds a titled section of brands, each a Shop shown as a row with image, name and description
 * that opens the shop's profile on tap. The delegate hands its click listener to the holder for
 * the see-more link. The holder caps the item count through getMaxCount and turns each Shop into a
 * row in createRow.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.utils.Constants;

/**
 * A titled block of up to MAX_COUNTS brands (Shop); a tap opens the brand's shop page, the
 * see-more link runs the delegate's click listener.
 */
public class PopularBrandsVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new PopularBrandsViewHolder(getItemView(parent)).setSeeMoreListener(onClickListener);
    }

    public static class PopularBrandsViewHolder extends BasicSectionViewHolder {
        /**
         * This field is public, static and not final, so assigning it changes the cap for every
         * holder of this type at once.
         */
        public static int MAX_COUNTS = 3;

        public PopularBrandsViewHolder(View view) {
            super(view);
        }

        @Override
        protected int getMaxCount() {
            return MAX_COUNTS;
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            if (!(item instanceof Shop)) {
                return null;
            }
            Shop shop = (Shop) item;
            // The shop's image URL, name and description fill the three slots of the generic row.
            View row = inflateRow(parent, R.layout.layout_vhd_row, shop.getImgUrl(), shop.getName(), shop.getDescription());
            // The intent carries the shop id under INTENT_SHOP_ID for ShopProfileActivity.
            row.setOnClickListener(v -> mContext.startActivity(new Intent(mContext, ShopProfileActivity.class)
                    .putExtra(Constants.INTENT_SHOP_ID, shop.getId())));
            return row;
        }
    }
}
